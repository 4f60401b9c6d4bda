/*
 * Immutable status for one player; the constructor rejects a blank id or null icon and normalizes
 * the rest, so readers never see null text.
 */
package com.talvevio.partyhud.client.status;

import net.minecraft.resources.ResourceLocation;

public record PartyHudExternalStatusEntry(
        String id,
        ResourceLocation icon,
        String bottomText,
        int textColor,
        int iconRenderSize
) {
    public PartyHudExternalStatusEntry {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Status id cannot be null or blank");
        }

        if (icon == null) {
            throw new IllegalArgumentException("Status icon cannot be null");
        }

        bottomText = bottomText == null ? "" : bottomText;
        // A size of 0 or -5 becomes 1.
        iconRenderSize = Math.max(1, iconRenderSize);
    }

    public boolean hasBottomText() {
        // Whitespace-only text counts as none.
        return !bottomText.isBlank();
    }
}
