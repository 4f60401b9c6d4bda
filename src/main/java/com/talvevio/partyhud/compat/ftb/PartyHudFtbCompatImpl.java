package com.talvevio.partyhud.compat.ftb;

import com.talvevio.partyhud.server.PartyHudServerData;
import com.talvevio.partyhud.server.PartyLeaderSavedData;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Implementation of the FTB Teams compatibility logic.
 *
 * <p>Vanilla parties and FTB party teams are mirrored in both directions;
 * {@link PartyHudFtbSyncGuard} prevents re-entrant loops.
 */
public final class PartyHudFtbCompatImpl {

    private PartyHudFtbCompatImpl() {}

    /**
     * Registers FTB Teams event callbacks.
     */
    public static void init() {
        PartyHudFtbEvents.register();
    }

    // =========================================================================
    // Vanilla → FTB hooks
    // =========================================================================

    /**
     * Called when a vanilla party is first created.
     *
     * @param creator     the player who created the party
     * @param vanillaTeam the newly created vanilla PlayerTeam scoreboard team
     */
    public static void onVanillaPartyCreated(ServerPlayer creator, PlayerTeam vanillaTeam) {
        if (creator == null || vanillaTeam == null) return;
        // Nested calls for a player whose sync is already in flight return here, so the mirror is
        // skipped rather than queued.
        if (!PartyHudFtbSyncGuard.enterVanilla(creator.m_20148_())) return;
        try {
            MinecraftServer server = creator.m_20194_();
            mirrorVanillaPartyToFtb(server, vanillaTeam, creator.m_20148_(),
                    PartyHudServerData.getPartyOf(creator));
        } finally {
            // Released in finally so a thrown mirror never leaves the player marked busy, which
            // would block every later sync for them.
            PartyHudFtbSyncGuard.exitVanilla(creator.m_20148_());
        }
    }

    /**
     * Called when a new member is added to an existing vanilla party.
     *
     * @param leader   the party leader performing the add
     * @param newMember the player joining the party
     */
    public static void onVanillaMemberAdded(ServerPlayer leader, ServerPlayer newMember) {
        if (leader == null || newMember == null) return;
        PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(leader);
        if (vanillaTeam == null) return;
        if (!PartyHudFtbSyncGuard.enterVanilla(leader.m_20148_())) return;
        try {
            UUID leaderId = PartyHudServerData.getLeader(leader.m_20148_(), leader);
            // With no recorded leader, the acting player stands in as leader so the mirror still
            // has an online leader to build on.
            if (leaderId == null) leaderId = leader.m_20148_();
            mirrorVanillaPartyToFtb(leader.m_20194_(), vanillaTeam, leaderId,
                    PartyHudServerData.getPartyOf(leader));
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(leader.m_20148_());
        }
    }

    /**
     * Called when a member is removed or leaves the vanilla party.
     *
     * @param actor     the player performing the removal (or the leaving player itself)
     * @param removedId UUID of the removed/leaving player
     */
    public static void onVanillaMemberRemoved(ServerPlayer actor, UUID removedId) {
        if (actor == null || removedId == null) return;
        if (!PartyHudFtbSyncGuard.enterVanilla(actor.m_20148_())) return;
        try {
            MinecraftServer server = actor.m_20194_();
            if (server == null) return;

            // If the actor still has a vanilla party, re-sync it from vanilla → FTB
            PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(actor);
            // Party state is read after the removal, so a remaining vanilla party is pushed to FTB
            // in its new shape.
            if (vanillaTeam != null) {
                UUID leaderId = PartyHudServerData.getLeader(actor.m_20148_(), actor);
                if (leaderId == null) leaderId = actor.m_20148_();
                mirrorVanillaPartyToFtb(server, vanillaTeam, leaderId,
                        PartyHudServerData.getPartyOf(actor));
            } else {
                // No vanilla party left — the actor left it, so it leaves its FTB party too
                forceLeaveFtbParty(server, removedId);
            }
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(actor.m_20148_());
        }
    }

