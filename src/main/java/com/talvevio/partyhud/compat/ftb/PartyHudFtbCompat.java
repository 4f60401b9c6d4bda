/*
 * Forwards party events on the server to a separate implementation class, found by name and called
 * through reflection only while the ftbteams mod is loaded and its config option is on. Each
 * public method checks that gate and its arguments, then hands them on; any failure in lookup or
 * call is swallowed.
 */
package com.talvevio.partyhud.compat.ftb;

import com.talvevio.partyhud.config.CommonConfig;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.fml.ModList;

public final class PartyHudFtbCompat {
    private static final String MODID = "ftbteams";

    /**
     * Looked up by name at call time, so this class holds no direct reference to it; its methods
     * must be static and match the parameter types passed below exactly.
     */
    private static final String IMPL_CLASS =
            "com.talvevio.partyhud.compat.ftb.PartyHudFtbCompatImpl";

    private static boolean initialized = false;

    private PartyHudFtbCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MODID);
    }

    /**
     * Checked on every call rather than cached here.
     */
    public static boolean isEnabled() {
        return isLoaded() && CommonConfig.ENABLE_FTB_TEAMS_COMPAT.get();
    }

    public static void init() {
        // If disabled now, initialized stays false, so a later call can still run init once the
        // gate opens.
        if (!isEnabled() || initialized) {
            return;
        }

        // Set before the call, so an init that fails is not retried.
        initialized = true;
        invokeNoArgs("init");
    }

    public static void onPlayerLogin(ServerPlayer player) {
        // Null players are dropped here, so the implementation never receives them.
        if (!isEnabled() || player == null) {
            return;
        }

        invoke("onPlayerLogin", new Class[]{ServerPlayer.class}, player);
    }

    public static void reconcilePlayer(ServerPlayer player) {
        if (!isEnabled() || player == null) {
            return;
        }

        invoke("reconcilePlayer", new Class[]{ServerPlayer.class}, player);
    }

    public static void onVanillaPartyCreated(ServerPlayer creator, PlayerTeam vanillaTeam) {
        if (!isEnabled() || creator == null || vanillaTeam == null) {
            return;
        }

        invoke(
                "onVanillaPartyCreated",
                new Class[]{ServerPlayer.class, PlayerTeam.class},
                creator,
                vanillaTeam
        );
    }

    public static void onVanillaMemberAdded(ServerPlayer leader, ServerPlayer newMember) {
        if (!isEnabled() || leader == null || newMember == null) {
            return;
        }

        invoke(
                "onVanillaMemberAdded",
                new Class[]{ServerPlayer.class, ServerPlayer.class},
                leader,
                newMember
        );
    }

    public static void onVanillaLeaderChanged(ServerPlayer actor, UUID newLeaderId) {
        if (!isEnabled() || actor == null || newLeaderId == null) {
            return;
        }

        invoke(
                "onVanillaLeaderChanged",
                new Class[]{ServerPlayer.class, UUID.class},
                actor,
                newLeaderId
        );
    }

    public static void onVanillaMemberRemoved(ServerPlayer actor, UUID removedMemberId) {
        if (!isEnabled() || actor == null || removedMemberId == null) {
            return;
        }

        invoke(
                "onVanillaMemberRemoved",
                new Class[]{ServerPlayer.class, UUID.class},
                actor,
                removedMemberId
        );
    }

    private static void invokeNoArgs(String methodName) {
        try {
            Class<?> clazz = Class.forName(IMPL_CLASS);
            Method method = clazz.getDeclaredMethod(methodName);
            method.invoke(null);
        } catch (Throwable ignored) {
            // Optional compat. Do not crash PartyHUD if this fails.
        }
    }

    /**
     * Resolves the class and method anew on each call; a missing class, a wrong signature or an
     * exception thrown inside lands in the catch and is ignored.
     */
    private static void invoke(
            String methodName,
            Class<?>[] parameterTypes,
            Object... args
    ) {
        try {
            Class<?> clazz = Class.forName(IMPL_CLASS);
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.invoke(null, args);
        } catch (Throwable ignored) {
            // Optional compat. Do not crash PartyHUD if this fails.
        }
    }
}
