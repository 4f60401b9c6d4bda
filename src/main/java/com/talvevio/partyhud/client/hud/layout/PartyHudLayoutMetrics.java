/*
 * Holds the positions and sizes that PartyHudLayout computes; the overlay styles read them when
 * drawing one entry.
 */
package com.talvevio.partyhud.client.hud.layout;

public record PartyHudLayoutMetrics(
        int faceX,
        int faceY,
        int faceSize,
        int barX,
        int barY,
        int barWidth,
        int barHeight,
        int nameX,
        int nameY,
        int healthTextBaseCenterX,
        int healthTextBaseBottomY,
        int railX,
        int railTopY
) {}
