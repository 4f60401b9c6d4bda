/*
 * Carries an invited player's acceptance from client to server. The client builds it with the
 * inviter's UUID, encode and decode move that single value through the buffer, and handle passes
 * it with the sending player to PartyHudServerData.acceptInvite.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Invited player accepts an invite from a given inviter UUID.
 */
public class AcceptInviteC2SPacket {

    private final UUID inviterId;

    public AcceptInviteC2SPacket(UUID inviterId) {
        this.inviterId = inviterId;
    }

    public static void encode(AcceptInviteC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.inviterId);
    }

    public static AcceptInviteC2SPacket decode(FriendlyByteBuf buf) {
        return new AcceptInviteC2SPacket(buf.m_130259_());
    }

    public static void handle(AcceptInviteC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork defers the lambda to the server's main thread, so party state is changed
        // only there. setPacketHandled below runs at once, before that work does.
        ctx.enqueueWork(() -> {
            ServerPlayer invited = ctx.getSender();
            // getSender is null when no server player sent the packet, and then nothing is
            // accepted.
            if (invited == null) return;
            PartyHudServerData.acceptInvite(invited, msg.inviterId);
        });
        ctx.setPacketHandled(true);
    }
}
