/*
 * Tells Xaero's synced player tracker how visible one player is to another. The result is 2 when
 * the tracked player is the tracker itself or is in the tracker's PartyHud party on the server,
 * and 0 otherwise. Party membership is read from PartyHudServerData on every call, so visibility
 * follows the current party state.
 */
package com.talvevio.partyhud.compat.xaero;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import xaero.common.server.radar.tracker.ISyncedPlayerTrackerSystem;

/**
 * Integracja Xaero: drużyny PartyHud (party) widzą się nawzajem,
 * reszta nie.
 */
public final class PartyHudSyncedPlayerTrackerSystem implements ISyncedPlayerTrackerSystem {

    @Override
    public int getTrackingLevel(Player trackerPlayer, Player trackedPlayer) {
        // Missing players get level 0 instead of throwing.
        if (trackerPlayer == null || trackedPlayer == null) {
            return 0;
        }

        UUID trackerId = trackerPlayer.m_20148_();
        UUID trackedId = trackedPlayer.m_20148_();

        // Zawsze widzimy samego siebie
        if (trackerId.equals(trackedId)) {
            return 2;
        }

        // Drużyna PartyHud — pełna widoczność
        if (trackerPlayer instanceof ServerPlayer serverTracker) {
            Set<UUID> party = PartyHudServerData.getPartyOf(serverTracker);
            if (party != null && party.contains(trackedId)) {
                return 2;
            }
        }

        return 0;
    }

    @Override
    public boolean isPartySystem() {
        return true;
    }
}
