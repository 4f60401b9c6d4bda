/*
 * Draws a row of status boxes from left to right starting at startX, each box sized to its own
 * content and top-aligned at anchorTopY, so boxes can differ in height. Each box holds the icon
 * centered at the top and, when present, text at reduced scale centered below it; null entries and
 * entries without an icon take no space.
 */
package com.talvevio.partyhud.client.status;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class PartyHudExternalStatusRenderer {
    /**
     * Text is drawn at 65% size; the widths and heights below are scaled the same way so centering
     * matches.
     */
    private static final float BOTTOM_TEXT_SCALE = 0.65F;

    private static final int OUTER_GAP_FROM_MAIN_HUD = 6;
    private static final int RAIL_GAP = 2;
    private static final int RAIL_PADDING_X = 2;
    private static final int RAIL_PADDING_TOP = 2;
    private static final int RAIL_PADDING_BOTTOM = 2;
    private static final int ICON_TEXT_GAP = 1;

    private static final int RAIL_BACKGROUND_COLOR = 0x88000000;
    private static final int RAIL_BORDER_COLOR = 0x55FFFFFF;

    private PartyHudExternalStatusRenderer() {
    }

    public static int outerGapFromMainHud() {
        return OUTER_GAP_FROM_MAIN_HUD;
    }

    public static void render(
            GuiGraphics g,
            Font font,
            List<PartyHudExternalStatusEntry> statuses,
            int startX,
            int anchorTopY
    ) {
        if (statuses == null || statuses.isEmpty()) {
            return;
        }

        int x = startX;

        for (PartyHudExternalStatusEntry status : statuses) {
            if (status == null) {
                continue;
            }

            ResourceLocation icon = status.icon();

            if (icon == null) {
                continue;
            }

            int iconSize = Math.max(1, status.iconRenderSize());

            String bottomText = status.bottomText() == null ? "" : status.bottomText();
            // If the font call returns 40, this gives round(40 * 0.65) = 26; Math.max keeps
            // nonblank text at least 1 wide, and no text takes 0.
            int scaledTextWidth = status.hasBottomText()
                    ? Math.max(1, Math.round(font.m_92895_(bottomText) * BOTTOM_TEXT_SCALE))
                    : 0;

            int scaledTextHeight = status.hasBottomText()
                    ? Math.max(1, Math.round(font.lineHeight * BOTTOM_TEXT_SCALE))
                    : 0;

            int contentWidth = Math.max(iconSize, scaledTextWidth);
            int railWidth = contentWidth + RAIL_PADDING_X * 2;
            // Example: iconSize 16 with text 26 wide and lineHeight 9 gives width max(16, 26) + 4
            // = 30 and height 2 + 16 + 1 + round(5.85) + 2 = 27.
            int railHeight = RAIL_PADDING_TOP
                    + iconSize
                    + (status.hasBottomText() ? ICON_TEXT_GAP + scaledTextHeight : 0)
                    + RAIL_PADDING_BOTTOM;

            int railTop = anchorTopY;
            int railBottom = railTop + railHeight;

            // Background
            g.m_280509_(x, railTop, x + railWidth, railBottom, RAIL_BACKGROUND_COLOR);

            // 1px border
            g.m_280509_(x, railTop, x + railWidth, railTop + 1, RAIL_BORDER_COLOR); // top
            g.m_280509_(x, railBottom - 1, x + railWidth, railBottom, RAIL_BORDER_COLOR); // bottom
            g.m_280509_(x, railTop, x + 1, railBottom, RAIL_BORDER_COLOR); // left
            g.m_280509_(x + railWidth - 1, railTop, x + railWidth, railBottom, RAIL_BORDER_COLOR); // right

            // Centers the icon in the box: with width 30 and iconSize 16, it starts 7 past x.
            int iconX = x + (railWidth - iconSize) / 2;
            int iconY = railTop + RAIL_PADDING_TOP;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(iconX, iconY, 0.0F);
            // Scales by iconSize / 32 to fit the 32 by 32 arguments below; iconSize 16 gives 0.5.
            g.m_280168_().m_85841_(iconSize / 32.0F, iconSize / 32.0F, 1.0F);
            g.m_280163_(icon, 0, 0, 0.0F, 0.0F, 32, 32, 32, 32);
            g.m_280168_().m_85849_();

            if (status.hasBottomText()) {
                // Text 26 wide in a 30-wide box starts 2 past x.
                int textX = x + (railWidth - scaledTextWidth) / 2;
                int textY = iconY + iconSize + ICON_TEXT_GAP;

                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(textX, textY, 0.0F);
                g.m_280168_().m_85841_(BOTTOM_TEXT_SCALE, BOTTOM_TEXT_SCALE, 1.0F);
                g.m_280056_(
                        font,
                        bottomText,
                        0,
                        0,
                        status.textColor(),
                        false
                );
                g.m_280168_().m_85849_();
            }

            // Each box moves the next one right by its own width plus the 2-pixel gap.
            x += railWidth + RAIL_GAP;
        }
    }
}
