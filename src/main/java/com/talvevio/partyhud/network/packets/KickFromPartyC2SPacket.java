/*
 * Lets a player ask the server to remove another player from the party. On the server's main
 * thread, the sender's server resolves targetId to a ServerPlayer. Only when the sender, the
 * server and the target are all found does PartyHudServerData.kickMember get the two players. Any
 * missing piece ends the work silently.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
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

            MinecraftServer server = sender.m_20194_();
            if (server == null) return;

            // Unlike an invite, a failed lookup sends the sender no message. A player this lookup
            // cannot find cannot be kicked through this packet.
            ServerPlayer target = server.m_6846_().m_11259_(msg.targetId);
            if (target == null) {
                return;
            }

            PartyHudServerData.kickMember(sender, target);
        });
        ctx.setPacketHandled(true);
    }
}
