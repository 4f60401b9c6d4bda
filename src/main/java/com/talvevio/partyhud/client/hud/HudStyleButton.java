/*
 * Provides a 16x16 button that shows a one-letter label for the current overlay style and, on each
 * click, saves the next style in the fixed cycle to the client config and relabels itself.
 */
package com.talvevio.partyhud.client.hud;

import com.talvevio.partyhud.config.ClientConfig;
import com.talvevio.partyhud.config.OverlayStyle;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class HudStyleButton extends Button {
    private static final int SIZE = 16;

    public HudStyleButton(int x, int y) {
        // The label is read from OVERLAY_STYLE when the button is built, so a style changed
        // elsewhere shows only after the next click.
        super(x, y, SIZE, SIZE,
                getStyleLabel(),
                btn -> onClickCycle((HudStyleButton) btn),
                f_252438_);
    }

    private static Component getStyleLabel() {
        OverlayStyle style = ClientConfig.OVERLAY_STYLE.get();
        return switch (style) {
            case STANDARD -> Component.m_237113_("S");
            case MODERN -> Component.m_237113_("M");
            case COMPACT -> Component.m_237113_("C");
            case RPG -> Component.m_237113_("R");
        };
    }

    private static void onClickCycle(HudStyleButton btn) {
        OverlayStyle style = ClientConfig.OVERLAY_STYLE.get();
        // Cycle is STANDARD, MODERN, COMPACT, RPG and back to STANDARD.
        OverlayStyle next = switch (style) {
            case STANDARD -> OverlayStyle.MODERN;
            case MODERN -> OverlayStyle.COMPACT;
            case COMPACT -> OverlayStyle.RPG;
            case RPG -> OverlayStyle.STANDARD;
        };

        ClientConfig.OVERLAY_STYLE.set(next);
        btn.m_93666_(getStyleLabel());
    }
}
