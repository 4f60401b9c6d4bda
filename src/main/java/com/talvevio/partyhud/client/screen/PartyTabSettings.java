/*
 * Builds and drives the settings tab of the party HUD screen: a framed panel of labelled rows
 * whose buttons read and write ClientConfig values and save the client config after each change.
 * init creates the buttons, registers them with the parent screen and keeps them in a local list,
 * while a parallel list of refresher callbacks rewrites each button's text from the current config
 * value. render draws only the panel, title and row labels, since the buttons are drawn as screen
 * widgets. The parent forwards mouse events here, and only buttons passing the visibility check
 * get them.
 */
package com.talvevio.partyhud.client.screen;

import com.talvevio.partyhud.config.ClientConfig;
import com.talvevio.partyhud.config.HealthTextMode;
import com.talvevio.partyhud.config.OverlayPosition;
import com.talvevio.partyhud.config.OverlayStyle;
import com.talvevio.partyhud.config.PartyHudConfigIO;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Settings tab for {@link PartyHudPlayersScreen}.
 */
class PartyTabSettings {

    /**
     * Offsets are relative to the parent screen's leftPos/topPos; each control row sits at
     * ROW_START_Y + row * ROW_GAP inside the panel, so the fifth row (row 4) starts 92 pixels
     * below the panel top.
     */
    private static final int PANEL_X = 8;
    private static final int PANEL_Y = 18;
    private static final int PANEL_W = 155;
    private static final int PANEL_H = 140;
    private static final int TITLE_Y = 6;
    private static final int ROW_START_Y = 20;
    private static final int ROW_GAP = 18;
    private static final int LABEL_X = 12;
    private static final int CONTROL_X = 81;
    private static final int CONTROL_W = 72;
    private static final int CONTROL_H = 16;
    private static final int SMALL_BTN_W = 14;
    private static final int SMALL_GAP = 2;
    private static final float BUTTON_TEXT_SCALE = 0.80F;

    private final PartyHudPlayersScreen parent;
    /**
     * Every widget this tab created, used for visibility toggling and for routing mouse events;
     * cleared on each init so a rebuilt screen does not keep stale buttons.
     */
    private final List<Button> buttons = new ArrayList<>();
    /**
     * One callback per displayed value; running them all resyncs button text with ClientConfig
     * without recreating widgets.
     */
    private final List<Runnable> refreshers = new ArrayList<>();

