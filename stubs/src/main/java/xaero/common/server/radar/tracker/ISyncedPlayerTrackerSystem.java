// Stand-in for Xaero's Minimap's tracker system: how well one player sees another on the radar (0 = not at all).
package xaero.common.server.radar.tracker;

import net.minecraft.world.entity.player.Player;

public interface ISyncedPlayerTrackerSystem {
    int getTrackingLevel(Player trackerPlayer, Player trackedPlayer);

    boolean isPartySystem();
}
