/*
 * Draws one party member's HUD entry in the RPG style: a head icon, then a thin 48×6 health bar
 * cut from strips of one texture sheet, health text inside the bar, and an optional name above it.
 * renderFar returns early when there is no data or no positive max HP. Otherwise it pushes a
 * scaled transform at (x, y) and layers the empty strip, the trail strip and an effect-coloured
 * fill strip. It then pushes a second, smaller text scale for the labels and pops both transforms
 * at the end. Colours take their alpha from the HUD_ALPHA setting, and the health text format
 * follows HEALTH_TEXT_MODE.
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

/**
 * RPG-стиль HUD: тонкий бар, текст внутри бара, опционально имя над баром.
 */
public class RpgHudOverlay {

    /**
     * One sheet holds every bar variant as a horizontal strip; each draw picks a strip by its V
     * offset and takes its left part from U 0.
     */
    private static final ResourceLocation RPG_BAR =
            new ResourceLocation("partyhud", "textures/gui/rpg_bars.png");

    /**
     * These are the sheet's full pixel size, passed to every blit so that UVs map to texels; each
     * strip is BAR_H rows tall, at V 0, 6, 12 and so on up to 36.
     */
    private static final int TEX_W = 48;
    private static final int TEX_H = 128; // чтобы влезли все типы бара

    // Ширина всегда фиксирована
    private static final int BAR_W = 48;
    // Высота холста под качественные маленькие бары
    private static final int BAR_H = 6;

    // Базовые V-координаты для разных типов баров
    private static int getBarVBase() { return 0; }

    private static int getLifeBarV() { return 6; }

    private static int getTrailBarV() { return 12; }

    private static int getAbsorptionBarV() { return 18; }

    private static int getPoisonBarV() { return 24; }

    private static int getWitherBarV() { return 30; }

    private static int getIceBarV() { return 36; }

    /**
     * Подбирает вариант бара по эффектам.
     * При некорректных данных уходит в максимально безопасный fallback (обычный бар).
     */
    private static int getEffectBarV(PartyHudHealthRegistry.PlayerHudData data) {
        // Each flag reads as false when data is null, so null data falls through to the plain life
        // strip.
        boolean freezing = data != null && data.freezing;
        boolean wither = data != null && data.wither;
        boolean poison = data != null && data.poison;
        boolean regen = data != null && data.regen;
        boolean absorb = data != null && data.absorption > 0.0f;

        // Priority is freezing, then wither, then poison, then regen or absorption. For example, a
        // player who is both poisoned and freezing gets the ice strip.
        if (freezing) {
            return getIceBarV();
        }
        if (wither) {
            return getWitherBarV();
        }
        if (poison) {
            return getPoisonBarV();
        }
        if (regen || absorb) {
            return getAbsorptionBarV();
        }

        return getLifeBarV();
    }