    /**
     * Called when vanilla party leadership changes.
     *
     * @param actor     the player performing the promotion
     * @param newLeader UUID of the promoted player
     */
    public static void onVanillaLeaderChanged(ServerPlayer actor, UUID newLeader) {
        if (actor == null || newLeader == null) return;
        if (!PartyHudFtbSyncGuard.enterVanilla(actor.m_20148_())) return;
        try {
            PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(actor);
            if (vanillaTeam == null) return;
            // The promoted player is passed as leader even if offline; the mirror then returns at
            // the online-leader check and FTB stays unchanged.
            mirrorVanillaPartyToFtb(actor.m_20194_(), vanillaTeam, newLeader,
                    PartyHudServerData.getPartyOf(actor));
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(actor.m_20148_());
        }
    }

    // =========================================================================
    // Login reconciliation
    // =========================================================================

    /**
     * Ensures FTB and vanilla state agree for a player who logged in.
     *
     * @param player the server player who just logged in
     */
    public static void onPlayerLogin(ServerPlayer player) {
        if (player == null) return;
        reconcilePlayer(player);
    }

    /**
     * Reconciles FTB and vanilla party state for a single player.
     *
     * <p>Rules (applied in this order):
     * <ol>
     *   <li>If only an FTB party exists → create the mirrored vanilla party team.</li>
     *   <li>If only a vanilla party exists → create the mirrored FTB party team.</li>
     *   <li>If both exist → push FTB state to vanilla.</li>
     *   <li>If neither exists → nothing to do.</li>
     * </ol>
     *
     * @param player the player to reconcile
     */
    public static void reconcilePlayer(ServerPlayer player) {
        if (player == null) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        UUID playerId = player.m_20148_();
        Optional<Team> ftbTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(player);
        PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(player);

        // A non-party FTB team counts as no FTB party.
        boolean hasFtbParty   = ftbTeamOpt.isPresent() && ftbTeamOpt.get().isPartyTeam();
        boolean hasVanillaParty = vanillaTeam != null;

        if (hasFtbParty && !hasVanillaParty) {
            // FTB → vanilla: mirror FTB party to vanilla
            Team ftbTeam = ftbTeamOpt.get();
            // The guard is keyed by FTB team UUID, so a reconcile already running for this team
            // makes this call a no-op.
            if (!PartyHudFtbSyncGuard.enterFtb(ftbTeam.getId())) return;
            try {
                mirrorFtbPartyToVanilla(server, ftbTeam, playerId);
            } finally {
                PartyHudFtbSyncGuard.exitFtb(ftbTeam.getId());
            }
        } else if (!hasFtbParty && hasVanillaParty) {
            // Vanilla → FTB: mirror vanilla party to FTB
            if (!PartyHudFtbSyncGuard.enterVanilla(playerId)) return;
            try {
                UUID leaderId = PartyHudServerData.getLeader(playerId, player);
                if (leaderId == null) leaderId = playerId;
                mirrorVanillaPartyToFtb(server, vanillaTeam, leaderId,
                        PartyHudServerData.getPartyOf(player));
            } finally {
                PartyHudFtbSyncGuard.exitVanilla(playerId);
            }
        } else if (hasFtbParty) {
            // Both exist — make the vanilla party match the FTB party
            Team ftbTeam = ftbTeamOpt.get();
            if (!PartyHudFtbSyncGuard.enterFtb(ftbTeam.getId())) return;
            try {
                mirrorFtbPartyToVanilla(server, ftbTeam, playerId);
            } finally {
                PartyHudFtbSyncGuard.exitFtb(ftbTeam.getId());
            }
        }
        // else: neither — nothing to do
    }

    // =========================================================================
    // Vanilla → FTB mirror
    // =========================================================================

