/*
 * Draws one party member's compact HUD entry: a player head, or a grey square when SkinCache has
 * no skin, then a 48x16 bar built from stacked texture rows, then health text and an optional
 * name. renderFar reads the member's PlayerHudData and the client config on each call, and
 * getEffectBarV picks the row that colours the hp fill. The outer m_85836_/m_85849_ pair wraps the
 * whole entry, and an inner pair wraps the 0.75-scaled text.
 */
package com.talvevio.partyhud.client.hud;

import com.talvevio.partyhud.client.PartyHudHealthRegistry;
import com.talvevio.partyhud.config.ClientConfig;
import com.talvevio.partyhud.config.HealthTextMode;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class CompactHudOverlay {

    /**
     * Sprite sheet of 48x128 pixels with seven 16-pixel rows at v 0 to 96, one offset per row
     * getter below.
     */
    private static final ResourceLocation COMPACT_BAR =
            new ResourceLocation("partyhud", "textures/gui/compact_bars.png");

    private static final int TEX_W = 48;
    private static final int TEX_H = 128;

    private static final int BAR_W = 48;
    private static final int BAR_H = 16;

    private static int getBarVBase() {
        return 0;
    }

    private static int getLifeBarV() {
        return 16;
    }

    private static int getTrailBarV() {
        return 32;
    }

    private static int getAbsorptionBarV() {
        return 48;
    }

    private static int getPoisonBarV() {
        return 64;
    }

    private static int getWitherBarV() {
        return 80;
    }

    private static int getIceBarV() {
        return 96;
    }

    /**
     * Priority order: freezing beats wither, wither beats poison, and regeneration or any positive
     * absorption share one row. A frozen and poisoned player therefore shows the ice row, and null
     * data falls through to the plain life row.
     */
    private static int getEffectBarV(PartyHudHealthRegistry.PlayerHudData data) {
        boolean freezing = data != null && data.freezing;
        boolean wither = data != null && data.wither;
        boolean poison = data != null && data.poison;
        boolean regen = data != null && data.regen;
        boolean absorb = data != null && data.absorption > 0;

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
                                 int x, int y,
                                 int width, int height,
                                 float ratio) {

        // Returning before the first m_85836_ means a null entry or non-positive max health draws
        // nothing, and the later divisions by maxHp never see zero.
        if (data == null || data.maxHp <= 0f) return;

        float scale = ClientConfig.BAR_SCALE.get() / 100f;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);

        // Only the low 8 bits of HUD_ALPHA become the alpha byte: 200 gives text 0xC8FFFFFF, while
        // 300 wraps to 44.
        int alpha = ClientConfig.HUD_ALPHA.get() & 0xFF;
        int textColor = (alpha << 24) | 0xFFFFFF;

        // With height 16, iconSize is 20, barX is -2+20+6=24, headBottom is 18 and barY is
        // 18-16-1=1, so the bar's bottom sits one pixel above the head's.
        int iconSize = (int) (height * 1.25f);

        int startX = -2;
        int startY = -2;

        int barW = BAR_W;
        int barH = BAR_H;

        int barX = startX + iconSize + 6;
        int headBottom = startY + iconSize;

        // bar aligned to the bottom of the head
        int barY = headBottom - barH - 1;

        // ---------------- HEAD ----------------
        ResourceLocation skin = SkinCache.getSkin(uuid);

        if (skin != null) {
            HudCommon.renderHead(g, skin, startX, startY, iconSize);
        } else {
            HudCommon.fillRect(g, startX, startY, iconSize, iconSize, 0xFF444444);
        }

        // ---------------- BAR BACKGROUND ----------------
        int bgColor = (alpha << 24) | 0x202020;

        g.m_280509_(barX - 1, barY - 1,
                barX + barW + 1,
                barY + barH + 1,
                bgColor);

        // ---------------- BAR ----------------
        int drawX = barX;
        int drawY = barY;

        // base
        g.m_280411_(COMPACT_BAR,
                drawX, drawY,
                BAR_W, BAR_H,
                0,
                getBarVBase(),
                BAR_W,
                BAR_H,
                TEX_W,
                TEX_H);

        // trail
        if (data.trailHp > 0f && data.maxHp > 0f) {

            // trailHp 10 of maxHp 20 gives trailW 24 of 48; u stays 0 and the same width is passed
            // as drawn and source size, so the left part of the row is shown.
            float t = data.trailHp / data.maxHp;
            int trailW = (int) (BAR_W * t);

            if (trailW > 0) {
                g.m_280411_(COMPACT_BAR,
                        drawX, drawY,
                        trailW, BAR_H,
                        0,
                        getTrailBarV(),
                        trailW,
                        BAR_H,
                        TEX_W,
                        TEX_H);
            }
        }

        // hp
        int hpW = (int) (BAR_W * ratio);

        // hpW uses the caller's ratio, not data.hp; ratio 0.5 gives 24 pixels, and 0 skips the
        // draw.
        if (hpW > 0) {
            int hpV = getEffectBarV(data);

            g.m_280411_(COMPACT_BAR,
                    drawX, drawY,
                    hpW, BAR_H,
                    0,
                    hpV,
                    hpW,
                    BAR_H,
                    TEX_W,
                    TEX_H);
        }

        // ---------------- TEXT ----------------
        Font font = Minecraft.m_91087_().f_91062_;
        float textScale = 0.75f;

        HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();

        String hpTextToDraw;  // single var for text to render
        switch (mode) {
            case VALUE -> {
                // Rounding up shows 14.2 as 15 and non-positive hp as 0, so 14.2 of 20 with 4.4
                // absorption reads "15/20 +4".
                int hpValue = data.hp > 0
                        ? (int) Math.ceil(data.hp)
                        : 0;
                int maxValue = (int) Math.ceil(data.maxHp);
                String t = hpValue + "/" + maxValue;
                if (data.absorption > 0) {
                    t += " +" + Math.round(data.absorption);
                }
                hpTextToDraw = t;
            }
            case PERCENT -> {
                // 7 of 20 gives "35%"; NONE's empty string skips the hp draw below.
                int pct = data.maxHp > 0f ? Math.round((data.hp / data.maxHp) * 100f) : 0;
                hpTextToDraw = pct + "%";
            }
            case NONE -> hpTextToDraw = "";
            default -> throw new IncompatibleClassChangeError();
        }

        // switch to scaled drawing
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(textScale, textScale, 1f);

        // adjust coordinates for scaling
        int drawXScaled = (int)(drawX / textScale);
        int barWScaled   = (int)(barW  / textScale);
        int drawYScaled  = (int)(drawY / textScale);

        // center vertically based on the scaled text height
        int safeTextHeight = 8; // vanilla font height
        // For barH 16 and an 8-pixel font, the offset is (int)(4/0.75)=5 plus 2, so drawYScaled 1
        // gives row 8.
        int hpTextY = drawYScaled + (int)((barH - safeTextHeight) / 2f / textScale) + 2;

        if (!hpTextToDraw.isEmpty()) {
            int hpTextWidth = font.m_92895_(hpTextToDraw);
            int hpTextX     = drawXScaled + (barWScaled - hpTextWidth) / 2;

            g.m_280056_(font, hpTextToDraw, hpTextX, hpTextY, textColor, false);
        }

        if (ClientConfig.SHOW_NAMES.get()) {
            int nameX = drawXScaled + 2;
            // The name sits 10 scaled units above the bar's top.
            int nameY = drawYScaled - 10;
            g.m_280056_(font, name, nameX, nameY, textColor, true);
        }

        // pop scaling
        g.m_280168_().m_85849_();

        g.m_280168_().m_85849_();
    }
}