    public static void renderFar(GuiGraphics g,
                                 UUID uuid,
                                 String name,
                                 PartyHudHealthRegistry.PlayerHudData data,
                                 int x, int y,
                                 int width, int height,
                                 float ratio) {

        // Without a positive max HP no ratio means anything, and the trail division below would
        // divide by zero.
        if (data == null || data.maxHp <= 0f) {
            return;
        }

        // Масштаб HUD
        float barScale = ClientConfig.BAR_SCALE.get() / 100.0f;

        // The translate comes before the scale, so BAR_SCALE grows the HUD around (x, y) and all
        // later coordinates are local. This push is matched by the last pop of the method.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0f);
        g.m_280168_().m_85841_(barScale, barScale, 1.0f);

        // Only the low byte of the setting is used, moved into the top byte. A setting of 128
        // gives text colour 0x80FFFFFF, and the frame and fills share the same alpha.
        int alpha = ClientConfig.HUD_ALPHA.get() & 0xFF;
        int textColor = (alpha << 24) | 0xFFFFFF;

        // Layout example with height 16: faceSize = 20, the face spans -2..18, barX = -2 + 20 + 6
        // = 24 and barY = 18 - 6 - 1 = 11. The bar's bottom edge therefore sits one pixel above
        // the face's bottom.
        int faceSize = (int) (height * 1.25f);
        int faceX = -2;
        int faceY = -2;

        // Размеры бара: фиксированная ширина и высота
        int barWidth = BAR_W;
        int barHeight = BAR_H;

        int barX = faceX + faceSize + 6;
        int faceBottom = faceY + faceSize;
        int barY = faceBottom - barHeight - 1;

        // Скин
        ResourceLocation skin = SkinCache.getSkin(uuid);
        if (skin != null) {
            HudCommon.renderHead(g, skin, faceX, faceY, faceSize);
        } else {
            HudCommon.fillRect(g, faceX, faceY, faceSize, faceSize, 0xFF444444);
        }

        // Тонкая рамка вокруг бара
        int bgColor = (alpha << 24) | 0x202020;
        int bgX1 = barX - 1;
        int bgY1 = barY - 1;
        int bgX2 = barX + barWidth + 1;
        int bgY2 = barY + barHeight + 1;
        // The frame is one pixel larger on every side than the bar; the strips drawn next cover
        // its middle and leave a 1px border.
        g.m_280509_(bgX1, bgY1, bgX2, bgY2, bgColor);

        int barInnerX = barX;
        int barInnerY = barY;

        // Базовый фон бара (пустое)
        int baseV = getBarVBase();
        // The draw order is the point here: the empty strip goes first, the trail over it, and the
        // current fill last, so the fill hides the part of the trail it overlaps.
        g.m_280411_(RPG_BAR,
                barInnerX, barInnerY,
                BAR_W, BAR_H,
                0f, baseV,
                BAR_W, BAR_H,
                TEX_W, TEX_H);

        // Отступающий урон (trail) из полоски-бликового варианта
        if (data.trailHp > 0f && data.maxHp > 0f) {
            // With trailHp 15 and maxHp 20, trailRatio = 0.75 and 36 of the 48 pixels of the trail
            // strip are drawn.
            float trailRatio = data.trailHp / data.maxHp;
            int trailFilled = (int) (BAR_W * trailRatio);
            if (trailFilled > 0) {
                int trailV = getTrailBarV();
                g.m_280411_(RPG_BAR,
                        barInnerX, barInnerY,
                        trailFilled, BAR_H,
                        0f, trailV,
                        trailFilled, BAR_H,
                        TEX_W, TEX_H);
            }
        }

        // Основной текущий разлив HP
        int filled = (int) (BAR_W * ratio);
        // Width is truncated, so a ratio of 0.5 gives 24 pixels and a ratio under 1/48 gives 0,
        // which skips the draw.
        if (filled > 0) {
            int effectV = getEffectBarV(data);
            g.m_280411_(RPG_BAR,
                    barInnerX, barInnerY,
                    filled, BAR_H,
                    0f, effectV,
                    filled, BAR_H,
                    TEX_W, TEX_H);
        }

        Font font = Minecraft.m_91087_().f_91062_;

        // Масштаб текста
        float textScale = 0.75f;

        // ===== ТЕКСТ ЗДОРОВЬЯ ВНУТРИ БАРА =====
        String hpTextToDraw;
        HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();

        // With hp 7.2, maxHp 20 and absorption 3.6, VALUE gives "8/20 +4" (hp rounded up,
        // absorption rounded) and PERCENT gives "36%". Negative hp shows as 0 in VALUE.
        switch (mode) {
            case VALUE -> {
                int hpInt = data.hp > 0f ? (int) Math.ceil(data.hp) : 0;
                int maxInt = (int) Math.ceil(data.maxHp);
                String t = hpInt + "/" + maxInt;
                if (data.absorption > 0f) {
                    int extra = Math.round(data.absorption);
                    t += " +" + extra;
                }
                hpTextToDraw = t;
            }
            case PERCENT -> {
                int pct = data.maxHp > 0f
                        ? Math.round((data.hp / data.maxHp) * 100f)
                        : 0;
                hpTextToDraw = pct + "%";
            }
            case NONE -> {
                hpTextToDraw = "";
            }
            default -> hpTextToDraw = "";
        }

        // Текст по центру бара без тени
        g.m_280168_().m_85836_();
        // The text gets its own push and scale. Bar coordinates are divided by textScale below so
        // that the text lands on the same screen pixels as the bar.
        g.m_280168_().m_85841_(textScale, textScale, 1.0f);

        int scaledBarX = (int) (barInnerX / textScale);
        int scaledBarWidth = (int) (barWidth / textScale);
        int scaledBarY = (int) (barInnerY / textScale);
        // With barY 11: scaledBarY = (int) 14.67 = 14, the offset term is (int)(-1.33) = -1, and
        // centerY = 14 - 1 + 2 = 15.
        int centerY = scaledBarY + (int) (((barHeight - 8) / 2.0f) / textScale) + 2;

        if (!hpTextToDraw.isEmpty()) {
            int textWidth = font.m_92895_(hpTextToDraw);
            int textX = scaledBarX + (scaledBarWidth - textWidth) / 2;

            g.m_280056_(
                    font,
                    hpTextToDraw,
                    textX,
                    centerY,
                    textColor,
                    false
            );
        }

        // Имя над баром (если включено)
        if (ClientConfig.SHOW_NAMES.get()) {
            // The name is drawn with a shadow, 10 scaled units above the bar's top and 2 to the
            // right of its left edge.
            int nameX = scaledBarX + 2;
            int nameY = scaledBarY - 10;

            g.m_280056_(
                    font,
                    name,
                    nameX,
                    nameY,
                    textColor,
                    true
            );
        }

        // Two pops undo the text-scale push and then the HUD transform push. Both are needed to
        // leave the pose stack as it was found.
        g.m_280168_().m_85849_();
        g.m_280168_().m_85849_();
    }
}
