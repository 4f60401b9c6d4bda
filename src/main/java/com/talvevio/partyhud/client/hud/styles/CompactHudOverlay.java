/*
 * Draws one party member's compact entry: a portrait or grey square, a framed health bar layered
 * from the compact_bars atlas, optional health text, an optional name and the external status
 * rail. renderFar takes its positions from PartyHudLayout, picks the fill row with getEffectBarV
 * and the text with buildHealthText, and reads ClientConfig values on each call. Each m_85836_
 * call is paired with a later m_85849_. The outer pair wraps everything, so the inner pairs for
 * text, name and rail each start from the same translated and scaled state.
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

public class CompactHudOverlay {

    private static final ResourceLocation COMPACT_BAR = new ResourceLocation("partyhud", "textures/gui/compact_bars.png");

    /**
     * The atlas is 48 wide with 16-pixel rows, one per bar variant; the row getters below step by
     * 16, so the seven rows use 0 to 111 of its 128 pixels.
     */
    private static final int TEX_W = 48;
    private static final int TEX_H = 128;
    
    private static final int ATLAS_BAR_W = 48;
    private static final int ATLAS_BAR_H = 16;

    private static final int BAR_W = ATLAS_BAR_W;
    /**
     * Bars are drawn 12 high from 16-high atlas rows, so each source row is fitted into fewer
     * pixels vertically.
     */
    private static final int BAR_H = 12;

    private static final int BAR_Y_OFFSET = 0;

    private static final int NAME_X_OFFSET = 0;
    private static final int NAME_Y_OFFSET = 2;
    private static final float NAME_TEXT_SCALE = 0.70f;

    private static final int HEALTH_TEXT_X_OFFSET = 0;
    /**
     * This offset is in scaled text units, so -12 moves the text up 7.2 layout pixels.
     */
    private static final int HEALTH_TEXT_Y_OFFSET = -12;
    private static final float HEALTH_TEXT_SCALE = 0.60f;

    private static final int RAIL_X_OFFSET = 0;
    private static final int RAIL_Y_OFFSET = 0;
    private static final float RAIL_SCALE = 0.75f;

    private static int getBarVBase() { return 0; }
    private static int getLifeBarV() { return 16; }
    private static int getTrailBarV() { return 32; }
    private static int getAbsorptionBarV() { return 48; }
    private static int getPoisonBarV() { return 64; }
    private static int getWitherBarV() { return 80; }
    private static int getIceBarV() { return 96; }
    
    /**
     * Priority is freeze, wither, poison, then regen or any absorption, else plain life; a player
     * both poisoned and regenerating gets the poison row, and null data gives the life row.
     */
    private static int getEffectBarV(PartyHudHealthRegistry.PlayerHudData data) {
        boolean freezing = data != null && data.freezing;
        boolean wither = data != null && data.wither;
        boolean poison = data != null && data.poison;
        boolean regen = data != null && data.regen;
        boolean absorb = data != null && data.absorption > 0.0f;

        if (freezing) return getIceBarV();
        if (wither) return getWitherBarV();
        if (poison) return getPoisonBarV();
        if (regen || absorb) return getAbsorptionBarV();
        return getLifeBarV();
    }

    public static void renderFar(
            GuiGraphics gg,
            UUID uuid,
            String name,
            PartyHudHealthRegistry.PlayerHudData data,
            int x,
            int y,
            int width,
            int height,
            float ratio,
            List<PartyHudExternalStatusEntry> externalStatuses
    ) {
        // Returning before any m_85836_ call keeps the pairs balanced, and nothing is drawn for
        // missing data or a non-positive maximum.
        if (data == null || data.maxHp <= 0.0f) return;

        // BAR_SCALE is a percentage: 100 gives 1.0 and 150 gives 1.5.
        float hudScale = ClientConfig.BAR_SCALE.get() / 100.0f;
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(x, y, 0.0f);
        gg.m_280168_().m_85841_(hudScale, hudScale, 1.0f);

        PartyHudLayoutMetrics m = PartyHudLayout.createAnchoredBottom(
                height,
                BAR_W,
                BAR_H,
                BAR_Y_OFFSET,
                0,
                0
        );

        var skin = SkinCache.getSkin(uuid);
        if (skin != null) {
            HudCommon.renderHead(gg, skin, m.faceX(), m.faceY(), m.faceSize());
        } else {
            // Without a skin from SkinCache, a grey square of the same size takes the portrait's
            // place.
            HudCommon.fillRect(gg, m.faceX(), m.faceY(), m.faceSize(), m.faceSize(), 0xFF444444);
        }

        // This rectangle reaches one pixel past the bar on every side and is drawn before the bar
        // layers, so only a dark 1-pixel border stays visible.
        gg.m_280509_(
                m.barX() - 1,
                m.barY() - 1,
                m.barX() + m.barWidth() + 1,
                m.barY() + m.barHeight() + 1,
                0xFF202020
        );

        // 1. Draw Base (Missing Health) - always use base texture
        gg.m_280411_(COMPACT_BAR, m.barX(), m.barY(), BAR_W, BAR_H, 0, getBarVBase(), ATLAS_BAR_W, ATLAS_BAR_H, TEX_W, TEX_H);

        // 2. Draw Trail (Recent Damage)
        if (data.trailHp > 0.0f && data.maxHp > 0.0f) {
            // Trail width follows trailHp, not ratio: trailHp 15 of maxHp 20 gives 36 pixels, and
            // because the fill is drawn over it, a fill of 24 leaves columns 24 to 35 showing the
            // trail.
            float trailRatio = data.trailHp / data.maxHp;
            int trailW = (int)(BAR_W * trailRatio);
            if (trailW > 0) {
                float trailU = 0;
                // Calculate proportional UV width to avoid stretching
                int atlasTrailW = (int)(ATLAS_BAR_W * trailRatio);
                gg.m_280411_(COMPACT_BAR, m.barX(), m.barY(), trailW, BAR_H, trailU, getTrailBarV(), atlasTrailW, ATLAS_BAR_H, TEX_W, TEX_H);
            }
        }

        // 3. Draw Actual Bar (Current Health) - determined by most valuable effect
        int fillW = (int) (BAR_W * ratio);
        // The fill uses the caller's ratio, so 0.5 gives 24 pixels, and any ratio below 1/48
        // truncates to 0 and skips this layer; atlasFillW equals fillW because BAR_W equals
        // ATLAS_BAR_W.
        if (fillW > 0) {
            float fillU = 0;
            // Calculate proportional UV width
            int atlasFillW = (int)(ATLAS_BAR_W * ratio);
            gg.m_280411_(COMPACT_BAR, m.barX(), m.barY(), fillW, BAR_H, fillU, getEffectBarV(data), atlasFillW, ATLAS_BAR_H, TEX_W, TEX_H);
        }

        Font font = Minecraft.m_91087_().f_91062_;
        int textColor = 0xFFFFFFFF;

        String hpTextToDraw = buildHealthText(data);

        gg.m_280168_().m_85836_();
        gg.m_280168_().m_85841_(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE, 1.0f);

        if (!hpTextToDraw.isEmpty()) {
            int w = font.m_92895_(hpTextToDraw);
            // Layout points are divided by the text scale so that, scaled back by the same factor,
            // they land on the layout: center 48 becomes 80 before subtracting half the text
            // width, and bottom 17 becomes 28, then 16 after the offset, which lies inside the
            // bar's 5 to 17.
            int cx = (int) (m.healthTextBaseCenterX() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_X_OFFSET - (w / 2);
            int by = (int) (m.healthTextBaseBottomY() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_Y_OFFSET;
            gg.m_280056_(font, hpTextToDraw, cx, by, textColor, false);
        }

        // This is popped even when the text is empty, matching the push above, which does not
        // depend on the text.
        gg.m_280168_().m_85849_();

        if (ClientConfig.SHOW_NAMES.get()) {
            gg.m_280168_().m_85836_();
            gg.m_280168_().m_85841_(NAME_TEXT_SCALE, NAME_TEXT_SCALE, 1.0f);

            // Uses the same division by the name scale: nameX 26 becomes 37, and nameY -4
            // truncates toward zero to -5, then becomes -3 with NAME_Y_OFFSET.
            int nx = (int) (m.nameX() / NAME_TEXT_SCALE) + NAME_X_OFFSET;
            int ny = (int) (m.nameY() / NAME_TEXT_SCALE) + NAME_Y_OFFSET;

            gg.m_280056_(font, name, nx, ny, textColor, true);

            gg.m_280168_().m_85849_();
        }

        gg.m_280168_().m_85836_();
        gg.m_280168_().m_85841_(RAIL_SCALE, RAIL_SCALE, 1.0f);

        // The rail origin is divided by RAIL_SCALE, so the renderer receives positions in its
        // 0.75-scaled units.
        PartyHudExternalStatusRenderer.render(
                gg,
                font,
                externalStatuses,
                (int) ((m.railX() + RAIL_X_OFFSET) / RAIL_SCALE),
                (int) ((m.railTopY() + RAIL_Y_OFFSET) / RAIL_SCALE)
        );

        gg.m_280168_().m_85849_();

        // Closes the outer pair opened before the layout, after all inner pairs are closed.
        gg.m_280168_().m_85849_();
    }

    private static String buildHealthText(PartyHudHealthRegistry.PlayerHudData data) {
        HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();

        // The mode is read on every call, so a config change shows on the next render.
        return switch (mode) {
            case NONE -> "";
            
            case VALUE -> {
                // Health is rounded up and non-positive values show as 0, so hp 7.3 of max 20
                // reads 8/20.
                int hp = data.hp > 0.0f ? (int) Math.ceil(data.hp) : 0;
                int mx = (int) Math.ceil(data.maxHp);
                String t = hp + "/" + mx;
                
                // Absorption is appended rounded, so 4 gives 8/20 +4 and 0.4 gives +0.
                if (data.absorption > 0.0f) {
                    t = t + " +" + Math.round(data.absorption);
                }
                
                yield t;
            }
            
            case PERCENT -> {
                // The percentage is rounded to nearest: 7.3 of 20 is 36.5 and shows as 37%.
                int pct = data.maxHp > 0.0f ? Math.round((data.hp / data.maxHp) * 100.0f) : 0;
                yield pct + "%";
            }
        };
    }
}
