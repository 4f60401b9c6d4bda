/*
 * Keeps parties on the server as scoreboard teams and pushes every change to the members' clients.
 * Each player action (create, invite, accept, decline, delegate, kick, leave) checks the caller's
 * team and the leader record, changes the scoreboard and PartyLeaderSavedData, and resends
 * SyncPartyStateS2CPacket to the online members. It then tells the FTB compat when that is enabled
 * and sweeps away prefixed teams that have no resolvable members. A team stores its members as
 * scoreboard names, so each read turns names into UUIDs through the online list, a GameProfile
 * lookup and PartyMemberRegistrySavedData. Names learned along the way are recorded in that
 * registry.
 */
package com.talvevio.partyhud.server;

import com.talvevio.partyhud.compat.ftb.PartyHudFtbCompat;
import com.talvevio.partyhud.compat.hardcorerevival.server.PartyHudHardcoreRevivalCompat;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;
import com.talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;
import com.talvevio.partyhud.network.packets.SyncHardcoreRevivalStatusS2CPacket;
import com.talvevio.partyhud.network.packets.SyncPartyStateS2CPacket;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.network.PacketDistributor;

/**
 * Party state lives on scoreboard teams named TEAM_PREFIX plus the creator's UUID (and a number
 * while an earlier party of the creator's still has players). Leaders are kept in
 * PartyLeaderSavedData, keyed by team name. Pending invites exist only in the static map below,
 * never in saved data.
 */
public class PartyHudServerData {

    /**
     * Marks teams this class owns. cleanupOrphanVanillaParties skips any team whose name lacks
     * this prefix, so other scoreboard teams are never swept.
     */
    private static final String TEAM_PREFIX = "partyhud_";
    /**
     * Counted in Java chars after trimming. A 40-char name keeps its first 32.
     */
    private static final int MAX_PARTY_NAME_LENGTH = 32;

    /**
     * Keyed by the invited player, valued by the inviter, so an invited player holds at most one
     * invite while one inviter may have many. The map has no expiry; entries leave only through
     * consumeInvite, the two cancel methods and declineInvite.
     */
    private static final Map<UUID, UUID> PENDING_INVITES = new HashMap<>();

    /**
     * Null ids are ignored. A second call for the same invited player replaces the earlier
     * inviter; sendInvite checks for a pending entry first, so through that path nothing is
     * overwritten.
     */
    public static void addInvite(UUID inviterId, UUID invitedId) {
        if (inviterId == null || invitedId == null) {
            return;
        }

        PENDING_INVITES.put(invitedId, inviterId);
    }

    /**
     * The entry is removed only when the stored inviter equals the expected one. A mismatch or a
     * null expectedInviterId returns null and leaves the invite pending.
     */
    public static UUID consumeInvite(UUID invitedId, UUID expectedInviterId) {
        UUID stored = PENDING_INVITES.get(invitedId);
        if (stored == null || !stored.equals(expectedInviterId)) {
            return null;
        }

        PENDING_INVITES.remove(invitedId);
        return stored;
    }

    /**
     * Scans the whole map, since inviters are values rather than keys.
     */
    public static void cancelInvitesFrom(UUID inviterId) {
        if (inviterId == null) {
            return;
        }

        PENDING_INVITES.entrySet().removeIf(e -> e.getValue().equals(inviterId));
    }

    public static void cancelInvitesTo(UUID invitedId) {
        if (invitedId == null) {
            return;
        }

        PENDING_INVITES.remove(invitedId);
    }

