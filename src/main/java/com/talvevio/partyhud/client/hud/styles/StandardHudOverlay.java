/*
 * Draws one party member's compact health panel from flat colored rectangles: a face, a framed bar
 * with a dark-red trail and an effect-colored fill, optional health text and name, and a status
 * rail. renderFar returns early without data or a positive maxHp. It takes scale, text mode and
 * the name switch from ClientConfig and gets every position from PartyHudLayout, using a bar half
 * as tall as the panel. Drawing runs back to front inside one outer m_85836_/m_85849_ pair, with a
 * nested pair around each scaled text block and the rail.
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

public class StandardHudOverlay {

    private static final int BAR_W = 48;
    private static final int BAR_Y_OFFSET = 0;

    private static final int NAME_X_OFFSET = 0;
    private static final int NAME_Y_OFFSET = 0;
    private static final float NAME_TEXT_SCALE = 0.75F;

    private static final int HEALTH_TEXT_X_OFFSET = 0;
    private static final int HEALTH_TEXT_Y_OFFSET = -10;
    private static final float HEALTH_TEXT_SCALE = 0.6F;

    private static final int RAIL_X_OFFSET = 0;
    private static final int RAIL_Y_OFFSET = 0;
    private static final float RAIL_SCALE = 0.75F;

    public static void renderFar(GuiGraphics g,
                                 UUID uuid,
                                 String name,
                                 PartyHudHealthRegistry.PlayerHudData data,
                                 int x, int y, int width, int height,
                                 float ratio,
                                 List<PartyHudExternalStatusEntry> statuses) {
        // Skips everything, including the outer m_85836_, when data is missing or maxHp is not
        // positive; this also guards the later divisions by maxHp.
        if (data == null || data.maxHp <= 0.0F) return;

        float hudScale = ClientConfig.BAR_SCALE.get() / 100.0F;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(hudScale, hudScale, 1.0F);

        // Bar height follows the panel and rounds down: height 20 gives 10, and height 7 gives 3.
        int barH = height / 2;

        PartyHudLayoutMetrics layout = PartyHudLayout.createAnchoredBottom(
                height,
                BAR_W,
                barH,
                BAR_Y_OFFSET,
                NAME_X_OFFSET,
                NAME_Y_OFFSET
        );

        ResourceLocation skin = SkinCache.getSkin(uuid);
        if (skin != null) {
            HudCommon.renderHead(g, skin, layout.faceX(), layout.faceY(), layout.faceSize());
        } else {
            HudCommon.fillRect(g, layout.faceX(), layout.faceY(), layout.faceSize(), layout.faceSize(), 0xFF444444);
        }

        // The outer rectangle reaches one pixel past the bar on each side, and the bar's
        // 0xFF303030 background is drawn over it, leaving a one-pixel 0xFF202020 border.
        g.m_280509_(
                layout.barX() - 1,
                layout.barY() - 1,
                layout.barX() + layout.barWidth() + 1,
                layout.barY() + layout.barHeight() + 1,
                0xFF202020
        );
        g.m_280509_(
                layout.barX(),
                layout.barY(),
                layout.barX() + layout.barWidth(),
                layout.barY() + layout.barHeight(),
                0xFF303030
        );

        // The trail uses the layout's bar width: trailHp 10 of 20 on a 48-wide bar covers 24
        // pixels. It is drawn before the fill, so only the part past current health stays visible.
        if (data.trailHp > 0 && data.maxHp > 0) {
            float trailRatio = data.trailHp / data.maxHp;
            int trailFilled = (int) (layout.barWidth() * trailRatio);
            if (trailFilled > 0) {
                g.m_280509_(
                        layout.barX(),
                        layout.barY(),
                        layout.barX() + trailFilled,
                        layout.barY() + layout.barHeight(),
                        0xFF660000
                );
            }
        }

        // Fill width truncates, so ratio 0.99 on 48 pixels gives 47. Wither, then poison, then
        // regen override the default red, and absorption does not change the color here.
        int filled = (int) (layout.barWidth() * ratio);
        int barColor = 0xFFCC0000;

        if (data.wither) {
            barColor = 0xFF201020;
        } else if (data.poison) {
            barColor = 0xFF00AA00;
        } else if (data.regen) {
            barColor = 0xFFFFCC00;
        }

        // This check comes after the chain, so freezing overrides every other color; a frozen,
        // withered player is drawn light blue.
        if (data.freezing) {
            barColor = 0xFFA0E0FF;
        }

        g.m_280509_(
                layout.barX(),
                layout.barY(),
                layout.barX() + filled,
                layout.barY() + layout.barHeight(),
                barColor
        );

        Font font = Minecraft.m_91087_().f_91062_;
        int textColor = 0xFFFFFFFF;
        String hpTextToDraw = buildHealthText(data);

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE, 1.0F);

        if (!hpTextToDraw.isEmpty()) {
            int textWidth = font.m_92895_(hpTextToDraw);

            // Layout coordinates are divided by HEALTH_TEXT_SCALE, the factor handed to m_85841_
            // above, and then moved left by half the text width. The -10 Y offset is in those
            // divided units.
            int textX = (int) (layout.healthTextBaseCenterX() / HEALTH_TEXT_SCALE) - (textWidth / 2) + HEALTH_TEXT_X_OFFSET;
            int textY = (int) (layout.healthTextBaseBottomY() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_Y_OFFSET;

            g.m_280056_(font, hpTextToDraw, textX, textY, textColor, false);
        }

        g.m_280168_().m_85849_();

        // Names get their own pair so that NAME_TEXT_SCALE is undone before the rail is drawn.
        if (ClientConfig.SHOW_NAMES.get()) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_85841_(NAME_TEXT_SCALE, NAME_TEXT_SCALE, 1.0F);

            int nameX = (int) (layout.nameX() / NAME_TEXT_SCALE) + NAME_X_OFFSET;
            int nameY = (int) (layout.nameY() / NAME_TEXT_SCALE) + NAME_Y_OFFSET;

            g.m_280056_(font, name, nameX, nameY, textColor, true);
            g.m_280168_().m_85849_();
        }

        // The rail anchor gets its offset and is then divided by RAIL_SCALE, matching the factor
        // given to m_85841_.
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

        g.m_280168_().m_85849_();
    }

    /**
     * NONE gives an empty string, which the caller skips. PERCENT gives a rounded percentage, such
     * as "37%" for hp 7.3 of 20, and falls back to "0%" when maxHp is not positive. VALUE rounds
     * up to give, for example, "8/20 +4" when absorption is 3.6.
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
