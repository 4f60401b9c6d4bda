/*
 * Lets a player ask the server to hand party leadership to another player, who is named only by
 * UUID. The UUID is the packet's single field. On the server's main thread, the sender and that
 * UUID go straight to PartyHudServerData.delegateLeader. This class makes no leadership or
 * membership check of its own.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DelegateLeaderC2SPacket {

    public final UUID newLeaderId;

    public DelegateLeaderC2SPacket(UUID newLeaderId) {
        this.newLeaderId = newLeaderId;
    }

    public static void encode(DelegateLeaderC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.newLeaderId);
    }

    public static DelegateLeaderC2SPacket decode(FriendlyByteBuf buf) {
        return new DelegateLeaderC2SPacket(buf.m_130259_());
    }

    public static void handle(DelegateLeaderC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A packet without a sending player is dropped before delegateLeader is reached.
            if (sender == null) return;

            PartyHudServerData.delegateLeader(sender, msg.newLeaderId);
        });
        ctx.setPacketHandled(true);
    }
}