    /**
     * The team is read from the online player object, so an offline player yields null even when
     * still on a team. The result is whatever leader is recorded for that team name, which may be
     * null.
     */
    public static UUID getLeader(UUID playerId, ServerPlayer anyPlayerOnServer) {
        if (playerId == null || anyPlayerOnServer == null || anyPlayerOnServer.m_20194_() == null) {
            return null;
        }

        ServerPlayer targetPlayer = anyPlayerOnServer.m_20194_()
                .m_6846_()
                .m_11259_(playerId);

        if (targetPlayer == null) {
            return null;
        }

        PlayerTeam team = getVanillaParty(targetPlayer);
        if (team == null) {
            return null;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(anyPlayerOnServer.m_284548_());
        return leaders.getLeader(team.m_5758_());
    }

    /**
     * False for a null player, a player without a team, or a team whose recorded leader is someone
     * else.
     */
    public static boolean isLeader(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        PlayerTeam team = getVanillaParty(player);
        if (team == null) {
            return false;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(player.m_284548_());
        return leaders.isLeader(team.m_5758_(), player.m_20148_());
    }

    /**
     * Members come back in team entry order. Entries that resolve to no UUID are dropped, and
     * offline members are included when the profile lookup or registry knows them.
     */
    public static Set<UUID> getPartyOf(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) {
            return Collections.emptySet();
        }

        PlayerTeam team = getVanillaParty(player);
        if (team == null) {
            return Collections.emptySet();
        }

        Set<UUID> members = resolveAllMemberUuids(team, player.m_20194_());
        return members.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(members);
    }

    /**
     * getVanillaParty applies no prefix check, so a player on any scoreboard team counts as
     * already in a party and is refused here.
     */
    public static boolean createParty(ServerPlayer creator, String partyDisplayName) {
        if (creator == null) {
            return false;
        }

        MinecraftServer server = creator.m_20194_();
        if (server == null) {
            return false;
        }

        if (getVanillaParty(creator) != null) {
            creator.m_213846_(Component.m_237115_("partyhud.chat.already_in_party"));
            // Resends the real state so the client's view matches the server after the refusal.
            syncPartyStateToPlayer(creator);
            return false;
        }

        // Records the creator's name first so later name-to-UUID lookups can fall back to the
        // registry.
        rememberPlayer(creator);

        ServerScoreboard scoreboard = server.m_129896_();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(creator.m_284548_());

        String visibleName = sanitizePartyName(partyDisplayName, creator);
        // The team name comes from the creator's UUID. A leftover team with that name and no
        // players is replaced, together with its leader record.
        PlayerTeam team = createVanillaParty(scoreboard, creator, visibleName);

        // createVanillaParty has already deleted the leader record of any empty team it replaced,
        // so this sets the only record for the new name.
        leaders.setLeader(team.m_5758_(), creator.m_20148_());

        syncPartyToMembers(team, server);

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaPartyCreated(creator, team);
        }

        // The new team holds the creator, so it survives the sweep; only other empty prefixed
        // teams go.
        cleanupOrphanVanillaParties(server);
        return true;
    }

