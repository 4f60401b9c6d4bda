// Stand-in for FTB Teams' TeamProperties: the display name property.
package dev.ftb.mods.ftbteams.api.property;

public class TeamProperties {
    public static final TeamProperty<String> DISPLAY_NAME = new TeamProperty<>("display_name", "");
}
