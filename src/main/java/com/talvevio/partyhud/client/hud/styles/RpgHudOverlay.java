/*
 * Draws one party member's compact health panel in a textured style: a face, a framed bar cut from
 * rows of rpg_bars.png, optional health text and name, and a column of external statuses.
 * renderFar returns early unless data has a positive maxHp. It then reads scale, text mode and the
 * name switch from ClientConfig, asks PartyHudLayout for every position, and draws back to front:
 * face, frame, empty bar, trail, effect fill, text, name and statuses. Each m_85836_ call is
 * matched by one m_85849_ before the method returns, and the outer pair wraps all drawing.
 */
package com.talvevio.partyhud.client.hud.styles;

import com.talvevio.partyhud.client.PartyHudHealthRegistry;
import com.talvevio.partyhud.client.hud.HudCommon;
import com.talvevio.partyhud.client.hud.SkinCache;
import com.talvevio.partyhud.client.hud.layout.PartyHudLayout;
import com.talvevio.partyhud.client.hud.layout.PartyHudLayoutMetrics;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusRenderer;
import com.talvevio.partyhud.config.ClientConfig;
import com.talvevio.partyhud.config.HealthTextMode;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class RpgHudOverlay {

    /**
     * Sheet of horizontal bar rows, each BAR_H tall and BAR_W wide, stacked vertically in a TEX_W
     * by TEX_H image; the getters below give each row's top V.
     */
    private static final ResourceLocation RPG_BAR = new ResourceLocation("partyhud", "textures/gui/rpg_bars.png");

    private static final int TEX_W = 48;
    private static final int TEX_H = 128;
    private static final int BAR_W = 48;
    private static final int BAR_H = 6;

    private static final int BAR_Y_OFFSET = 0;

    private static final int NAME_X_OFFSET = 0;
    private static final int NAME_Y_OFFSET = 0;
    private static final float NAME_TEXT_SCALE = 0.75F;

    private static final int HEALTH_TEXT_X_OFFSET = 0;
    private static final int HEALTH_TEXT_Y_OFFSET = -8;
    private static final float HEALTH_TEXT_SCALE = 0.6F;

    private static final int RAIL_X_OFFSET = 0;
    private static final int RAIL_Y_OFFSET = 0;
    private static final float RAIL_SCALE = 0.75F;

    /**
     * Row 0 holds the empty bar, and the other rows step down by BAR_H, so with BAR_H 6 life sits
     * at V 6, trail at 12, absorption at 18, poison at 24, wither at 30 and ice at 36, all within
     * TEX_H 128.
     */
    private static int getBarVBase() {
        return 0;
    }

    private static int getLifeBarV() {
        return BAR_H;
    }

    private static int getTrailBarV() {
        return BAR_H * 2;
    }

    private static int getAbsorptionBarV() {
        return BAR_H * 3;
    }

    private static int getPoisonBarV() {
        return BAR_H * 4;
    }

    private static int getWitherBarV() {
        return BAR_H * 5;
    }

    private static int getIceBarV() {
        return BAR_H * 6;
    }

    /**
     * Picks the fill row by a fixed precedence: freezing, then wither, then poison. Regen and any
     * positive absorption share the absorption row, and anything else gets the plain life row. A
     * null data falls through to the life row; a frozen, poisoned player gets V 36.
     */
    private static int getEffectBarV(PartyHudHealthRegistry.PlayerHudData data) {
        boolean freezing = data != null && data.freezing;
        boolean wither = data != null && data.wither;
        boolean poison = data != null && data.poison;
        boolean regen = data != null && data.regen;
        boolean absorb = data != null && data.absorption > 0.0F;

        if (freezing) return getIceBarV();
        if (wither) return getWitherBarV();
        if (poison) return getPoisonBarV();
        if (regen || absorb) return getAbsorptionBarV();
        return getLifeBarV();
    }

    public static void renderFar(GuiGraphics g,
                                 UUID uuid,
                                 String name,
                                 PartyHudHealthRegistry.PlayerHudData data,
                                 int x, int y, int width, int height,
                                 float ratio,
                                 List<PartyHudExternalStatusEntry> statuses) {
        // Nothing is drawn and no m_85836_ is issued when data is missing or maxHp is zero or
        // below, which also keeps the later divisions by maxHp away from zero.
        if (data == null || data.maxHp <= 0.0F) {
            return;
        }

        // BAR_SCALE is a percentage, so 150 gives 1.5 and 100 gives 1.0.
        float hudScale = ClientConfig.BAR_SCALE.get() / 100.0F;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(hudScale, hudScale, 1.0F);

        // Positions depend only on height and the fixed bar sizes, not on x, y or width; x and y
        // reach the drawing only through m_252880_ above.
        PartyHudLayoutMetrics layout = PartyHudLayout.createAnchoredBottom(
                height,
                BAR_W,
                BAR_H,
                BAR_Y_OFFSET,
                NAME_X_OFFSET,
                NAME_Y_OFFSET
        );

        // Without a cached skin the face slot becomes a solid grey square of the same size, so the
        // bar and text stay in place.
        ResourceLocation skin = SkinCache.getSkin(uuid);
        if (skin != null) {
            HudCommon.renderHead(g, skin, layout.faceX(), layout.faceY(), layout.faceSize());
        } else {
            HudCommon.fillRect(g, layout.faceX(), layout.faceY(), layout.faceSize(), layout.faceSize(), 0xFF444444);
        }

        // The frame reaches one pixel past the bar on every side and is drawn first, so the bar
        // rows cover its middle and leave a one-pixel border.
        g.m_280509_(
                layout.barX() - 1,
                layout.barY() - 1,
                layout.barX() + layout.barWidth() + 1,
                layout.barY() + layout.barHeight() + 1,
                0xFF202020
        );

        // The empty bar is drawn at full BAR_W from row getBarVBase and stays visible wherever the
        // trail and fill stop short.
        g.m_280411_(
                RPG_BAR,
                layout.barX(),
                layout.barY(),
                BAR_W,
                BAR_H,
                0.0F,
                getBarVBase(),
                BAR_W,
                BAR_H,
                TEX_W,
                TEX_H
        );

        // Trail width is trailHp over maxHp, truncated: trailHp 15 with maxHp 20 covers 36 of 48
        // pixels. It is drawn before the fill, so only the part past current health stays visible.
        // Source and destination widths are equal, so the row is cropped from the left, not
        // stretched.
        if (data.trailHp > 0.0F && data.maxHp > 0.0F) {
            float trailRatio = data.trailHp / data.maxHp;
            int trailFilled = (int) (BAR_W * trailRatio);
            if (trailFilled > 0) {
                g.m_280411_(
                        RPG_BAR,
                        layout.barX(),
                        layout.barY(),
                        trailFilled,
                        BAR_H,
                        0.0F,
                        getTrailBarV(),
                        trailFilled,
                        BAR_H,
                        TEX_W,
                        TEX_H
                );
            }
        }

        // ratio comes from the caller and is not clamped here; 0.5 fills 24 pixels, 0.99 truncates
        // to 47, and any value that gives 0 skips the draw.
        int filled = (int) (BAR_W * ratio);
        if (filled > 0) {
            g.m_280411_(
                    RPG_BAR,
                    layout.barX(),
                    layout.barY(),
                    filled,
                    BAR_H,
                    0.0F,
                    getEffectBarV(data),
                    filled,
                    BAR_H,
                    TEX_W,
                    TEX_H
            );
        }

        Font font = Minecraft.m_91087_().f_91062_;
        int textColor = 0xFFFFFFFF;

        String hpTextToDraw = buildHealthText(data);

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE, 1.0F);

        if (!hpTextToDraw.isEmpty()) {
            int textWidth = font.m_92895_(hpTextToDraw);

            // Layout coordinates are divided by HEALTH_TEXT_SCALE, the factor passed to m_85841_
            // above, and then moved left by half the text width. A center X of 24 becomes 40, and
            // a 30-wide string then starts at 25. The -8 Y offset is in those divided units.
            int textX = (int) (layout.healthTextBaseCenterX() / HEALTH_TEXT_SCALE) - (textWidth / 2) + HEALTH_TEXT_X_OFFSET;
            int textY = (int) (layout.healthTextBaseBottomY() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_Y_OFFSET;

            g.m_280056_(font, hpTextToDraw, textX, textY, textColor, false);
        }

        g.m_280168_().m_85849_();

        // The name has its own m_85836_/m_85849_ pair so that NAME_TEXT_SCALE does not carry over
        // to the status rail.
        if (ClientConfig.SHOW_NAMES.get()) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_85841_(NAME_TEXT_SCALE, NAME_TEXT_SCALE, 1.0F);

            int nameX = (int) (layout.nameX() / NAME_TEXT_SCALE) + NAME_X_OFFSET;
            int nameY = (int) (layout.nameY() / NAME_TEXT_SCALE) + NAME_Y_OFFSET;

            g.m_280056_(font, name, nameX, nameY, textColor, true);
            g.m_280168_().m_85849_();
        }

        // The rail anchor gets its offset first and is then divided by RAIL_SCALE, the same factor
        // given to m_85841_ here.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(RAIL_SCALE, RAIL_SCALE, 1.0F);
        PartyHudExternalStatusRenderer.render(
                g,
                font,
                statuses,
                (int) ((layout.railX() + RAIL_X_OFFSET) / RAIL_SCALE),
                (int) ((layout.railTopY() + RAIL_Y_OFFSET) / RAIL_SCALE)
        );
        g.m_280168_().m_85849_();

        // Closes the outer pair opened before the layout, after every nested pair has closed.
        g.m_280168_().m_85849_();
    }

    /**
     * Builds the label from HEALTH_TEXT_MODE. NONE returns an empty string, which the caller
     * skips. PERCENT rounds hp over maxHp, so 7.3 of 20 gives "37%". VALUE rounds hp and maxHp up,
     * shows hp of zero or below as 0, and adds rounded absorption when it is positive, so hp 7.3,
     * max 20 and absorption 3.6 give "8/20 +4".
     */
    private static String buildHealthText(PartyHudHealthRegistry.PlayerHudData data) {
        HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();

        return switch (mode) {
            case NONE -> "";
            case PERCENT -> {
                int pct = data.maxHp > 0.0F
                        ? Math.round((data.hp / data.maxHp) * 100.0F)
                        : 0;
                yield pct + "%";
            }
            case VALUE -> {
                int hpInt = data.hp > 0.0F ? (int) Math.ceil(data.hp) : 0;
                int maxInt = (int) Math.ceil(data.maxHp);
                String t = hpInt + "/" + maxInt;
                if (data.absorption > 0.0F) {
                    t += " +" + Math.round(data.absorption);
                }
                yield t;
            }
        };
    }
}
