/*
 * Draws one party member's HUD entry in the plain style: a head icon, then a 48-pixel bar built
 * from filled rectangles, whose height is half the given height. The fill colour comes from the
 * status effects. After the null and max-HP guard, renderFar pushes a transform scaled by
 * BAR_SCALE at (x, y). It draws the frame, the empty background, the trail and the current fill in
 * that order, then pushes a 0.75 text scale for the health text and optional name. Both pushes are
 * popped at the end.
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
 * Стандартный HUD: фон бара + цветной прогресс, текст внутри бара.
 */
public class StandardHudOverlay {

    public static void renderFar(GuiGraphics g,
                                 UUID uuid,
                                 String name,
                                 PartyHudHealthRegistry.PlayerHudData data,
                                 int x, int y,
                                 int width, int height,
                                 float ratio) {

        if (data == null || data.maxHp <= 0f) {
            return;
        }

        // Масштаб HUD
        float barScale = ClientConfig.BAR_SCALE.get() / 100.0f;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0f);
        g.m_280168_().m_85841_(barScale, barScale, 1.0f);

        int alpha = ClientConfig.HUD_ALPHA.get() & 0xFF;
        int textColor = (alpha << 24) | 0xFFFFFF;

        // Layout example with height 16: faceSize = 20, barHeight = 8, barX = -2 + 20 + 2 = 20 and
        // barY = 18 - 8 - 1 = 9. A larger height gives a taller bar but never a wider one.
        int faceSize = (int) (height * 1.25f);
        int faceX = -2;
        int faceY = -2;

        int barHeight = height / 2;
        int barWidth = 48;

        int barX = faceX + faceSize + 2;
        int faceBottom = faceY + faceSize;
        int barY = (faceBottom - barHeight) - 1;

        // Скин
        ResourceLocation skin = SkinCache.getSkin(uuid);
        if (skin != null) {
            HudCommon.renderHead(g, skin, faceX, faceY, faceSize);
        } else {
            HudCommon.fillRect(g, faceX, faceY, faceSize, faceSize, 0xFF444444);
        }

        // Рамка полосы
        int bgColor = (alpha << 24) | 0x202020;
        int bgX1 = barX - 1;
        int bgY1 = barY - 1;
        int bgX2 = barX + barWidth + 1;
        int bgY2 = barY + barHeight + 1;
        // The frame reaches one pixel beyond the bar on each side; the later fills cover its
        // inside and leave a 1px border.
        g.m_280509_(bgX1, bgY1, bgX2, bgY2, bgColor);

        int barInnerY = barY;

        // Фон под заполнение (пустое)
        int emptyBarColor = (alpha << 24) | 0x303030;
        // Each layer is painted over the one before, so this background must come before the trail
        // and the current fill.
        g.m_280509_(barX, barInnerY, barX + barWidth, barInnerY + barHeight, emptyBarColor);

        // Отступающий урон (trail)
        if (data.trailHp > 0f && data.maxHp > 0f) {
            // With trailHp 15 and maxHp 20, the dark red trail fills 36 of the 48 pixels. A trail
            // below 1/48 of max truncates to 0 and is skipped.
            float trailRatio = data.trailHp / data.maxHp;
            int trailFilled = (int) (barWidth * trailRatio);
            if (trailFilled > 0) {
                int trailColorRgb = 0x660000;
                int trailColor = (alpha << 24) | trailColorRgb;
                g.m_280509_(barX, barInnerY, barX + trailFilled, barInnerY + barHeight, trailColor);
            }
        }

        // Текущий хп с учётом фиксированной ширины бара
        int filled = (int) (barWidth * ratio);

        // Цвет в зависимости от эффектов
        int barColorRgb = 0xCC0000; // красный по умолчанию
        // Wither wins over poison, and poison over regen. Freezing is checked afterwards and
        // replaces any of them. Absorption leaves the colour unchanged in this style.
        if (data.wither) {
            barColorRgb = 0x201020; // тёмный для визера
        } else if (data.poison) {
            barColorRgb = 0x00AA00; // зелёный для яда
        } else if (data.regen) {
            barColorRgb = 0xFFCC00; // жёлтый для регена
        }

        // Замерзание — приоритетный голубой
        if (data.freezing) {
            barColorRgb = 0xA0E0FF;
        }

        int barColor = (alpha << 24) | barColorRgb;
        // The filled width is barWidth times ratio, truncated; a ratio of 0.5 gives 24 pixels.
        g.m_280509_(barX, barInnerY, barX + filled, barInnerY + barHeight, barColor);

        Font font = Minecraft.m_91087_().f_91062_;
        float textScale = 0.75f;

        // Текст здоровья внутри бара
        String hpTextToDraw;
        HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();

        // VALUE rounds hp up and adds rounded absorption, so hp 7.2 of 20 with absorption 3.6
        // reads "8/20 +4". PERCENT rounds hp over max, giving "36%".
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
        g.m_280168_().m_85841_(textScale, textScale, 1.0f);

        int scaledBarX = (int) (barX / textScale);
        int scaledBarWidth = (int) (barWidth / textScale);
        int scaledBarY = (int) (barInnerY / textScale);
        // With barY 9 and barHeight 8: scaledBarY = 12, the offset term is 0, and the text
        // baseline sits at 14 in text-scale units.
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

        // The first pop ends the text scale and the second ends the HUD transform; without both,
        // the pose stack stays unbalanced.
        g.m_280168_().m_85849_();
        g.m_280168_().m_85849_();
    }
}
