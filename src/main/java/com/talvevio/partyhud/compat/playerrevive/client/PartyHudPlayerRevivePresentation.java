/*
 * Reads PlayerRevive's bleeding state for a player on the client through reflection, so this class
 * never links against the mod directly. getBleeding finds the player in the current client level
 * and calls the cached static lookup. shouldRender and formatSeconds then call isBleeding and
 * timeLeft on the result. The methods are resolved once by initReflection, and any failure along
 * the way gives an empty answer instead of an exception.
 */
package com.talvevio.partyhud.compat.playerrevive.client;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

public final class PartyHudPlayerRevivePresentation {

    public static final ResourceLocation REVIVE_ICON =
            new ResourceLocation("partyhud", "textures/gui/revive_icon.png");

    public static final int ICON_TEXTURE_SIZE = 32;
    public static final float ICON_SCALE = 0.50F;
    public static final int ICON_RENDER_SIZE = Math.round(ICON_TEXTURE_SIZE * ICON_SCALE);

    public static final int TEXT_COLOR = 0xFFFF5555;

    private static final String PLAYER_REVIVE_MODID = "playerrevive";
    private static final String PLAYER_REVIVE_SERVER_CLASS = "team.creative.playerrevive.server.PlayerReviveServer";
    private static final String BLEEDING_INTERFACE_CLASS = "team.creative.playerrevive.api.IBleeding";

    /**
     * Set together in initReflection and used only after reflectionReady is true.
     */
    private static Method cachedGetBleedingMethod;
    private static Method cachedIsBleedingMethod;
    private static Method cachedTimeLeftMethod;

    /**
     * Both start false; at most one of them ever becomes true, and that state is never reset.
     */
    private static boolean reflectionReady;
    private static boolean reflectionFailed;

    private PartyHudPlayerRevivePresentation() {
    }

    public static boolean shouldRender(UUID playerId) {
        Object bleeding = getBleeding(playerId);
        if (bleeding == null) {
            return false;
        }

        try {
            return (boolean) cachedIsBleedingMethod.invoke(bleeding);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Checks isBleeding again because it can be called without shouldRender having been called
     * first.
     */
    public static String formatSeconds(UUID playerId) {
        Object bleeding = getBleeding(playerId);
        if (bleeding == null) {
            return "";
        }

        try {
            boolean isBleeding = (boolean) cachedIsBleedingMethod.invoke(bleeding);
            if (!isBleeding) {
                return "";
            }

            Object rawValue = cachedTimeLeftMethod.invoke(bleeding);
            // A non-numeric return from timeLeft gives an empty label.
            if (!(rawValue instanceof Number number)) {
                return "";
            }

            int value = Math.max(0, number.intValue());
            // Values above 120 are treated as ticks and shown in seconds
            if (value > 120) {
                return (value / 20) + "s";
            }
            return value + "s";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The checks run from cheapest to costliest: null ID, mod not loaded, reflection unavailable,
     * no client level, player not in the level.
     */
    private static Object getBleeding(UUID playerId) {
        if (playerId == null) {
            return null;
        }

        if (!ModList.get().isLoaded(PLAYER_REVIVE_MODID)) {
            return null;
        }

        if (!initReflection()) {
            return null;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return null;
        }

        Player player = level.m_46003_(playerId);
        if (player == null) {
            return null;
        }

        try {
            // The null receiver is used because getBleeding is invoked as a static method taking
            // the Player.
            return cachedGetBleedingMethod.invoke(null, player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs the class and method lookups at most once. A failure sets reflectionFailed, and every
     * later call returns false at once without retrying.
     */
    private static boolean initReflection() {
        if (reflectionReady) {
            return true;
        }
        if (reflectionFailed) {
            return false;
        }

        try {
            Class<?> playerReviveServerClass = Class.forName(PLAYER_REVIVE_SERVER_CLASS);
            Class<?> bleedingInterfaceClass = Class.forName(BLEEDING_INTERFACE_CLASS);

            cachedGetBleedingMethod = playerReviveServerClass.getMethod("getBleeding", Player.class);
            cachedIsBleedingMethod = bleedingInterfaceClass.getMethod("isBleeding");
            cachedTimeLeftMethod = bleedingInterfaceClass.getMethod("timeLeft");

            // Set only after all three lookups succeed, so a partial lookup is never treated as
            // ready.
            reflectionReady = true;
            return true;
        } catch (Throwable ignored) {
            reflectionFailed = true;
            return false;
        }
    }
}
