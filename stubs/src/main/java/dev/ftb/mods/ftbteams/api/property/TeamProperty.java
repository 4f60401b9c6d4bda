// Stand-in for FTB Teams' TeamProperty: a typed team property key with its default.
package dev.ftb.mods.ftbteams.api.property;

public class TeamProperty<T> {
    private final String id;
    private final T defaultValue;

    public TeamProperty(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
