/*
 * Draws one party member's modern entry: a portrait or grey square, a thin framed health bar
 * layered from the modern_bars atlas, optional health text, an optional name and the external
 * status rail. renderFar gets its positions from PartyHudLayout, chooses the fill row with
 * getEffectBarV and the text with buildHealthText, and reads ClientConfig values on each call.
 * Atlas rows match the drawn bar size, so each layer copies its source region without resizing.
 * Each m_85836_ is paired with an m_85849_, and the outer pair encloses the inner ones for text,
 * name and rail.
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

public class ModernHudOverlay {

    private static final ResourceLocation MODERN_BAR = new ResourceLocation("partyhud", "textures/gui/modern_bars.png");

    /**
     * The texture is 47 wide, which is also the bar width, so a full bar spans the whole row.
     */
    private static final int TEX_W = 47;
    private static final int TEX_H = 128;

    private static final int BAR_W = TEX_W;
    /**
     * Rows are 6 high, matching the getter steps below, so the seven variant rows use 0 to 41 of
     * the texture's 128 pixels.
     */
    private static final int BAR_H = 6;

    private static final int BAR_Y_OFFSET = 0;

    private static final int NAME_X_OFFSET = 0;
    private static final int NAME_Y_OFFSET = 0;
    private static final float NAME_TEXT_SCALE = 0.75f;

    private static final int HEALTH_TEXT_X_OFFSET = 0;
    /**
     * This offset is in scaled text units, so -8 moves the text up 4.8 layout pixels.
     */
    private static final int HEALTH_TEXT_Y_OFFSET = -8;
    private static final float HEALTH_TEXT_SCALE = 0.60f;

    private static final int RAIL_X_OFFSET = 0;
    private static final int RAIL_Y_OFFSET = 0;
    private static final float RAIL_SCALE = 0.75f;

    // === Cấu hình UV Coordinates cho Atlas ===
    private static int getBarVBase()        { return 0; }   // Missing Health (Base)
    private static int getLifeBarV()        { return 6; }    // Life
    private static int getTrailBarV()       { return 12; }   // Trail (Recent Damage)
    private static int getAbsorptionBarV()  { return 18; }   // Absorption
    private static int getPoisonBarV()      { return 24; }   // Poison
    private static int getWitherBarV()      { return 30; }   // Wither
    private static int getIceBarV()         { return 36; }   // Freeze

    /**
     * Determine the most valuable effect to display based on priority:
     * Freeze > Wither > Poison > Regen/Absorption > Life
     */
    private static int getEffectBarV(PartyHudHealthRegistry.PlayerHudData data) {
        // Null data gives the life row, and regen and absorption share one row.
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

    /**
     * Render Modern HUD Style
     */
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
        // The return comes before any m_85836_ call, so no pair is left open when data is missing
        // or the maximum is not positive.
        if (data == null || data.maxHp <= 0.0f) return;

        // BAR_SCALE is a percentage, so 100 gives 1.0.
        float hudScale = ClientConfig.BAR_SCALE.get() / 100.0f;
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(x, y, 0.0f);
        gg.m_280168_().m_85841_(hudScale, hudScale, 1.0f);

        // layout anchored to the bottom of the face
        PartyHudLayoutMetrics m = PartyHudLayout.createAnchoredBottom(
                height,
                BAR_W,
                BAR_H,
                BAR_Y_OFFSET,
                NAME_Y_OFFSET,
                0
        );

        var skin = SkinCache.getSkin(uuid);
        if (skin != null) {
            HudCommon.renderHead(gg, skin, m.faceX(), m.faceY(), m.faceSize());
        } else {
            // Without a skin from SkinCache, a grey square of the same size fills the portrait's
            // place.
            HudCommon.fillRect(gg, m.faceX(), m.faceY(), m.faceSize(), m.faceSize(), 0xFF444444);
        }

        // bar background frame
        gg.m_280509_(
                m.barX() - 1,
                m.barY() - 1,
                m.barX() + m.barWidth() + 1,
                m.barY() + m.barHeight() + 1,
                0xFF202020
        );

        // 1. draw base
        gg.m_280411_(MODERN_BAR, m.barX(), m.barY(), BAR_W, BAR_H, 0, getBarVBase(), BAR_W, BAR_H, TEX_W, TEX_H);

        // 2. draw trail
        if (data.trailHp > 0.0f && data.maxHp > 0.0f) {
            // trailHp 15 of maxHp 20 gives 35 of 47 pixels, and the source width equals the drawn
            // width, so the atlas row is copied at its own size.
            float trailRatio = data.trailHp / data.maxHp;
            int trailW = (int)(BAR_W * trailRatio);
            if (trailW > 0) {
                float trailU = 0;
                gg.m_280411_(MODERN_BAR, m.barX(), m.barY(), trailW, BAR_H, trailU, getTrailBarV(), trailW, BAR_H, TEX_W, TEX_H);
            }
        }

        // 3. draw primary effect bar
        int fillW = (int) (BAR_W * ratio);
        // The fill uses the caller's ratio, so 0.5 gives 23 pixels; it is drawn after the trail,
        // so only trail columns past it stay visible.
        if (fillW > 0) {
            float fillU = 0;
            gg.m_280411_(MODERN_BAR, m.barX(), m.barY(), fillW, BAR_H, fillU, getEffectBarV(data), fillW, BAR_H, TEX_W, TEX_H);
        }

        Font font = Minecraft.m_91087_().f_91062_;
        int textColor = 0xFFFFFFFF;

        String hpTextToDraw = buildHealthText(data);

        gg.m_280168_().m_85836_();
        gg.m_280168_().m_85841_(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE, 1.0f);

        if (!hpTextToDraw.isEmpty()) {
            int w = font.m_92895_(hpTextToDraw);
            // With outerHeight 16, the bar sits at (24, 11), 47 by 6, so its center is 47 and its
            // bottom 17. Divided by 0.6 these become 78 and 28, then 20 after the offset, which
            // scales back to 12, inside the bar's 11 to 17.
            int cx = (int) (m.healthTextBaseCenterX() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_X_OFFSET - (w / 2);
            int by = (int) (m.healthTextBaseBottomY() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_Y_OFFSET;
            gg.m_280056_(font, hpTextToDraw, cx, by, textColor, false);
        }

        // This is popped even when the text is empty, matching the push above, which does not
        // depend on the text.
        gg.m_280168_().m_85849_();

        // player name
        if (ClientConfig.SHOW_NAMES.get()) {
            gg.m_280168_().m_85836_();
            gg.m_280168_().m_85841_(NAME_TEXT_SCALE, NAME_TEXT_SCALE, 1.0f);

            // NAME_Y_OFFSET is also passed to the layout, so it is added once in layout units and
            // once here in scaled units. With bar Y 11, nameY is 2 and becomes 2 after dividing by
            // 0.75, while nameX 26 becomes 34.
            int nx = (int) (m.nameX() / NAME_TEXT_SCALE) + NAME_X_OFFSET;
            int ny = (int) (m.nameY() / NAME_TEXT_SCALE) + NAME_Y_OFFSET;

            gg.m_280056_(font, name, nx, ny, textColor, true);

            gg.m_280168_().m_85849_();
        }

        // Render external status rail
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
        // The mode is read on every call, so a config change applies at the next render.
        HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();

        return switch (mode) {
            case NONE -> "";
            
            case VALUE -> {
                // Math.ceil so that a fractional health above 0 never shows as 0
                int hp = data.hp > 0.0f ? (int) Math.ceil(data.hp) : 0;
                // The maximum is rounded up too, so 19.5 shows as 20.
                int mx = (int) Math.ceil(data.maxHp);
                String t = hp + "/" + mx;
                
                // Absorption is appended rounded, so 4 gives 8/20 +4, and any positive amount
                // below 0.5 still adds +0.
                if (data.absorption > 0.0f) {
                    t = t + " +" + Math.round(data.absorption);
                }
                
                yield t;
            }
            
            case PERCENT -> {
                // The percentage is rounded to nearest, so 7.3 of 20 is 36.5 and shows as 37%.
                int pct = data.maxHp > 0.0f ? Math.round((data.hp / data.maxHp) * 100.0f) : 0;
                yield pct + "%";
            }
        };
    }
}
