package com.talvevio.partyhud.compat.ftb;

import com.talvevio.partyhud.server.PartyHudServerData;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredTeamOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Subscription registry for FTB Teams compatibility events.
 *
 * <p>Each event handler reconciles the affected player(s) and the members of the
 * involved party, then pushes HUD sync. Re-entrant loops are broken by
 * {@link PartyHudFtbSyncGuard}.
 */
public final class PartyHudFtbEvents {

    private static boolean registered = false;

    private PartyHudFtbEvents() {}

    /**
     * Registers all FTB Teams event listeners. Repeated calls do nothing.
     */
    public static void register() {
        // Set on the first call so the listeners are subscribed only once.
        if (registered) return;
        registered = true;

        // Player logged in — reconcile their team state
        TeamEvent.PLAYER_LOGGED_IN.register(PartyHudFtbEvents::onPlayerLoggedInAfterTeam);

        // Team created — only care about party teams
        TeamEvent.CREATED.register(PartyHudFtbEvents::onTeamCreated);

        // Player joined a party — mirror to vanilla
        TeamEvent.PLAYER_JOINED_PARTY.register(PartyHudFtbEvents::onPlayerJoinedParty);

        // Player left a party — mirror to vanilla
        TeamEvent.PLAYER_LEFT_PARTY.register(PartyHudFtbEvents::onPlayerLeftParty);

        // Generic player team change
        TeamEvent.PLAYER_CHANGED.register(PartyHudFtbEvents::onPlayerChangedTeam);

        // Ownership transferred — sync new leader from FTB → vanilla
        TeamEvent.OWNERSHIP_TRANSFERRED.register(PartyHudFtbEvents::onOwnershipTransferred);

        // Properties changed (covers display-name rename in FTB)
        TeamEvent.PROPERTIES_CHANGED.register(PartyHudFtbEvents::onPropertiesChanged);

        // Team deleted — re-sync its online members
        TeamEvent.DELETED.register(PartyHudFtbEvents::onTeamDeleted);
    }

    // =========================================================================
    // Event handlers
    // =========================================================================

    /**
     * Login reconcile: ensure the logging-in player's FTB and vanilla state agree,
     * and re-sync the other members of the player's current team.
     */
    private static void onPlayerLoggedInAfterTeam(PlayerLoggedInAfterTeamEvent event) {
        // Every handler checks isEnabled first, so listeners stay registered but do nothing while
        // the compat is disabled.
        if (!PartyHudFtbCompat.isEnabled()) return;
        ServerPlayer player = event.getPlayer();
        if (player == null) return;
        // The player is reconciled before the team, so its own state is settled first.
        reconcileAndSync(player);
        // Also sync the team — the player's team state may have changed
        reconcileAndSyncMembers(player.m_20194_(), event.getTeam());
    }

    /**
     * Team created — mirror new party to vanilla and sync.
     * Non-party teams are ignored.
     */
    private static void onTeamCreated(TeamCreatedEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;
        Team team = event.getTeam();
        if (team == null || !team.isPartyTeam()) return;
        ServerPlayer creator = event.getCreator();
        if (creator == null) return;
        reconcileAndSync(creator);
        reconcileAndSyncMembers(creator.m_20194_(), team);
    }

    /**
     * Player joined a party — mirror new state to vanilla and sync the new and previous teams.
     */
    private static void onPlayerJoinedParty(PlayerJoinedPartyTeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;
        ServerPlayer player = event.getPlayer();
        if (player == null) return;
        reconcileAndSync(player);
        reconcileAndSyncMembers(player.m_20194_(), event.getTeam());
        // Also sync the old team if the player had one before
        reconcileAndSyncMembers(player.m_20194_(), event.getPreviousTeam());
    }

