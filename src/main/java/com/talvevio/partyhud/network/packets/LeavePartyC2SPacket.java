/*
 * Carries a leave-party request with an empty body: encode writes nothing and decode returns a
 * fresh instance, so handle needs only the sender from the network context. handle queues the
 * removal as work and marks the packet handled.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The sender leaves its party. The request carries no payload.
 */
public class LeavePartyC2SPacket {

    public static void encode(LeavePartyC2SPacket msg, FriendlyByteBuf buf) {
    }

    public static LeavePartyC2SPacket decode(FriendlyByteBuf buf) {
        return new LeavePartyC2SPacket();
    }

    public static void handle(LeavePartyC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The removal runs inside enqueueWork rather than directly in the network handler.
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // With no sender there is no one to remove, so the request is dropped.
            if (sender == null) return;
            PartyHudServerData.removeFromParty(sender);
        });
        ctx.setPacketHandled(true);
    }
}
