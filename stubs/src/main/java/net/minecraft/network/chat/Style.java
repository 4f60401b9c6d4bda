// Stand-in for Minecraft's Style: bold, colour and click action of a chat component.
package net.minecraft.network.chat;

public final class Style {
    public static final Style f_131099_ = new Style(false, null, null);

    private final boolean bold;
    private final Integer color;
    private final ClickEvent clickEvent;

    private Style(boolean bold, Integer color, ClickEvent clickEvent) {
        this.bold = bold;
        this.color = color;
        this.clickEvent = clickEvent;
    }

    /**
     * A null bold throws here when unboxed, whereas Minecraft's Style keeps null to mean unset.
     */
    public Style m_131162_(Boolean bold) {
        return new Style(bold, color, clickEvent);
    }

    public Style m_178520_(int rgb) {
        return new Style(bold, rgb, clickEvent);
    }

    public Style m_131142_(ClickEvent clickEvent) {
        return new Style(bold, color, clickEvent);
    }
}
