/*
 * Computes where one entry's portrait, health bar, name, health-text anchor and status rail go,
 * relative to a local origin, and returns them as PartyHudLayoutMetrics. The bar is placed to the
 * right of the portrait and aligned with its bottom.
 */
package com.talvevio.partyhud.client.hud.layout;

import com.talvevio.partyhud.client.status.PartyHudExternalStatusRenderer;

public final class PartyHudLayout {
    private PartyHudLayout() {}

    private static final int FACE_X = -2;
    private static final int FACE_Y = -2;
    
    private static final int BAR_GAP_FROM_FACE = 6;

    private static final int NAME_GAP_X = 2;
    private static final int NAME_GAP_ABOVE_BAR = 9;

    private static final int HEALTH_TEXT_GAP_FROM_BAR_BOTTOM = 0;

    public static PartyHudLayoutMetrics createAnchoredBottom(
            int outerHeight,
            int barWidth,
            int barHeight,
            int barYOffset,
            int nameYOffset,
            int healthTextYOffset
    ) {
        // The portrait is 1.25 times the outer height, truncated, so 16 gives 20.
        int faceSize = (int) (outerHeight * 1.25F);
        int faceX = FACE_X;

        int faceY = FACE_Y;

        int barX = faceX + faceSize + BAR_GAP_FROM_FACE;

        int faceBottom = faceY + faceSize;
        // The bar bottom sits one pixel above the portrait bottom: faceSize 20 gives faceBottom
        // 18, so a 12-high bar gets Y 5 and bottom 17, and a 6-high bar gets Y 11.
        int baseBarY = faceBottom - barHeight - 1;
        int barY = baseBarY + barYOffset;
        int barBottom = barY + barHeight;

        int nameX = barX + NAME_GAP_X;
        // nameYOffset is added to a point 9 pixels above the bar top, so bar Y 5 with offset 0
        // puts the name at -4.
        int nameY = barY - NAME_GAP_ABOVE_BAR + nameYOffset;

        int healthTextBaseCenterX = barX + (barWidth / 2);
        int healthTextBaseBottomY =
                barBottom + HEALTH_TEXT_GAP_FROM_BAR_BOTTOM + healthTextYOffset;

        // The rail starts past the bar's right edge by the renderer's gap and shares the
        // portrait's top edge.
        int railX = barX + barWidth + PartyHudExternalStatusRenderer.outerGapFromMainHud();
        int railTopY = faceY;

        return new PartyHudLayoutMetrics(
                faceX, faceY, faceSize,
                barX, barY, barWidth, barHeight,
                nameX, nameY,
                healthTextBaseCenterX, healthTextBaseBottomY,
                railX, railTopY
        );
    }
}