    /**
     * Creates or updates the FTB party team to match the given vanilla party.
     *
     * @param server      the server
     * @param vanillaTeam the vanilla PlayerTeam to mirror
     * @param leaderId    UUID of the party leader
     * @param members     UUIDs of all party members
     */
    public static void mirrorVanillaPartyToFtb(MinecraftServer server, PlayerTeam vanillaTeam,
                                                UUID leaderId, Set<UUID> members) {
        // An empty member set means nothing to mirror, so an FTB party is never created without
        // members.
        if (server == null || vanillaTeam == null || leaderId == null || members == null
                || members.isEmpty()) return;

        ServerPlayer leader = server.m_6846_().m_11259_(leaderId);
        // An offline leader, such as a player promoted while offline, leaves FTB untouched.
        if (leader == null) return; // can't create a party without an online leader

        PartyLinkSavedData links = PartyLinkSavedData.get(server.m_129783_());
        // The link is looked up by the vanilla team name and maps it to the FTB team UUID.
        UUID existingFtbId = links.getFtbIdByVanillaTeamName(vanillaTeam.m_5758_());

        // A link to an FTB team that no longer exists counts as no link, so a new party is created
        // and linked below.
        Team ftbTeam = existingFtbId == null ? null
                : FTBTeamsAPI.api().getManager().getTeamByID(existingFtbId).orElse(null);

        // Falls back to the scoreboard team name when the team has no display name.
        String displayName = vanillaTeam.m_83364_() != null
                ? vanillaTeam.m_83364_().getString()
                : vanillaTeam.m_5758_();

        if (ftbTeam == null) {
            // Create new FTB party
            try {
                ftbTeam = FTBTeamsAPI.api().getManager().createPartyTeam(leader, displayName, null, null);
            } catch (CommandSyntaxException e) {
                System.err.println("[PartyHud FTB Compat] Failed to create FTB party: " + e.getMessage());
                // Nothing is linked on failure, so the next mirror tries the creation again.
                return;
            }
            if (ftbTeam == null) return;
            // Linked only after a successful create, so a failed create leaves no link behind.
            links.link(vanillaTeam.m_5758_(), ftbTeam.getId());
        }

        // Sync display name
        syncNameVanillaToFtb(ftbTeam, displayName);

        // Sync members: add missing, remove stale
        syncMembersVanillaToFtb(server, ftbTeam, leaderId, members);
    }

    // =========================================================================
    // FTB → Vanilla mirror
    // =========================================================================

    /**
     * Ensures the vanilla party exists and matches the FTB party state.
     *
     * @param server         the server
     * @param ftbTeam        the FTB party team
     * @param triggerPlayerId the player whose login/event triggered this; must be online
     */
    public static void mirrorFtbPartyToVanilla(MinecraftServer server, Team ftbTeam,
                                                UUID triggerPlayerId) {
        // Non-party FTB teams are never mirrored.
        if (server == null || ftbTeam == null || !ftbTeam.isPartyTeam()) return;

        ServerPlayer trigger = server.m_6846_().m_11259_(triggerPlayerId);
        // The trigger must be online because it is the fallback vanilla leader.
        if (trigger == null) return;

        // Gather FTB member UUIDs — include the owner even if offline
        Set<UUID> ftbMembers = new LinkedHashSet<>(ftbTeam.getMembers());
        // The owner is added even if it is missing from getMembers; the LinkedHashSet drops the
        // duplicate when it is present.
        UUID ownerId = ftbTeam.getOwner();
        if (ownerId != null) ftbMembers.add(ownerId);
        if (ftbMembers.isEmpty()) return;

        // Vanilla party leader: the FTB owner if online, otherwise the trigger player
        ServerPlayer vanillaLeader = ownerId != null ? server.m_6846_().m_11259_(ownerId) : null;
        // With the owner offline, the trigger player leads the vanilla party, but the stored
        // leader below is still the FTB owner.
        if (vanillaLeader == null) vanillaLeader = trigger;

        PartyLinkSavedData links = PartyLinkSavedData.get(server.m_129783_());
        String existingVanillaName = links.getVanillaTeamNameByFtbId(ftbTeam.getId());
        PlayerTeam vanillaTeam = existingVanillaName == null ? null
                : server.m_129896_().m_83489_(existingVanillaName);

        String displayName = ftbTeam.getProperty(TeamProperties.DISPLAY_NAME);
        if (displayName == null || displayName.isBlank()) {
            // A missing or blank FTB name becomes "Party of " plus the vanilla leader's name.
            displayName = "Party of " + vanillaLeader.m_36316_().getName();
        }

        if (vanillaTeam == null) {
            // Create vanilla party via PartyHudServerData so all internal maps are consistent; a
            // leader already in one (its own mirror is creating this FTB party) keeps and links it
            if (PartyHudServerData.getVanillaParty(vanillaLeader) == null) PartyHudServerData.createParty(vanillaLeader, displayName);
            // The new team is re-read from PartyHudServerData, since createParty's result is not
            // used.
            vanillaTeam = PartyHudServerData.getVanillaParty(vanillaLeader);
            if (vanillaTeam == null) return; // creation failed
            // Record the mapping AFTER creation so we have the actual vanilla team name
            links.link(vanillaTeam.m_5758_(), ftbTeam.getId());
        }

        // Sync display name FTB → vanilla
        vanillaTeam.m_83353_(Component.m_237113_(displayName));

        // Sync membership: add FTB members to vanilla party, remove vanilla members not in FTB
        syncMembersFtbToVanilla(server, vanillaTeam, vanillaLeader, ftbMembers);

        // Ensure leader is correct in the leader SavedData
        if (ownerId != null) {
            // Records the FTB owner even when offline, which can differ from vanillaLeader.
            PartyLeaderSavedData.get(server.m_129783_()).setLeader(vanillaTeam.m_5758_(), ownerId);
        }

        // Push HUD state to all members
        syncVanillaHudForMembers(server, vanillaTeam);
    }

