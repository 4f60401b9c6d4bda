// Stand-in for Xaero's Minimap's tracker system manager: registered systems by id; a player is tracked at the highest level any system gives.
package xaero.common.server.radar.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class SyncedPlayerTrackerSystemManager {
    private final Map<String, ISyncedPlayerTrackerSystem> systems = new LinkedHashMap<>();

    public void register(String id, ISyncedPlayerTrackerSystem system) {
        if (systems.containsKey(id)) throw new IllegalArgumentException("Tracker system already registered: " + id);
        systems.put(id, system);
    }

    public int getTrackingLevel(Player tracker, Player tracked) {
        int level = 0;
        for (ISyncedPlayerTrackerSystem system : systems.values()) level = Math.max(level, system.getTrackingLevel(tracker, tracked));
        return level;
    }
}
