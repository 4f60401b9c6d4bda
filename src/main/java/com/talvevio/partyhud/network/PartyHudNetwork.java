/*
 * Sets up the mod's single Forge SimpleChannel and registers each party packet on it with static
 * encode, decode and handle methods and a fixed direction. A client asks for the player list with
 * RequestPlayersListC2SPacket. Its handler runs on the server thread, gathers the players and
 * replies through sendPlayersList, which wraps each player as a PlayerEntry in a
 * PlayersListS2CPacket sent only to the requester. register has to run before any packet is sent.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import com.talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import com.talvevio.partyhud.network.packets.DeclineInviteC2SPacket;
import com.talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import com.talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import com.talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import com.talvevio.partyhud.network.packets.LeavePartyC2SPacket;
import com.talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import com.talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;
import com.talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;
import com.talvevio.partyhud.network.packets.PlayersListS2CPacket;
import com.talvevio.partyhud.network.packets.RequestPartyStateC2SPacket;
import com.talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;
import com.talvevio.partyhud.network.packets.SyncHardcoreRevivalStatusS2CPacket;
import com.talvevio.partyhud.network.packets.SyncPartyStateS2CPacket;
import com.talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class PartyHudNetwork {

    /**
     * The channel's accept predicates compare the remote version with equals, so a peer announcing
     * any other string, such as "1", or lacking the channel is refused.
     */
    private static final String PROTOCOL_VERSION = "2";

    /**
     * The channel partyhud:main carries every packet. The first lambda supplies the local version,
     * and the two method references are the client-side and server-side acceptance checks.
     */
    public static final SimpleChannel CHANNEL =
            NetworkRegistry.newSimpleChannel(
                    new ResourceLocation("partyhud", "main"),
                    () -> PROTOCOL_VERSION,
                    PROTOCOL_VERSION::equals,
                    PROTOCOL_VERSION::equals
            );

    public static void register() {
        // Discriminators count up from 0 in registration order, so each packet's id is its
        // position here. Inserting, removing or reordering a registration shifts the ids of those
        // after it, and both sides must then use the same order.
        int id = 0;

        // The Optional direction ties the packet to one way of travel, so a PLAY_TO_CLIENT packet
        // arriving at the server is not handled.
        CHANNEL.registerMessage(id++,
                PlayersListS2CPacket.class,
                PlayersListS2CPacket::encode,
                PlayersListS2CPacket::decode,
                PlayersListS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // Gets id 1, right after the list reply at id 0; the class is nested below and carries no
        // payload.
        CHANNEL.registerMessage(id++,
                RequestPlayersListC2SPacket.class,
                RequestPlayersListC2SPacket::encode,
                RequestPlayersListC2SPacket::decode,
                RequestPlayersListC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                PlayerHealthSyncS2CPacket.class,
                PlayerHealthSyncS2CPacket::encode,
                PlayerHealthSyncS2CPacket::decode,
                PlayerHealthSyncS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++,
                SyncPartyStateS2CPacket.class,
                SyncPartyStateS2CPacket::encode,
                SyncPartyStateS2CPacket::decode,
                SyncPartyStateS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++,
                SyncFavoritesS2CPacket.class,
                SyncFavoritesS2CPacket::encode,
                SyncFavoritesS2CPacket::decode,
                SyncFavoritesS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++,
                PartyInviteNotificationS2CPacket.class,
                PartyInviteNotificationS2CPacket::encode,
                PartyInviteNotificationS2CPacket::decode,
                PartyInviteNotificationS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++,
                InviteToPartyC2SPacket.class,
                InviteToPartyC2SPacket::encode,
                InviteToPartyC2SPacket::decode,
                InviteToPartyC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                AcceptInviteC2SPacket.class,
                AcceptInviteC2SPacket::encode,
                AcceptInviteC2SPacket::decode,
                AcceptInviteC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                DeclineInviteC2SPacket.class,
                DeclineInviteC2SPacket::encode,
                DeclineInviteC2SPacket::decode,
                DeclineInviteC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                KickFromPartyC2SPacket.class,
                KickFromPartyC2SPacket::encode,
                KickFromPartyC2SPacket::decode,
                KickFromPartyC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                DelegateLeaderC2SPacket.class,
                DelegateLeaderC2SPacket::encode,
                DelegateLeaderC2SPacket::decode,
                DelegateLeaderC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                RequestPartyStateC2SPacket.class,
                RequestPartyStateC2SPacket::encode,
                RequestPartyStateC2SPacket::decode,
                RequestPartyStateC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                MarkFavoriteC2SPacket.class,
                MarkFavoriteC2SPacket::encode,
                MarkFavoriteC2SPacket::decode,
                MarkFavoriteC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                TeleportToPartyMemberC2SPacket.class,
                TeleportToPartyMemberC2SPacket::encode,
                TeleportToPartyMemberC2SPacket::decode,
                TeleportToPartyMemberC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                CreatePartyC2SPacket.class,
                CreatePartyC2SPacket::encode,
                CreatePartyC2SPacket::decode,
                CreatePartyC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++,
                LeavePartyC2SPacket.class,
                LeavePartyC2SPacket::encode,
                LeavePartyC2SPacket::decode,
                LeavePartyC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // Registered last, so it gets id 16 after the sixteen earlier packets (ids 0 to 15);
        // packets appended after it leave these ids unchanged.
        CHANNEL.registerMessage(id++,
                SyncHardcoreRevivalStatusS2CPacket.class,
                SyncHardcoreRevivalStatusS2CPacket::encode,
                SyncHardcoreRevivalStatusS2CPacket::decode,
                SyncHardcoreRevivalStatusS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    // ---------- Helper do wysyłania listy graczy ----------

    /**
     * Wysyła wskazanemu graczowi listę graczy (UUID i nazwa).
     */
    public static void sendPlayersList(ServerPlayer target, List<ServerPlayer> players) {
        // Builds one PlayerEntry per player in the order given; an empty player list still sends a
        // packet, holding an empty list.
        List<PlayerEntry> list = new ArrayList<>();
        for (ServerPlayer p : players) {
            // Pairs the UUID from m_20148_ with the getName() value of the object returned by
            // m_36316_.
            list.add(new PlayerEntry(p.m_20148_(), p.m_36316_().getName()));
        }
        // PacketDistributor.PLAYER delivers only to target, so no other player receives this copy.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                new PlayersListS2CPacket(list));
    }

    // ---------- klasa pomocnicza do żądania listy graczy ----------

    public static class RequestPlayersListC2SPacket {

        /**
         * Writes nothing, because the request has no fields; its arrival alone is the signal, and
         * decode just returns a new instance.
         */
        public static void encode(RequestPlayersListC2SPacket msg, FriendlyByteBuf buf) {
        }

        public static RequestPlayersListC2SPacket decode(FriendlyByteBuf buf) {
            return new RequestPlayersListC2SPacket();
        }

        /**
         * Handlers are called on the network thread, so the work is queued onto the main server
         * thread.
         */
        public static void handle(RequestPlayersListC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> {
                ServerPlayer sender = ctx.getSender();
                // getSender is null when the context holds no server player, and the request is
                // then ignored.
                if (sender == null) return;
                MinecraftServer server = sender.f_8924_;
                // The list from m_11314_() is sent as it is, with no filtering, so the sender and
                // players outside any party are included.
                List<ServerPlayer> players = server.m_6846_().m_11314_();
                sendPlayersList(sender, players);
            });
            // Marked handled at once, before the queued work has run.
            ctx.setPacketHandled(true);
        }
    }
}
