/*
 * Adapts the Hardcore Revival presentation to the external status provider interface and builds a
 * status entry only for knocked-out players.
 */
package com.talvevio.partyhud.compat.hardcorerevival.client;

import com.talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusProvider;

import java.util.UUID;

public final class PartyHudHardcoreRevivalStatusProvider implements PartyHudExternalStatusProvider {

    public static final String ID = "hardcorerevival";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public PartyHudExternalStatusEntry getStatus(UUID playerId) {
        // Null tells the caller there is nothing to show for this player.
        if (!PartyHudHardcoreRevivalPresentation.shouldRender(playerId)) {
            return null;
        }

        // The label is the rounded-up seconds left, drawn with the shared icon at its scaled size.
        return new PartyHudExternalStatusEntry(
                ID,
                PartyHudHardcoreRevivalPresentation.REVIVE_ICON,
                PartyHudHardcoreRevivalPresentation.formatSeconds(playerId),
                PartyHudHardcoreRevivalPresentation.TEXT_COLOR,
                PartyHudHardcoreRevivalPresentation.ICON_RENDER_SIZE
        );
    }
}
