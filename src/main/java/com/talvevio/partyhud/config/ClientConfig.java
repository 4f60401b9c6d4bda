/*
 * Builds the client-side Forge config spec for the party HUD: overlay position and style, whether
 * names are shown, the health text mode, bar scale and the toggle for markers over distant
 * members. All values sit in the "Party HUD Client" section and are defined once in the static
 * initializer. SPEC and the value fields are set only when the class initializes.
 */
package com.talvevio.partyhud.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ClientConfig {

    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.EnumValue<OverlayPosition> OVERLAY_POSITION;
    public static final ForgeConfigSpec.EnumValue<OverlayStyle> OVERLAY_STYLE;
    public static final ForgeConfigSpec.BooleanValue SHOW_NAMES;
    public static final ForgeConfigSpec.EnumValue<HealthTextMode> HEALTH_TEXT_MODE;
    /** Globalna skala pasków party (30–100 % domyślnego rozmiaru). */
    public static final ForgeConfigSpec.IntValue BAR_SCALE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_TRACKER;

    static {
        BUILDER.push("Party HUD Client");

        OVERLAY_POSITION = BUILDER
                .comment("Position of the party HUD overlay")
                .defineEnum("overlayPosition", OverlayPosition.CENTER_LEFT);

        OVERLAY_STYLE = BUILDER
                .comment("Overlay style: STANDARD, MODERN, COMPACT or RPG")
                .defineEnum("overlayStyle", OverlayStyle.COMPACT);

        SHOW_NAMES = BUILDER
                .comment("Show player names on the party HUD.")
                .define("showNames", true);

        HEALTH_TEXT_MODE = BUILDER
                .comment("Health text mode: NONE, VALUE, PERCENT.")
                .defineEnum("healthTextMode", HealthTextMode.VALUE);

        // The spec limits barScale to 30..100 with a default of 100, so a stored value such as 150
        // fails its range check; 30 means bars at 30 % of the default size.
        BAR_SCALE = BUILDER
                .comment("Global scale for party HUD bars (30-100, as percent of default size).")
                .defineInRange("barScale", 100, 30, 100);

        ENABLE_TRACKER = BUILDER
                .comment("Show tracker markers over distant party members.")
                .define("enableTracker", true);

        // pop closes the section opened by push before build, so the spec is built with the
        // section path balanced.
        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