    // =========================================================================
    // Member sync helpers
    // =========================================================================

    /** Push vanilla display name change to FTB. */
    private static void syncNameVanillaToFtb(Team ftbTeam, String vanillaName) {
        if (ftbTeam == null || vanillaName == null) return;
        String current = ftbTeam.getProperty(TeamProperties.DISPLAY_NAME);
        // Writes only when the name differs.
        if (!vanillaName.equals(current)) {
            ftbTeam.setProperty(TeamProperties.DISPLAY_NAME, vanillaName);
        }
    }

    /** Reconcile FTB party membership to match vanilla party membership. */
    private static void syncMembersVanillaToFtb(MinecraftServer server, Team ftbTeam,
                                                  UUID leaderId, Set<UUID> vanillaMembers) {
        // Join vanilla members not in FTB
        Set<UUID> ftbMembers = new LinkedHashSet<>(ftbTeam.getMembers());
        UUID ftbOwner = ftbTeam.getOwner();
        // The owner counts as a member, so it is never force-joined.
        if (ftbOwner != null) ftbMembers.add(ftbOwner);

        for (UUID memberId : vanillaMembers) {
            // The leader is never force-joined here; ownership is handled by the transfer at the
            // end.
            if (!ftbMembers.contains(memberId) && !memberId.equals(leaderId)) {
                forceJoinFtbParty(server, ftbTeam, memberId);
            }
        }
        // Leave FTB members not in vanilla (and not the leader)
        for (UUID memberId : Set.copyOf(ftbMembers)) {
            if (!vanillaMembers.contains(memberId) && !memberId.equals(leaderId)) {
                // Leaves whatever FTB team the player is in now, looked up by player UUID.
                forceLeaveFtbParty(server, memberId);
            }
        }

        // Ensure FTB owner matches vanilla leader
        if (!leaderId.equals(ftbTeam.getOwner())) {
            // Runs after the membership changes; a failed transfer is swallowed and leaves the
            // owner as it was.
            transferFtbOwnership(server, ftbTeam, leaderId);
        }
    }

