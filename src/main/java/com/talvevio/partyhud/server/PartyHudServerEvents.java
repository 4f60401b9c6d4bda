/*
 * Pushes live party data to players from the server. Every tenth END server tick, each online
 * player with a non-empty party set gets one health packet covering the members of that set who
 * are online. At login, the player is remembered, party state is sent and then favorites are
 * synced. At logout, the player is remembered and invites to and from them are cancelled. The
 * favorites sync derives a party id from the vanilla team and rebinds stored favorites when it
 * differs.
 */
package com.talvevio.partyhud.server;

import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;
import com.talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "partyhud", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PartyHudServerEvents {

    /**
     * This static counter is shared across ticks. It counts up to SYNC_INTERVAL_TICKS and then
     * resets to 0, so with 10 a sync runs on the 10th, 20th, 30th END tick and so on.
     */
    private static int tickCounter = 0;

    private static final int SYNC_INTERVAL_TICKS = 10;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {

        // ServerTickEvent fires in both a START and an END phase; keeping only END makes the
        // counter advance once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;
        if (tickCounter < SYNC_INTERVAL_TICKS) return;
        tickCounter = 0;

        final MinecraftServer server = event.getServer();
        if (server == null) return;

        // For each viewer, known party UUIDs => live entries for the whole roster
        for (ServerPlayer viewer : server.m_6846_().m_11314_()) {

            // Iterate the roster and fetch only online players.
            Set<UUID> uuidsToSync = PartyHudServerData.getPartyOf(viewer);
            // A null or empty set means the viewer has no party, so no entries are built for them.
            if (uuidsToSync == null || uuidsToSync.isEmpty()) continue;

            List<PlayerHealthSyncS2CPacket.Entry> entries = new ArrayList<>();

            for (UUID targetId : uuidsToSync) {
                ServerPlayer target = server.m_6846_().m_11259_(targetId);
                // Ids that resolve to no online player are left out, so offline members never
                // appear in the entries.
                if (target == null) continue; // offline => no live state

                float hp = target.m_21223_();
                float maxHp = target.m_21233_();
                float absorption = target.m_6103_();

                boolean poison = target.m_21023_(MobEffects.f_19614_);
                boolean regen  = target.m_21023_(MobEffects.f_19605_);
                boolean wither = target.m_21023_(MobEffects.f_19615_);

                // Freezing: frozen ticks reached a quarter of the required ticks
                int frozenTicks = target.m_146888_();
                int requiredTicks = target.m_146891_();
                // Example: with requiredTicks 140, integer division gives 35, so frozenTicks of 35
                // or more counts as freezing. The frozenTicks > 0 guard stops 0 >= 0 from matching
                // when requiredTicks is below 4.
                boolean freezing = frozenTicks > 0 && frozenTicks >= (requiredTicks / 4);

                entries.add(new PlayerHealthSyncS2CPacket.Entry(targetId, hp, maxHp, absorption, poison, regen, wither, freezing));
            }

            // A viewer whose whole party is offline gets no packet, not an empty one.
            if (!entries.isEmpty()) {
                PartyHudNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> viewer),
                        new PlayerHealthSyncS2CPacket(entries)
                );
            }
        }
    }

    // ------------------------------------------------------------
    // PURGE LIFECYCLE
    // ------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only ServerPlayer instances are handled; the player is remembered before invites in both
        // directions are cancelled.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        PartyHudServerData.rememberPlayer(sp);
        PartyHudServerData.cancelInvitesTo(sp.m_20148_());
        PartyHudServerData.cancelInvitesFrom(sp.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {

            // The order is fixed: remember, then party state, then favorites.
            PartyHudServerData.rememberPlayer(sp);

            // Sync party state
            PartyHudServerData.syncPartyStateToPlayer(sp);

            // Sync favorites (bind to party)
            syncFavoritesTo(sp);
        }
    }

    private static void syncFavoritesTo(ServerPlayer player) {
        PartyFavoritesSavedData favData = PartyFavoritesSavedData.get(player.m_284548_());

        PlayerTeam team = PartyHudServerData.getVanillaParty(player);
        // A null team counts as no party: the stored favorites entry is removed and an empty list
        // is sent.
        if (team == null) {
            // Not in a party => no favorites
            favData.clearFavorites(player.m_20148_());
            PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncFavoritesS2CPacket(List.of()));
            return;
        }

        // nameUUIDFromBytes is deterministic, so the same team string always yields the same id,
        // and a player who logs back into the same team keeps their favorites.
        UUID currentPartyId = UUID.nameUUIDFromBytes(
                team.m_5758_().getBytes(StandardCharsets.UTF_8)
        );

        // Bind to party if it changed
        UUID savedPartyId = favData.getPartyId(player.m_20148_());
        // Given a non-null id, bindToParty keeps existing favorites, so a change of team only
        // updates the stored party id here.
        if (!Objects.equals(savedPartyId, currentPartyId)) {
            favData.bindToParty(player.m_20148_(), currentPartyId);
        }

        // The set is copied into an ArrayList so the packet holds its own list rather than the
        // live set.
        List<UUID> favList = new ArrayList<>(favData.getFavorites(player.m_20148_()));
        PartyHudNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncFavoritesS2CPacket(favList));
    }
}