    PartyTabSettings(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    /**
     * Must run after the parent knows its leftPos/topPos, since all button positions are fixed
     * here; moving the screen needs another init.
     */
    public void init(PartyHudPlayersScreen screen) {
        buttons.clear();
        refreshers.clear();

        int left = screen.leftPos() + PANEL_X;
        int top = screen.topPos() + PANEL_Y;
        int row = 0;

        // The order of these calls must match the drawLabel order in render, because both use the
        // same row index to place a control next to its label.
        addEnumCycleButton(left, top, row++,
                () -> ClientConfig.OVERLAY_POSITION.get(),
                value -> {
                    ClientConfig.OVERLAY_POSITION.set(value);
                    PartyHudConfigIO.saveClientConfig();
                },
                OverlayPosition.values());

        addEnumCycleButton(left, top, row++,
                () -> ClientConfig.OVERLAY_STYLE.get(),
                value -> {
                    ClientConfig.OVERLAY_STYLE.set(value);
                    PartyHudConfigIO.saveClientConfig();
                },
                OverlayStyle.values());

        addBooleanToggleButton(left, top, row++,
                () -> ClientConfig.SHOW_NAMES.get(),
                value -> {
                    ClientConfig.SHOW_NAMES.set(value);
                    PartyHudConfigIO.saveClientConfig();
                });

        addEnumCycleButton(left, top, row++,
                () -> ClientConfig.HEALTH_TEXT_MODE.get(),
                value -> {
                    ClientConfig.HEALTH_TEXT_MODE.set(value);
                    PartyHudConfigIO.saveClientConfig();
                },
                HealthTextMode.values());

        // row is not incremented here because the bar scale is the last row; a new row after it
        // would need row++ here.
        addPercentStepButtons(left, top, row,
                () -> ClientConfig.BAR_SCALE.get(),
                value -> {
                    // The setter also clamps to 30..100 and snaps to a multiple of ten, so any
                    // value written through this path ends up as one of 30, 40, ..., 100.
                    int snapped = snapToTen(Mth.m_14045_(value, 30, 100));
                    ClientConfig.BAR_SCALE.set(snapped);
                    PartyHudConfigIO.saveClientConfig();
                },
                30, 100, 10);

        // Buttons are created with empty messages, so their text is only filled once all
        // refreshers exist.
        refreshButtonMessages();
        // Buttons start hidden unless this tab is the current one and no overlay covers the
        // screen.
        syncWidgetVisibility(parent.getCurrentTab() == PartyHudPlayersScreen.Tab.SETTINGS
                && !parent.hasBlockingOverlay());
    }

    /**
     * Only updates button text from the current config; the widgets and their positions stay
     * unchanged.
     */
    public void rebuild() {
        refreshButtonMessages();
    }

    public void onOpened() {
        refreshButtonMessages();
        syncWidgetVisibility(true);
    }

    public void tick() {
    }

    /**
     * Positions come from the parent each frame, matching what init used, so labels stay aligned
     * with the buttons it placed.
     */
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        int left = parent.leftPos() + PANEL_X;
        int top = parent.topPos() + PANEL_Y;
        drawPanel(gfx, left, top, PANEL_W, PANEL_H);
        gfx.m_280653_(parent.getMinecraft().f_91062_,
                Component.m_237115_("partyhud.settings.title"),
                left + (PANEL_W / 2),
                top + TITLE_Y,
                0xFFFFFF);

        int row = 0;
        drawLabel(gfx, left, top, row++, "partyhud.settings.overlay_position");
        drawLabel(gfx, left, top, row++, "partyhud.settings.overlay_style");
        drawLabel(gfx, left, top, row++, "partyhud.settings.show_names");
        drawLabel(gfx, left, top, row++, "partyhud.settings.health_text_mode");
        drawLabel(gfx, left, top, row, "partyhud.settings.bar_scale");
    }

    /**
     * Both widget flags are set together, so a hidden button is neither drawn nor clickable; the
     * second flag also selects the button's fill and text colour in ScaledTextButton.
     */
    public void syncWidgetVisibility(boolean visible) {
        for (Button button : buttons) {
            button.f_93624_ = visible;
            button.f_93623_ = visible;
        }
    }

