/*
 * Carries the UUID of a member that the sender wants removed from the party. The server-thread
 * handler checks that the sender is their party's leader and that the target is in that party and
 * online. It then removes the target through PartyHudCommands.forceLeave and sends a chat notice
 * to both players. A missing server, a non-member or an offline target ends the handler with no
 * message to anyone.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.server.PartyHudCommands;
import com.talvevio.partyhud.server.PartyHudServerData;
import com.talvevio.partyhud.server.PartySavedData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class KickFromPartyC2SPacket {

    private final UUID targetId;

    public KickFromPartyC2SPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void encode(KickFromPartyC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetId);
    }

    public static KickFromPartyC2SPacket decode(FriendlyByteBuf buf) {
        return new KickFromPartyC2SPacket(buf.m_130259_());
    }

    public static void handle(KickFromPartyC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            UUID leaderId = PartyHudServerData.getLeader(sender.m_20148_(), sender);

            // Проверяем, что кикающий — лидер своей группы
            if (leaderId == null || !leaderId.equals(sender.m_20148_())) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.only_leader_can_kick"));
                return;
            }

            MinecraftServer server = sender.m_20194_();
            if (server == null) return;

            PartySavedData data = PartyHudServerData.getData(sender.m_284548_());
            PartySavedData.PartyInfo party = data.getPartyByMember(sender.m_20148_());
            // The leader is found through the sender's own party, so only members of that party
            // can be kicked.
            if (party == null || !party.members.contains(msg.targetId)) return;

            ServerPlayer kicked = server.m_6846_().m_11259_(msg.targetId);
            // Offline members cannot be kicked this way, because forceLeave needs a ServerPlayer.
            if (kicked == null) return;

            PartyHudCommands.forceLeave(kicked);

            // Both messages are sent after forceLeave, so they go out only once the removal call
            // has returned.
            kicked.m_213846_(Component.m_237110_("partyhud.chat.kicked_from_party", sender.m_7755_()));
            sender.m_213846_(Component.m_237110_("partyhud.chat.you_kicked_player", kicked.m_7755_()));
        });
        ctx.setPacketHandled(true);
    }
}