    /**
     * The self-invite check runs before any party is made, so inviting yourself creates nothing.
     * An inviter without a team gets a default-named party first, which makes them its leader
     * before the leader check.
     */
    public static boolean sendInvite(ServerPlayer inviter, ServerPlayer invited) {
        if (inviter == null || invited == null) {
            return false;
        }

        if (inviter.m_20194_() == null || invited.m_20194_() == null) {
            return false;
        }

        rememberPlayer(inviter);
        rememberPlayer(invited);

        if (inviter.m_20148_().equals(invited.m_20148_())) {
            inviter.m_213846_(Component.m_237115_("partyhud.chat.cannot_invite_self"));
            return false;
        }

        PlayerTeam inviterTeam = getVanillaParty(inviter);

        if (inviterTeam == null) {
            String fallbackPartyName = defaultPartyName(inviter);
            if (!createParty(inviter, fallbackPartyName)) {
                return false;
            }

            // createParty reports only success, so the team is read back from the player.
            inviterTeam = getVanillaParty(inviter);
            if (inviterTeam == null) {
                return false;
            }
        }

        if (!isLeader(inviter)) {
            inviter.m_213846_(Component.m_237115_("partyhud.chat.not_leader"));
            return false;
        }

        if (getVanillaParty(invited) != null) {
            inviter.m_213846_(Component.m_237115_("partyhud.chat.target_in_party"));
            return false;
        }

        // An invited player with a pending invite from anyone is refused here rather than having
        // the invite replaced.
        if (PENDING_INVITES.containsKey(invited.m_20148_())) {
            inviter.m_213846_(Component.m_237115_("partyhud.chat.invite_already_pending"));
            return false;
        }

        addInvite(inviter.m_20148_(), invited.m_20148_());

        // The client receives the inviter's UUID; acceptInvite and declineInvite expect that UUID
        // back, and consumeInvite compares against it.
        PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> invited),
                new PartyInviteNotificationS2CPacket(
                        inviter.m_20148_(),
                        inviter.m_36316_().getName()
                ));

        inviter.m_213846_(Component.m_237110_("partyhud.chat.invite_sent", invited.m_7755_()));
        return true;
    }

    /**
     * Adds a member without looking at pending invites; acceptInvite consumes the invite before
     * calling this. A leader without a team gets a default-named party here. That party stays with
     * the leader alone if the new member then turns out to be on a team.
     */
    public static void createOrAddToParty(ServerPlayer leader, ServerPlayer newMember) {
        if (leader == null || newMember == null) {
            return;
        }

        rememberPlayer(leader);
        rememberPlayer(newMember);

        MinecraftServer server = leader.m_20194_();
        if (server == null) {
            return;
        }

        ServerScoreboard scoreboard = server.m_129896_();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(leader.m_284548_());

        PlayerTeam leaderTeam = getVanillaParty(leader);
        PlayerTeam memberTeam = getVanillaParty(newMember);

        if (leaderTeam == null) {
            leaderTeam = createVanillaParty(scoreboard, leader, defaultPartyName(leader));
            leaders.setLeader(leaderTeam.m_5758_(), leader.m_20148_());
        }

        // Uses the stored leader record, so a member who is not recorded as leader cannot add
        // players.
        if (!leaders.isLeader(leaderTeam.m_5758_(), leader.m_20148_())) {
            leader.m_213846_(Component.m_237115_("partyhud.chat.not_leader"));
            return;
        }

        if (memberTeam != null) {
            leader.m_213846_(Component.m_237115_("partyhud.chat.target_in_party"));
            return;
        }

        // Membership is held by the player's scoreboard name.
        scoreboard.m_6546_(newMember.m_6302_(), leaderTeam);

        // Clears any other invite to the new member; invites the new member had sent stay pending.
        cancelInvitesTo(newMember.m_20148_());
        syncPartyToMembers(leaderTeam, server);
        // The new member also gets its own full state, including the revival status of each other
        // member.
        syncPartyStateToPlayer(newMember);

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberAdded(leader, newMember);
        }

        cleanupOrphanVanillaParties(server);
    }

    /**
     * Order matters: a player already on a team just drops the invite. The invite is then
     * consumed, and only after that is the inviter checked for being online and still on a team.
     * So an offline inviter still costs the invitee the invite.
     */
    public static void acceptInvite(ServerPlayer invited, UUID inviterId) {
        if (invited == null) {
            return;
        }

        rememberPlayer(invited);

        if (getVanillaParty(invited) != null) {
            cancelInvitesTo(invited.m_20148_());
            invited.m_213846_(Component.m_237115_("partyhud.chat.already_in_party"));
            syncPartyStateToPlayer(invited);
            return;
        }

        UUID storedInviter = consumeInvite(invited.m_20148_(), inviterId);
        if (storedInviter == null) {
            invited.m_213846_(Component.m_237115_("partyhud.chat.invite_expired"));
            return;
        }

        MinecraftServer server = invited.m_20194_();
        if (server == null) {
            return;
        }

        ServerPlayer inviter = server.m_6846_().m_11259_(storedInviter);
        if (inviter == null) {
            invited.m_213846_(Component.m_237115_("partyhud.chat.inviter_offline"));
            return;
        }

        // Without this check, createOrAddToParty would make the inviter a new party instead of
        // joining the old one.
        if (getVanillaParty(inviter) == null) {
            invited.m_213846_(Component.m_237115_("partyhud.chat.invite_expired"));
            return;
        }

        createOrAddToParty(inviter, invited);
        // Refused inside (the inviter no longer leads): the inviter is told why, and no one is told
        // of a join.
        if (getVanillaParty(invited) == null) return;

        inviter.m_213846_(Component.m_237110_("partyhud.chat.invite_accepted", invited.m_7755_()));
        invited.m_213846_(Component.m_237110_("partyhud.chat.joined_party", inviter.m_7755_()));
    }

    /**
     * Removes the invite only when the stored inviter matches. The two messages are sent whether
     * or not a matching invite was stored, and the inviter only when online.
     */
    public static void declineInvite(ServerPlayer invited, UUID inviterId) {
        if (invited == null) {
            return;
        }

        UUID stored = PENDING_INVITES.get(invited.m_20148_());
        if (stored != null && stored.equals(inviterId)) {
            PENDING_INVITES.remove(invited.m_20148_());
        }

        MinecraftServer server = invited.m_20194_();
        if (server == null) {
            return;
        }

        ServerPlayer inviter = server.m_6846_().m_11259_(inviterId);
        if (inviter != null) {
            inviter.m_213846_(Component.m_237110_("partyhud.chat.invite_declined", invited.m_7755_()));
        }

        invited.m_213846_(Component.m_237115_("partyhud.chat.you_declined"));
    }

    /**
     * Only the recorded leader may delegate, and only to a UUID in the resolved member set. That
     * set can hold offline members, so leadership can pass to someone offline. A null id is never
     * in the set and is refused.
     */
    public static boolean delegateLeader(ServerPlayer actor, UUID newLeaderId) {
        if (actor == null) {
            return false;
        }

        PlayerTeam team = getVanillaParty(actor);
        if (team == null) {
            actor.m_213846_(Component.m_237115_("partyhud.chat.no_party"));
            return false;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(actor.m_284548_());
        String teamName = team.m_5758_();

        UUID currentLeaderId = leaders.getLeader(teamName);
        if (currentLeaderId == null || !currentLeaderId.equals(actor.m_20148_())) {
            actor.m_213846_(Component.m_237115_("partyhud.chat.not_leader"));
            return false;
        }

        Set<UUID> members = getPartyOf(actor);
        if (!members.contains(newLeaderId)) {
            actor.m_213846_(Component.m_237115_("partyhud.chat.invalid_delegate"));
            return false;
        }

        leaders.setLeader(teamName, newLeaderId);

        syncPartyToMembers(team, actor.m_20194_());

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaLeaderChanged(actor, newLeaderId);
        }

        // Falls back to the literal "Unknown" when neither the online list, the registry nor the
        // profile lookup knows the name.
        String newLeaderName = resolveNameByUuid(actor.m_20194_(), newLeaderId);
        actor.m_213846_(Component.m_237110_("partyhud.chat.delegated_leader",
                Component.m_237113_(newLeaderName != null ? newLeaderName : "Unknown")));

        cleanupOrphanVanillaParties(actor.m_20194_());
        return true;
    }

    /**
     * Both players must be online objects on the very same team instance (compared by reference).
     * The checks run in order: same team, leader, then not self.
     */
    public static boolean kickMember(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) {
            return false;
        }

        rememberPlayer(actor);
        rememberPlayer(target);

        PlayerTeam actorTeam = getVanillaParty(actor);
        PlayerTeam targetTeam = getVanillaParty(target);

        if (actorTeam == null || targetTeam == null || actorTeam != targetTeam) {
            actor.m_213846_(Component.m_237115_("partyhud.chat.not_in_same_party"));
            return false;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(actor.m_284548_());
        if (!leaders.isLeader(actorTeam.m_5758_(), actor.m_20148_())) {
            actor.m_213846_(Component.m_237115_("partyhud.chat.not_leader"));
            return false;
        }

        if (actor.m_20148_().equals(target.m_20148_())) {
            actor.m_213846_(Component.m_237115_("partyhud.chat.cannot_kick_self"));
            return false;
        }

        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return false;
        }

        ServerScoreboard scoreboard = server.m_129896_();
        // Removal is by scoreboard name, from the actor's team.
        scoreboard.m_6519_(target.m_6302_(), actorTeam);

        // Both directions are cancelled: invites to the kicked player and invites that player had
        // sent.
        cancelInvitesTo(target.m_20148_());
        cancelInvitesFrom(target.m_20148_());

        // Runs after the scoreboard removal, so the favourites purge and the sync both see the
        // team without the target.
        purgeMemberFromEveryoneFavorites(server, actorTeam, target.m_20148_());
        syncPartyToMembers(actorTeam, server);

        clearPartyState(target);

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberRemoved(actor, target.m_20148_());
        }

        // The leader remains, so this team is never empty here; the sweep only affects other
        // teams.
        cleanupOrphanVanillaParties(server);

        actor.m_213846_(Component.m_237110_("partyhud.chat.kicked_player", target.m_7755_()));
        target.m_213846_(Component.m_237110_("partyhud.chat.you_were_kicked", actor.m_7755_()));
        return true;
    }

    /**
     * A leaving leader hands over before removal (see below). After removal the team is deleted
     * with its leader record if no entry resolves to a UUID; otherwise the rest are resynced.
     * Either way the leaver's client is emptied and the FTB compat hears of the removal.
     */
    public static void removeFromParty(ServerPlayer member) {
        if (member == null) {
            return;
        }

        rememberPlayer(member);

        PlayerTeam team = getVanillaParty(member);
        if (team == null) {
            return;
        }

        MinecraftServer server = member.m_20194_();
        if (server == null) {
            return;
        }

        ServerScoreboard scoreboard = server.m_129896_();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(member.m_284548_());
        String teamName = team.m_5758_();
        boolean wasLeader = leaders.isLeader(teamName, member.m_20148_());

        if (wasLeader) {
            // Chosen and reported while the leaver is still on the team, so the FTB compat finds its
            // party. The new leader is the first other entry in team order that resolves to a UUID;
            // with none left no leader change is reported.
            UUID nextLeaderId = resolveAllMemberUuids(team, server).stream()
                    .filter(id -> !id.equals(member.m_20148_())).findFirst().orElse(null);
            if (nextLeaderId != null) {
                leaders.setLeader(teamName, nextLeaderId);

                if (PartyHudFtbCompat.isEnabled()) {
                    PartyHudFtbCompat.onVanillaLeaderChanged(member, nextLeaderId);
                }
            }
        }

        // Removal happens only after the handover, so the leaver is still found on the team while
        // the new leader is reported.
        scoreboard.m_6519_(member.m_6302_(), team);

        cancelInvitesTo(member.m_20148_());
        cancelInvitesFrom(member.m_20148_());

        purgeMemberFromEveryoneFavorites(server, team, member.m_20148_());

        Set<UUID> remainingMembers = resolveAllMemberUuids(team, server);

        // Entries that resolve to no UUID count as absent here, so a team holding only unknown
        // names is deleted too.
        if (remainingMembers.isEmpty()) {
            leaders.removeTeam(teamName);
            scoreboard.m_83475_(team);
            clearPartyState(member);

            if (PartyHudFtbCompat.isEnabled()) {
                PartyHudFtbCompat.onVanillaMemberRemoved(member, member.m_20148_());
            }

            cleanupOrphanVanillaParties(server);
            return;
        }

        syncPartyToMembers(team, server);
        clearPartyState(member);

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberRemoved(member, member.m_20148_());
        }

        cleanupOrphanVanillaParties(server);
    }

    /**
     * Sends the member list in team entry order, with each UUID mapped to its scoreboard entry
     * name. A team with no resolvable members is reported as no party.
     */
    public static void syncPartyStateToPlayer(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) {
            return;
        }

        rememberPlayer(player);

        PlayerTeam team = getVanillaParty(player);
        if (team == null) {
            clearPartyState(player);
            return;
        }

        Set<UUID> partyMembers = resolveAllMemberUuids(team, player.m_20194_());
        if (partyMembers.isEmpty()) {
            clearPartyState(player);
            return;
        }

        List<UUID> list = new ArrayList<>(partyMembers);
        Map<UUID, String> names = resolveAllMemberNames(team, player.m_20194_());

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(player.m_284548_());
        UUID leaderId = leaders.getLeader(team.m_5758_());

        UUID partyId = uuidFromTeam(team);
        String partyDisplayName = getPartyDisplayName(team);

        PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncPartyStateS2CPacket(partyId, leaderId, list, names, partyDisplayName));

        // Follows the party packet with one revival status per other member.
        syncHardcoreRevivalStatesToViewer(player, partyMembers);
    }

    /**
     * The packet is built once and sent only to members found online by name. Offline members
     * receive nothing from this call.
     */
    public static void syncPartyToMembers(PlayerTeam team, MinecraftServer server) {
        if (team == null || server == null) {
            return;
        }

        Set<UUID> allMembers = resolveAllMemberUuids(team, server);
        if (allMembers.isEmpty()) {
            return;
        }

        Map<UUID, String> names = resolveAllMemberNames(team, server);
        List<UUID> list = new ArrayList<>(allMembers);
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(server.m_129783_());
        UUID leaderId = leaders.getLeader(team.m_5758_());
        UUID partyId = uuidFromTeam(team);
        String partyDisplayName = getPartyDisplayName(team);

        Set<UUID> onlineMemberIds = resolveOnlineMemberUuids(team, server);

        for (UUID onlineMemberId : onlineMemberIds) {
            ServerPlayer sp = server.m_6846_().m_11259_(onlineMemberId);
            if (sp != null) {
                PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new SyncPartyStateS2CPacket(partyId, leaderId, list, names, partyDisplayName));
                syncHardcoreRevivalStatesToViewer(sp, allMembers);
            }
        }
    }

    /**
     * Sends revival statuses to each player returned by the server's player list who has a party,
     * covering every other member of that party.
     */
    public static void syncHardcoreRevivalStates(MinecraftServer server) {
        if (server == null) {
            return;
        }

        for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
            Set<UUID> partyMembers = getPartyOf(viewer);
            if (partyMembers.isEmpty()) {
                continue;
            }

            syncHardcoreRevivalStatesToViewer(viewer, partyMembers);
        }
    }

    /**
     * Returns the player's team whatever its name; callers treat any team as a party.
     */
    public static PlayerTeam getVanillaParty(ServerPlayer player) {
        if (player == null || player.m_5647_() == null) {
            return null;
        }

        return player.m_5647_();
    }

    /**
     * An empty party packet (null ids, empty list and map, empty name) plus an empty favourites
     * list leave the client with no party data.
     */
    public static void clearPartyState(ServerPlayer player) {
        if (player == null) {
            return;
        }

        PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncPartyStateS2CPacket(null, null, List.of(), Map.of(), ""));

        PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncFavoritesS2CPacket(List.of()));
    }

    /**
     * Stores the UUID with the current profile name so the player stays resolvable by name after
     * going offline.
     */
    public static void rememberPlayer(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) {
            return;
        }

        PartyMemberRegistrySavedData.get(player.m_284548_())
                .remember(player.m_20148_(), player.m_36316_().getName());
    }

    /**
     * Teams are collected first and removed after the loop, so the scoreboard's team collection is
     * not changed while it is being iterated.
     */
    public static void cleanupOrphanVanillaParties(MinecraftServer server) {
        if (server == null) {
            return;
        }

        ServerScoreboard scoreboard = server.m_129896_();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(server.m_129783_());

        List<PlayerTeam> toRemove = new ArrayList<>();

        for (PlayerTeam team : scoreboard.m_83491_()) {
            if (team == null) {
                continue;
            }

            String name = team.m_5758_();
            if (name == null || !name.startsWith(TEAM_PREFIX)) {
                continue;
            }

            Set<UUID> members = resolveAllMemberUuids(team, server);
            if (members.isEmpty()) {
                toRemove.add(team);
            }
        }

        for (PlayerTeam team : toRemove) {
            leaders.removeTeam(team.m_5758_());
            scoreboard.m_83475_(team);
        }
    }

    /**
     * The removed member's id is purged from each remaining member's favourites. Only remaining
     * members who are online get their new list sent.
     */
    private static void purgeMemberFromEveryoneFavorites(MinecraftServer server, PlayerTeam team, UUID removedMemberId) {
        if (server == null || team == null || removedMemberId == null) {
            return;
        }

        PartyFavoritesSavedData favData = PartyFavoritesSavedData.get(server.m_129783_());
        // The set is mutable and resolved after the scoreboard removal; the remove covers callers
        // that purge before removing.
        Set<UUID> currentMembers = resolveAllMemberUuids(team, server);
        currentMembers.remove(removedMemberId);
        // The removed member's own favourites go as well, as clearPartyState empties its client's.
        favData.clearFavorites(removedMemberId);

        for (UUID ownerId : currentMembers) {
            favData.purgeFavoriteFromParty(ownerId, removedMemberId);
            syncFavoritesToPlayer(server, ownerId);
        }

        favData.m_77762_();
    }

    private static void syncFavoritesToPlayer(MinecraftServer server, UUID ownerId) {
        if (server == null || ownerId == null) {
            return;
        }

        ServerPlayer player = server.m_6846_().m_11259_(ownerId);
        if (player == null) {
            return;
        }

        PartyFavoritesSavedData favData = PartyFavoritesSavedData.get(player.m_284548_());
        List<UUID> favList = new ArrayList<>(favData.getFavorites(player.m_20148_()));

        PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncFavoritesS2CPacket(favList));
    }

    /**
     * One packet per member other than the viewer. ticksLeft is 0 both for offline members and for
     * members not needing help, and is taken from the revival compat otherwise.
     */
    private static void syncHardcoreRevivalStatesToViewer(ServerPlayer viewer, Set<UUID> partyMembers) {
        if (viewer == null || partyMembers == null || partyMembers.isEmpty()) {
            return;
        }

        MinecraftServer server = viewer.m_20194_();
        if (server == null) {
            return;
        }

        for (UUID memberId : partyMembers) {
            if (memberId == null || memberId.equals(viewer.m_20148_())) {
                continue;
            }

            ServerPlayer targetPlayer = server.m_6846_().m_11259_(memberId);

            int ticksLeft = 0;
            if (targetPlayer != null && PartyHudHardcoreRevivalCompat.needsHelp(targetPlayer)) {
                ticksLeft = PartyHudHardcoreRevivalCompat.ticksLeft(targetPlayer);
            }

            PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new SyncHardcoreRevivalStatusS2CPacket(memberId, ticksLeft));
        }
    }

    /**
     * Team names are tried in order. Take creator U, whose base team "partyhud_U" still has
     * players: "partyhud_U_2" is tried, then "_3", until a name is free or its team is empty. An
     * empty leftover is deleted with its leader record and recreated.
     */
    private static PlayerTeam createVanillaParty(ServerScoreboard scoreboard, ServerPlayer leader, String partyDisplayName) {
        String teamName = buildTeamName(leader.m_20148_());
        PlayerTeam existing = scoreboard.m_83489_(teamName);
        // A team of that name that still has players is a party the leader left; it stays, and a
        // numbered name is taken instead.
        for (int i = 2; existing != null && !existing.m_6809_().isEmpty(); i++) {
            teamName = buildTeamName(leader.m_20148_()) + "_" + i;
            existing = scoreboard.m_83489_(teamName);
        }

        if (existing != null) {
            PartyLeaderSavedData.get(leader.m_284548_()).removeTeam(existing.m_5758_());
            scoreboard.m_83475_(existing);
        }

        PlayerTeam team = scoreboard.m_83492_(teamName);
        // Sanitising an already sanitised name returns it unchanged, since it is already trimmed,
        // non-empty and within 32 chars.
        team.m_83353_(Component.m_237113_(sanitizePartyName(partyDisplayName, leader)));
        scoreboard.m_6546_(leader.m_6302_(), team);
        return team;
    }

    /**
     * An empty string stands for a missing display name, matching what clearPartyState sends.
     */
    private static String getPartyDisplayName(PlayerTeam team) {
        if (team == null || team.m_83364_() == null) {
            return "";
        }

        String value = team.m_83364_().getString();
        return value == null ? "" : value;
    }

    /**
     * Null or blank input gives the default name, which is returned without truncation. Otherwise,
     * for example, "  My Group  " becomes "My Group", and longer names are cut to 32 chars.
     */
    private static String sanitizePartyName(String rawName, ServerPlayer creator) {
        if (rawName == null) {
            return defaultPartyName(creator);
        }

        String cleaned = rawName.trim();
        if (cleaned.isEmpty()) {
            return defaultPartyName(creator);
        }

        if (cleaned.length() > MAX_PARTY_NAME_LENGTH) {
            cleaned = cleaned.substring(0, MAX_PARTY_NAME_LENGTH);
        }

        return cleaned;
    }

    private static String defaultPartyName(ServerPlayer creator) {
        return "Party of " + creator.m_36316_().getName();
    }

    /**
     * The LinkedHashSet keeps team entry order and counts two entries that resolve to the same
     * UUID once. The returned set is mutable, which purgeMemberFromEveryoneFavorites relies on.
     */
    private static Set<UUID> resolveAllMemberUuids(PlayerTeam team, MinecraftServer server) {
        LinkedHashSet<UUID> result = new LinkedHashSet<>();

        if (team == null || server == null) {
            return result;
        }

        for (String playerName : team.m_6809_()) {
            UUID resolved = resolveUuidByScoreboardName(server, playerName);
            if (resolved != null) {
                result.add(resolved);
            }
        }

        return result;
    }

    /**
     * Values are the scoreboard entry names, not profile names. If two entries resolve to one
     * UUID, the later name replaces the value while the key keeps its first position.
     */
    private static Map<UUID, String> resolveAllMemberNames(PlayerTeam team, MinecraftServer server) {
        LinkedHashMap<UUID, String> result = new LinkedHashMap<>();

        if (team == null || server == null) {
            return result;
        }

        for (String playerName : team.m_6809_()) {
            UUID uuid = resolveUuidByScoreboardName(server, playerName);
            if (uuid != null) {
                result.put(uuid, playerName);
            }
        }

        return result;
    }

    /**
     * Lookup order is the online player by name, then a GameProfile lookup by name, then the
     * registry. The first two refresh the registry, so the registry serves as the last fallback
     * for players no longer found elsewhere.
     */
    private static UUID resolveUuidByScoreboardName(MinecraftServer server, String name) {
        if (server == null || name == null || name.isBlank()) {
            return null;
        }

        ServerPlayer online = server.m_6846_().m_11255_(name);
        if (online != null) {
            rememberPlayer(online);
            return online.m_20148_();
        }

        Optional<GameProfile> cached = server.m_129927_().m_10996_(name);
        if (cached.isPresent() && cached.get().getId() != null) {
            PartyMemberRegistrySavedData.get(server.m_129783_())
                    .remember(cached.get().getId(), name);
            return cached.get().getId();
        }

        return PartyMemberRegistrySavedData.get(server.m_129783_()).getUuid(name);
    }

    /**
     * Here the registry is consulted before the GameProfile lookup by UUID, the reverse of
     * resolveUuidByScoreboardName. Null means no source had a non-blank name.
     */
    private static String resolveNameByUuid(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return null;
        }

        ServerPlayer online = server.m_6846_().m_11259_(uuid);
        if (online != null) {
            rememberPlayer(online);
            return online.m_36316_().getName();
        }

        PartyMemberRegistrySavedData registry = PartyMemberRegistrySavedData.get(server.m_129783_());
        String cachedName = registry.getName(uuid);
        if (cachedName != null && !cachedName.isBlank()) {
            return cachedName;
        }

        Optional<GameProfile> cached = server.m_129927_().m_11002_(uuid);
        if (cached.isPresent() && cached.get().getName() != null && !cached.get().getName().isBlank()) {
            registry.remember(uuid, cached.get().getName());
            return cached.get().getName();
        }

        return null;
    }

    /**
     * Keeps only entries that match an online player by name, recording each one in the registry
     * as it passes.
     */
    private static Set<UUID> resolveOnlineMemberUuids(PlayerTeam team, MinecraftServer server) {
        return team.m_6809_().stream()
                .map(server.m_6846_()::m_11255_)
                .filter(Objects::nonNull)
                .peek(PartyHudServerData::rememberPlayer)
                .map(Entity::m_20148_)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * A name-based UUID from the team name's UTF-8 bytes, so the same team name always yields the
     * same party id, while "partyhud_U" and "partyhud_U_2" yield different ids.
     */
    private static UUID uuidFromTeam(PlayerTeam team) {
        return UUID.nameUUIDFromBytes(team.m_5758_().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The UUID's standard 36-char string follows the 9-char prefix, giving 45-char base names
     * before any numeric suffix.
     */
    private static String buildTeamName(UUID creatorId) {
        return TEAM_PREFIX + creatorId;
    }
}
