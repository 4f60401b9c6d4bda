/*
 * Lets a player add another player to, or remove them from, their saved favorites, then sends the
 * sender the whole list back. Favorites are stored per sender in PartyFavoritesSavedData and tied
 * to a party id derived from the sender's team; without a team they are cleared. Every path that
 * gets past the sender and server checks ends with a SyncFavoritesS2CPacket, so the client list is
 * replaced rather than patched.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.server.PartyFavoritesSavedData;
import com.talvevio.partyhud.server.PartyHudServerData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class MarkFavoriteC2SPacket {

    private final UUID targetId;
    /**
     * Passed unchanged to setFavorite as its last argument. encode writes it after the UUID and
     * decode reads it back in that order.
     */
    private final boolean add;

    public MarkFavoriteC2SPacket(UUID targetId, boolean add) {
        this.targetId = targetId;
        this.add = add;
    }

    public static void encode(MarkFavoriteC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetId);
        buf.writeBoolean(msg.add);
    }

    public static MarkFavoriteC2SPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        boolean add = buf.readBoolean();
        return new MarkFavoriteC2SPacket(id, add);
    }

    public static void handle(MarkFavoriteC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            MinecraftServer server = sender.m_20194_();
            if (server == null) return;

            PlayerTeam team = PartyHudServerData.getVanillaParty(sender);
            // With no team, the sender's favorites are cleared and an empty list is sent so the
            // client drops them too. targetId and add are ignored on this path.
            if (team == null) {
                PartyFavoritesSavedData.get(sender.m_284548_())
                        .clearFavorites(sender.m_20148_());
                PartyHudNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sender),
                        new SyncFavoritesS2CPacket(List.of()));
                return;
            }

            // UUID.nameUUIDFromBytes builds a name-based UUID from the UTF-8 bytes of
            // team.m_5758_(). The same value therefore always yields the same partyId, including
            // after a restart, with no stored mapping. Two teams with equal values would share one
            // id.
            UUID partyId = UUID.nameUUIDFromBytes(
                    team.m_5758_().getBytes(StandardCharsets.UTF_8));
            PartyFavoritesSavedData data = PartyFavoritesSavedData.get(sender.m_284548_());
            boolean changed = data.setFavorite(sender.m_20148_(), partyId, msg.targetId, msg.add);

            // A copy of getFavorites is taken so the packet owns its list. Both branches below
            // send it, so the client is resynced whether or not setFavorite reported a change.
            List<UUID> favList = new ArrayList<>(data.getFavorites(sender.m_20148_()));
            if (changed) {
                PartyHudNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sender),
                        new SyncFavoritesS2CPacket(favList));
            } else {
                PartyHudNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sender),
                        new SyncFavoritesS2CPacket(favList));
            }
        });
        ctx.setPacketHandled(true);
    }
}
