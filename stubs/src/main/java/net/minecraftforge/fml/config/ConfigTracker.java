// Stand-in for Forge's ConfigTracker: every registered ModConfig, by type.
package net.minecraftforge.fml.config;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final Map<ModConfig.Type, Set<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    /**
     * Duplicate file names pass here; Forge's tracker throws on them.
     */
    public void track(ModConfig config) {
        configSets.computeIfAbsent(config.getType(), t -> new LinkedHashSet<>()).add(config);
    }

    public Map<ModConfig.Type, Set<ModConfig>> configSets() {
        return configSets;
    }
}
