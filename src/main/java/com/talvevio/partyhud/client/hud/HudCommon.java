package com.talvevio.partyhud.client.hud;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Shared rendering and formatting helpers for all party HUD styles.
 */
public class HudCommon {

    /**
     * Determines the health bar colour based on active effects.
     * Priority: Wither > Poison > Regeneration > Default (red).
     */
    public static int getHealthBarColor(AbstractClientPlayer target) {
        // Any f_19615_ effect wins outright, so it is checked in its own pass before the others
        // are weighed.
        int color = 0xFFCC0000; // default red
        Collection<MobEffectInstance> effects = target.m_21220_();
        for (MobEffectInstance effect : effects) {
            MobEffect type = effect.m_19544_();
            if (type == MobEffects.f_19615_) {
                return 0xFF201020; // dark grey
            }
        }
        // f_19614_ always overrides, while f_19605_ only replaces the default, so f_19614_ wins
        // whatever the list order.
        for (MobEffectInstance effect : effects) {
            MobEffect type = effect.m_19544_();
            if (type == MobEffects.f_19614_) {
                color = 0xFF00AA00; // green
            } else if (type == MobEffects.f_19605_ && color == 0xFFCC0000) {
                color = 0xFFFFCC00; // yellow
            }
        }
        return color;
    }

    /**
     * Builds "HP/MaxHP +Abs" text from player data.
     */
    public static String buildHpText(AbstractClientPlayer target, float hp, float maxHp) {
        // Rounding up keeps a sliver of health visible: hp 7.2 with max 20 gives "8/20". Zero or
        // negative hp shows 0.
        int hpInt = hp > 0f ? (int) Math.ceil(hp) : 0;
        int maxInt = (int) Math.ceil(maxHp);
        String hpText = hpInt + "/" + maxInt;

        float absorption = target.m_6103_();
        if (absorption > 0f) {
            // Halved, then rounded half up: absorption 3 gives " +2", and 1 gives " +1".
            int extraHearts = Math.round(absorption / 2f);
            hpText += " +" + extraHearts;
        }
        return hpText;
    }

    /**
     * Returns a rounded HP percentage string (e.g. "35%").
     */
    public static String buildHpPercentText(float hp, float maxHp) {
        // Guards against dividing by zero. The result is not clamped, so hp above maxHp gives more
        // than 100%.
        if (maxHp <= 0f) return "0%";
        int pct = Math.round((hp / maxHp) * 100f);
        return pct + "%";
    }

    /**
     * Checks if the player is freezing (powdered snow).
     */
    public static boolean isFreezing(AbstractClientPlayer player) {
        int frozen = player.m_146888_();
        int required = player.m_146891_();
        // Integer threshold, e.g. required 140 gives 35. The frozen > 0 check stops required below
        // 4 (threshold 0) from always counting as freezing.
        return frozen > 0 && frozen >= required / 4;
    }

    /**
     * Renders a player head with overlay from a skin resource location.
     * Draws both the base head layer (8,8) and hat/overlay layer (40,8).
     */
    public static void renderHead(GuiGraphics g, ResourceLocation skin,
                                   int x, int y, int size) {
        // Base head (U=8, V=8, 8x8 in 64x64 skin texture)
        g.m_280411_(skin, x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        // Hat / overlay layer (U=40, V=8, 8x8)
        g.m_280411_(skin, x, y, size, size, 40f, 8f, 8, 8, 64, 64);
    }

    /**
     * Helper to fill a rectangle.
     */
    public static void fillRect(GuiGraphics g, int x, int y, int w, int h, int color) {
        // w and h are added to x and y to give the opposite corner.
        g.m_280509_(x, y, x + w, y + h, color);
    }
}
