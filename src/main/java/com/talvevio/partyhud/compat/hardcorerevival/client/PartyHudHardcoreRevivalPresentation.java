/*
 * Supplies the revive icon, its draw size, the text colour and the seconds label that show a
 * player's Hardcore Revival knockout, all read from the client tick store.
 */
package com.talvevio.partyhud.compat.hardcorerevival.client;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class PartyHudHardcoreRevivalPresentation {

    public static final ResourceLocation REVIVE_ICON =
            new ResourceLocation("partyhud", "textures/gui/revive_icon.png");

    public static final int ICON_TEXTURE_SIZE = 32;
    public static final float ICON_SCALE = 0.50F;
    /**
     * 32 * 0.5 rounds to a 16-pixel draw size.
     */
    public static final int ICON_RENDER_SIZE = Math.round(ICON_TEXTURE_SIZE * ICON_SCALE);

    public static final int TEXT_COLOR = 0xFFFF5555;

    private PartyHudHardcoreRevivalPresentation() {
    }

    public static boolean shouldRender(UUID playerId) {
        return PartyHudHardcoreRevivalClientData.isKnockedOut(playerId);
    }

    public static String formatSeconds(UUID playerId) {
        int ticksLeft = PartyHudHardcoreRevivalClientData.getTicksLeft(playerId);
        if (ticksLeft <= 0) {
            return "";
        }

        // Rounds up at 20 ticks per second, so 21 ticks shows "2s" and 40 ticks also shows "2s";
        // the label never reads "0s" while the player is still knocked out.
        int secondsLeft = (int) Math.ceil(ticksLeft / 20.0D);
        return secondsLeft + "s";
    }
}