    /** Reconcile vanilla party membership to match FTB party membership. */
    private static void syncMembersFtbToVanilla(MinecraftServer server, PlayerTeam vanillaTeam,
                                                  ServerPlayer vanillaLeader, Set<UUID> ftbMembers) {
        // Only online players resolve, so offline vanilla members are never removed below.
        Set<UUID> vanillaMembers = resolveVanillaMembers(server, vanillaTeam);

        // Join FTB members not in vanilla party
        for (UUID memberId : ftbMembers) {
            if (!vanillaMembers.contains(memberId)) {
                ServerPlayer p = server.m_6846_().m_11259_(memberId);
                // The leader is skipped because createOrAddToParty is called with the leader as
                // the party owner.
                if (p != null && !memberId.equals(vanillaLeader.m_20148_())) {
                    PartyHudServerData.createOrAddToParty(vanillaLeader, p);
                }
            }
        }
        // Remove vanilla members not in FTB
        for (UUID memberId : Set.copyOf(vanillaMembers)) {
            if (!ftbMembers.contains(memberId)) {
                ServerPlayer p = server.m_6846_().m_11259_(memberId);
                if (p != null) PartyHudServerData.removeFromParty(p);
            }
        }
    }

    // =========================================================================
    // FTB internal operations
    // =========================================================================

    /** Add an online player to an FTB party. */
    private static void forceJoinFtbParty(MinecraftServer server, Team party, UUID playerId) {
        if (server == null || party == null || playerId == null) return;
        if (!party.isPartyTeam()) return;
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player == null) return;
        // Only PartyTeam instances can be joined; a join failure leaves membership unchanged and is
        // logged.
        if (party instanceof PartyTeam partyTeam) {
            try {
                partyTeam.join(player);
            } catch (Exception e) {
                System.err.println("[PartyHud FTB Compat] Failed to join FTB party: " + e.getMessage());
            }
        }
    }

    /** Force a player out of their current FTB party. */
    private static void forceLeaveFtbParty(MinecraftServer server, UUID playerId) {
        if (server == null || playerId == null) return;
        FTBTeamsAPI.api().getManager().getTeamForPlayerID(playerId).ifPresent(team -> {
            if (team instanceof PartyTeam partyTeam) {
                try {
                    partyTeam.leave(playerId);
                } catch (Exception ignored) {}
            }
        });
    }

    /** Transfer FTB party ownership to a new leader. */
    private static void transferFtbOwnership(MinecraftServer server, Team party,
                                               UUID newOwnerId) {
        if (server == null || party == null || newOwnerId == null) return;
        if (!(party instanceof PartyTeam partyTeam)) return;
        // The current owner may be offline; the source below then comes from the server instead of
        // that player.
        ServerPlayer currentOwner = server.m_6846_().m_11259_(party.getOwner());
        ServerPlayer newOwner = server.m_6846_().m_11259_(newOwnerId);
        // A transfer needs the new owner online.
        if (newOwner == null) return;
        CommandSourceStack source = currentOwner != null
                ? currentOwner.m_20203_()
                : server.m_129893_().m_81324_().m_81325_(4);
        try {
            partyTeam.transferOwnership(source, newOwner.m_36316_());
        } catch (Exception e) {
            System.err.println("[PartyHud FTB Compat] Failed to transfer FTB ownership: " + e.getMessage());
        }
    }

    // =========================================================================
    // Utility
    // =========================================================================

    private static Set<UUID> resolveVanillaMembers(MinecraftServer server, PlayerTeam team) {
        Set<UUID> result = new LinkedHashSet<>();
        if (server == null || team == null) return result;
        // Members are found by name; names with no online player are dropped, so a fully offline
        // party yields an empty set.
        for (String name : team.m_6809_()) {
            ServerPlayer p = server.m_6846_().m_11255_(name);
            if (p != null) result.add(p.m_20148_());
        }
        return result;
    }

    /** Push vanilla HUD sync packets to all online members of a vanilla party. */
    private static void syncVanillaHudForMembers(MinecraftServer server, PlayerTeam vanillaTeam) {
        if (server == null || vanillaTeam == null) return;
        for (String name : vanillaTeam.m_6809_()) {
            ServerPlayer p = server.m_6846_().m_11255_(name);
            if (p != null) PartyHudServerData.syncPartyStateToPlayer(p);
        }
    }
}
