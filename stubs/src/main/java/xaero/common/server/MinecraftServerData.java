// Stand-in for Xaero's Minimap's per-server data: holds the synced player tracker systems.
package xaero.common.server;

import xaero.common.server.radar.tracker.SyncedPlayerTrackerSystemManager;

public class MinecraftServerData {
    private final SyncedPlayerTrackerSystemManager syncedPlayerTrackerSystemManager = new SyncedPlayerTrackerSystemManager();

    public SyncedPlayerTrackerSystemManager getSyncedPlayerTrackerSystemManager() {
        return syncedPlayerTrackerSystemManager;
    }
}