    /**
     * Player left a party — mirror removal to vanilla and sync.
     * {@code getPlayer()} may be null when the player is not online.
     */
    private static void onPlayerLeftParty(PlayerLeftPartyTeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;
        ServerPlayer player = event.getPlayer();
        if (player != null) {
            PartyHudServerData.removeFromParty(player);
            reconcileAndSync(player);
            reconcileAndSyncMembers(player.m_20194_(), event.getTeam());
            // Also sync the player's current team
            reconcileAndSyncMembers(player.m_20194_(), event.getPlayerTeam());
        } else {
            // Player left while offline — still re-sync the party that lost them
            Team party = event.getTeam();
            if (party == null) return;
            // With the leaver offline, only the party's remaining online members are reconciled.
            for (ServerPlayer online : party.getOnlineMembers()) {
                reconcileAndSync(online);
            }
        }
    }

    /**
     * Generic team-change event. Re-syncs the player, their new team and,
     * if present, their previous team.
     */
    private static void onPlayerChangedTeam(PlayerChangedTeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;
        ServerPlayer player = event.getPlayer();
        if (player == null) return;
        reconcileAndSync(player);
        MinecraftServer server = player.m_20194_();
        reconcileAndSyncMembers(server, event.getTeam());
        event.getPreviousTeam().ifPresent(prev ->
            reconcileAndSyncMembers(server, prev));
    }

    /**
     * Ownership transferred within a party — re-sync to ensure new leader is reflected
     * in vanilla SavedData and HUD.
     */
    private static void onOwnershipTransferred(PlayerTransferredTeamOwnershipEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;
        Team team = event.getTeam();
        if (team == null || !team.isPartyTeam()) return;
        ServerPlayer from = event.getFrom();
        ServerPlayer to = event.getTo();
        // The server is taken from whichever of from and to is online, with to preferred.
        MinecraftServer server = from != null ? from.m_20194_() : null;
        if (from != null) reconcileAndSync(from);
        if (to != null) {
            server = to.m_20194_();
            reconcileAndSync(to);
        }
        if (server != null) {
            reconcileAndSyncMembers(server, team);
        } else {
            // With neither player online, the online members are reconciled one by one, since no
            // server reference is available.
            for (ServerPlayer online : team.getOnlineMembers()) {
                reconcileAndSync(online);
            }
        }
    }

    /**
     * Team properties changed (e.g. display name rename).
     * Mirror the change to vanilla by syncing all online members of the party.
     */
    private static void onPropertiesChanged(TeamPropertiesChangedEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;
        Team team = event.getTeam();
        if (team == null || !team.isPartyTeam()) return;
        // Sync all online members so name change reflects in vanilla HUD/scoreboard
        for (ServerPlayer online : team.getOnlineMembers()) {
            reconcileAndSync(online);
        }
    }

    /**
     * Team deleted — re-sync any online members of the deleted party.
     */
    private static void onTeamDeleted(TeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;
        Team team = event.getTeam();
        if (team == null || !team.isPartyTeam()) return;
        for (ServerPlayer online : team.getOnlineMembers()) {
            reconcileAndSync(online);
        }
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    /**
     * Runs reconciliation for a single player, then pushes HUD sync.
     */
    private static void reconcileAndSync(ServerPlayer player) {
        if (!PartyHudFtbCompat.isEnabled() || player == null) return;
        PartyHudFtbCompat.reconcilePlayer(player);
        // The HUD is pushed after reconciling so it shows the reconciled state.
        PartyHudServerData.syncPartyStateToPlayer(player);
    }

    /**
     * Reconciles and syncs all online members (and the owner) of a given FTB team.
     */
    private static void reconcileAndSyncMembers(MinecraftServer server, Team team) {
        if (!PartyHudFtbCompat.isEnabled() || server == null || team == null) return;
        // Collect all member UUIDs + owner
        Set<UUID> ids = new LinkedHashSet<>(team.getMembers());
        UUID owner = team.getOwner();
        // The owner is added in case getMembers leaves it out; offline IDs are skipped below.
        if (owner != null) ids.add(owner);
        for (UUID id : ids) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // A player can be reconciled more than once in a single handler when they sit in
            // several of the teams passed in.
            if (p != null) reconcileAndSync(p);
        }
    }
}