    /**
     * The first visible button that reports handling the click stops the loop and returns true;
     * otherwise false lets the parent handle the event.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Button b : buttons) {
            if (b.f_93624_ && b.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        for (Button b : buttons) {
            if (b.f_93624_ && b.m_6348_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /**
     * getter and setter wrap one config entry; values gives the cycle order, usually the enum's
     * own values() array.
     */
    private <T extends Enum<T>> void addEnumCycleButton(int left, int top, int row,
                                                         Supplier<T> getter,
                                                         Consumer<T> setter,
                                                         T[] values) {
        int y = top + ROW_START_Y + row * ROW_GAP;
        int x = left + CONTROL_X;
        Button button = new ScaledTextButton(x, y, CONTROL_W, CONTROL_H, Component.m_237119_(), btn -> {
            T current = getter.get();
            // If the current value is not in values, idx stays 0 and the press moves to values[1].
            int idx = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == current) { idx = i; break; }
            }
            // The modulo wraps the last value back to the first, e.g. with three values, index 2
            // goes to (2 + 1) % 3 = 0.
            T next = values[(idx + 1) % values.length];
            setter.accept(next);
            // The label is set straight from next rather than by rereading the config, showing the
            // enum constant's name, not a translated text.
            btn.m_93666_(Component.m_237113_(next.name()));
        }, BUTTON_TEXT_SCALE);
        // The refresher reads the getter, so it shows whatever the config holds after external
        // changes too.
        refreshers.add(() -> button.m_93666_(Component.m_237113_(getter.get().name())));
        parent.addScreenWidget(button);
        buttons.add(button);
    }

    /**
     * Shows translated on/off text; each press writes the inverse of the current config value, not
     * of the displayed text.
     */
    private void addBooleanToggleButton(int left, int top, int row,
                                        Supplier<Boolean> getter,
                                        Consumer<Boolean> setter) {
        int y = top + ROW_START_Y + row * ROW_GAP;
        int x = left + CONTROL_X;
        Button button = new ScaledTextButton(x, y, CONTROL_W, CONTROL_H, Component.m_237119_(), btn -> {
            boolean next = !getter.get();
            setter.accept(next);
            btn.m_93666_(next
                    ? Component.m_237115_("partyhud.settings.on")
                    : Component.m_237115_("partyhud.settings.off"));
        }, BUTTON_TEXT_SCALE);
        refreshers.add(() -> button.m_93666_(getter.get()
                ? Component.m_237115_("partyhud.settings.on")
                : Component.m_237115_("partyhud.settings.off")));
        parent.addScreenWidget(button);
        buttons.add(button);
    }

    /**
     * Lays out a minus button, a non-clickable value display and a plus button in the same total
     * width as the other controls.
     */
    private void addPercentStepButtons(int left, int top, int row,
                                       Supplier<Integer> getter,
                                       Consumer<Integer> setter,
                                       int min, int max, int step) {
        int y = top + ROW_START_Y + row * ROW_GAP;
        int x = left + CONTROL_X;
        // With the current constants this is 72 - 28 - 4 = 40, placing minus at x, the value at x
        // + 16 and plus at x + 58, ending at x + 72.
        int valueW = CONTROL_W - SMALL_BTN_W * 2 - SMALL_GAP * 2;

        Button minus = new ScaledTextButton(x, y, SMALL_BTN_W, CONTROL_H, Component.m_237113_("-"), btn -> {
            int next = Mth.m_14045_(getter.get() - step, min, max);
            setter.accept(next);
            // All refreshers run, not just the value display, because the setter may have stored a
            // snapped value differing from next.
            refreshButtonMessages();
        }, BUTTON_TEXT_SCALE);

        Button valueBtn = new ScaledTextButton(x + SMALL_BTN_W + SMALL_GAP, y, valueW, CONTROL_H, Component.m_237119_(), btn -> {}, BUTTON_TEXT_SCALE);
        // Disabled so it only shows text and takes the darker, inactive look from
        // ScaledTextButton.
        valueBtn.f_93623_ = false;

        Button plus = new ScaledTextButton(x + SMALL_BTN_W + SMALL_GAP + valueW + SMALL_GAP, y, SMALL_BTN_W, CONTROL_H, Component.m_237113_("+"), btn -> {
            int next = Mth.m_14045_(getter.get() + step, min, max);
            setter.accept(next);
            refreshButtonMessages();
        }, BUTTON_TEXT_SCALE);

        // Shows the stored config value with a percent sign, e.g. 70 becomes "70%".
        refreshers.add(() -> valueBtn.m_93666_(Component.m_237113_(getter.get() + "%")));

        parent.addScreenWidget(minus);
        parent.addScreenWidget(valueBtn);
        parent.addScreenWidget(plus);

        buttons.add(minus);
        buttons.add(valueBtn);
        buttons.add(plus);
    }

    /**
     * Rounds to the nearest ten, then clamps: 45 gives 4.5, rounded to 5, so 50; 34 gives 30; 25
     * rounds half up to 30.
     */
    private int snapToTen(int value) {
        return Mth.m_14045_(Math.round(value / 10.0F) * 10, 30, 100);
    }

    private void refreshButtonMessages() {
        for (Runnable refresher : refreshers) {
            refresher.run();
        }
    }

    /**
     * The extra 4 pixels lower the label to roughly the vertical middle of the 16 pixel control on
     * the same row.
     */
    private void drawLabel(GuiGraphics gfx, int left, int top, int row, String key) {
        int y = top + ROW_START_Y + row * ROW_GAP + 4;
        gfx.m_280614_(parent.getMinecraft().f_91062_,
                Component.m_237115_(key),
                left + LABEL_X,
                y,
                0xFFFFFF,
                false);
    }

    /**
     * Fills the panel background first, then draws one-pixel lighter top and left edges and darker
     * right and bottom edges over it, giving a raised frame.
     */
    private void drawPanel(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, 0xFF2B2D30);
        gfx.m_280509_(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);
    }

    /**
     * Button that draws its own bevelled face and scales its label, so long enum names fit the
     * narrow controls.
     */
    private static class ScaledTextButton extends Button {
        private final float textScale;

        protected ScaledTextButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, float textScale) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
            this.textScale = textScale;
        }

        /**
         * Replaces the stock widget rendering entirely; the face is drawn first so the label lands
         * on top.
         */
        @Override
        protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            renderCustomButton(gfx);
            renderScaledLabel(gfx);
        }

        private void renderCustomButton(GuiGraphics gfx) {
            int x = this.m_252754_();
            int y = this.m_252907_();
            int w = this.f_93618_;
            int h = this.f_93619_;

            // The second widget flag picks a lighter or darker fill; hovering brightens either
            // variant.
            int fill = this.f_93623_ ? 0xFFBEBEBE : 0xFF8F8F8F;
            int topLeft = 0xFFFFFFFF;
            int bottomRight = 0xFF555555;
            int innerDark = 0xFF6E6E6E;

            if (this.m_198029_()) {
                fill = this.f_93623_ ? 0xFFD0D0D0 : 0xFF9B9B9B;
            }

            // An outer black rectangle forms the border; later fills nest one and two pixels
            // inward to make the highlight and shadow edges.
            gfx.m_280509_(x, y, x + w, y + h, 0xFF000000);
            gfx.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);

            gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 2, topLeft);
            gfx.m_280509_(x + 1, y + 1, x + 2, y + h - 1, topLeft);
            gfx.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, bottomRight);
            gfx.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, bottomRight);

            gfx.m_280509_(x + 2, y + 2, x + w - 2, y + 3, 0xFFEAEAEA);
            gfx.m_280509_(x + 2, y + 2, x + 3, y + h - 2, 0xFFEAEAEA);
            gfx.m_280509_(x + w - 3, y + 2, x + w - 2, y + h - 2, innerDark);
            gfx.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, innerDark);
        }

        private void renderScaledLabel(GuiGraphics gfx) {
            Minecraft minecraft = Minecraft.m_91087_();
            Font font = minecraft.f_91062_;
            String text = this.m_6035_().getString();
            // Empty messages are skipped, such as buttons not yet filled by a refresher.
            if (text.isEmpty()) return;

            int color = this.f_93623_ ? 0xFFFFFF : 0xFFE0E0E0;
            // Width is measured in unscaled font units, so the 6 pixel padding is divided by the
            // scale: with width 72 and scale 0.8 the limit is 66 / 0.8 = 82.5, truncated to 82.
            int maxTextWidth = Math.max(1, (int) ((this.f_93618_ - 6) / this.textScale));
            String trimmed = font.m_92834_(text, maxTextWidth);

            float textWidth = font.m_92895_(trimmed);
            // Centres the scaled text: its on-screen width is textWidth * textScale, and the
            // leftover width is split evenly on both sides.
            float drawX = this.m_252754_() + (this.f_93618_ - textWidth * this.textScale) / 2.0F;
            // Treats the text as 8 units high; at scale 0.8 that is 6.4, so on a 16 high button
            // the text starts 4.8 pixels down.
            float drawY = this.m_252907_() + (this.f_93619_ - 8.0F * this.textScale) / 2.0F;

            // The pose is saved, moved to the centred point and scaled, so text drawn at 0,0 lands
            // scaled in place, then restored so later drawing is unaffected.
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(drawX, drawY, 0.0F);
            gfx.m_280168_().m_85841_(this.textScale, this.textScale, 1.0F);
            gfx.m_280056_(font, trimmed, 0, 0, color, false);
            gfx.m_280168_().m_85849_();
        }
    }
}
