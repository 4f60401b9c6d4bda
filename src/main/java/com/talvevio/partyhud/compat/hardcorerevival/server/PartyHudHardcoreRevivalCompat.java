/*
 * Server-side checks against the Hardcore Revival API. Each one returns false or 0 when the mod is
 * not loaded, the player is null, or the API call throws.
 */
package com.talvevio.partyhud.compat.hardcorerevival.server;

import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

public final class PartyHudHardcoreRevivalCompat {

    private static final String MODID = "hardcorerevival";

    private PartyHudHardcoreRevivalCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MODID);
    }

    public static boolean needsHelp(ServerPlayer player) {
        if (!isLoaded() || player == null) {
            return false;
        }

        // Catching Throwable also absorbs linkage errors if the API class cannot be resolved at
        // runtime.
        try {
            return HardcoreRevivalAPI.isKnockedOut(player);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int ticksLeft(ServerPlayer player) {
        if (!isLoaded() || player == null) {
            return 0;
        }

        try {
            // Negative tick counts are clamped to 0 so callers can treat any positive value as
            // knocked out.
            return Math.max(0, HardcoreRevivalAPI.getKnockoutTicksLeft(player));
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
