/*
 * Draws one party member's modern HUD entry: a head or grey square, a thin 47x6 bar vertically
 * centred on the head, the health text level with the head's top and the name below the bar.
 * renderFar lays out the head, the backdrop, the base, trail and hp rows, then switches to 0.75
 * scale for text, with matching m_85836_/m_85849_ pairs around the whole entry and around the
 * text. getEffectBarV picks the fill row from the member's status flags.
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

public class ModernHudOverlay {

    private static final ResourceLocation MODERN_BAR =
            new ResourceLocation("partyhud", "textures/gui/modern_bars.png");

    /**
     * Sheet is 47x128; rows are BAR_H multiples, so v runs 0, 6, 12 up to 36.
     */
    private static final int TEX_W = 47;
    private static final int TEX_H = 128;

    private static final int BAR_W = 47;
    private static final int BAR_H = 6;

    // Rows in the texture (v offsets)

    private static int getBarVBase() {
        return 0;
    }

    private static int getLifeBarV() {
        return BAR_H * 1;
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
     * Ice beats wither, wither beats poison, and regeneration or positive absorption share one
     * row; otherwise, or for null data, the life row is used.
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

        // Nothing is drawn before this check, so an unusable entry leaves the matrix calls
        // balanced and maxHp non-zero below.
        if (data == null || data.maxHp <= 0f) return;

        float scale = ClientConfig.BAR_SCALE.get() / 100f;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);

        // HUD_ALPHA is masked to 8 bits, so 128 gives alpha 0x80 for both text and backdrop.
        int alpha = ClientConfig.HUD_ALPHA.get() & 0xFF;
        int textColor = (alpha << 24) | 0xFFFFFF;

        int iconSize = (int) (height * 1.25f);

        int startX = -2;
        int startY = -2;

        int barW = BAR_W;
        int barH = BAR_H;

        int barX = startX + iconSize + 6;

        // With height 16, iconSize is 20, headCenterY is -2+10=8, barY is 8-3=5, barX is 24 and
        // nameY is 5+6+2=13.
        int headCenterY = startY + iconSize / 2;

        int textSpacing = 8;

        int barY = headCenterY - barH / 2;
        int hpTextY = startY - 0;
        int nameY = barY + barH + 2;

        // ---------------- HEAD ----------------
        ResourceLocation skin = SkinCache.getSkin(uuid);

        if (skin != null) {
            HudCommon.renderHead(g, skin, startX, startY, iconSize);
        } else {
            HudCommon.fillRect(g, startX, startY, iconSize, iconSize, 0xFF444444);
        }

        // ---------------- BAR BACKGROUND ----------------
        int bgColor = (alpha << 24) | 0x202020;

        // The backdrop is one pixel larger than the bar on each side, so 49x8 here.
        g.m_280509_(barX - 1, barY - 1,
                barX + barW + 1,
                barY + barH + 1,
                bgColor);

        // ---------------- BAR ----------------
        int drawX = barX;
        int drawY = barY;

        // base
        g.m_280411_(MODERN_BAR,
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

            // trailHp 15 of 20 gives t 0.75 and trailW (int)35.25=35; zero width skips the draw.
            float t = data.trailHp / data.maxHp;
            int trailW = (int) (BAR_W * t);

            if (trailW > 0) {
                g.m_280411_(MODERN_BAR,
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

        // hpW comes from the caller's ratio, not data.hp: ratio 0.4 gives (int)18.8=18 pixels of
        // the chosen row.
        if (hpW > 0) {
            int hpV = getEffectBarV(data);

            g.m_280411_(MODERN_BAR,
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
                // Rounding up shows 0.3 hp as 1, non-positive hp as 0, and absorption is appended
                // rounded, e.g. "1/20 +2".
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
                // 13 of 20 gives "65%"; NONE's empty string skips the hp draw.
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
        // Casting truncates toward zero: hpTextY -2 becomes (int)-2.667=-2, nameY 13 becomes 17,
        // and barW 47 becomes 62.
        int hpTextYScaled = (int)(hpTextY / textScale);
        int nameYScaled   = (int)(nameY  / textScale);

        if (!hpTextToDraw.isEmpty()) {
            int hpTextWidth = font.m_92895_(hpTextToDraw);
            // A 40-wide string over 62 units starts 11 units right of drawXScaled.
            int hpTextX     = drawXScaled + (barWScaled - hpTextWidth) / 2; // center above bar
            g.m_280056_(font, hpTextToDraw, hpTextX, hpTextYScaled, textColor, false);
        }

        if (ClientConfig.SHOW_NAMES.get()) {
            int nameX = drawXScaled + 2;
            g.m_280056_(font, name, nameX, nameYScaled, textColor, true);
        }

        // pop scaling
        g.m_280168_().m_85849_();

        g.m_280168_().m_85849_();
    }
}
