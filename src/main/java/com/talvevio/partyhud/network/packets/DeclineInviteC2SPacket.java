/*
 * Carries an invited player's refusal from client to server. The client builds it with the
 * inviter's UUID, encode and decode move that single value, and handle passes it with the sending
 * player to PartyHudServerData.declineInvite.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Invited player declines an invite from a given inviter UUID.
 */
public class DeclineInviteC2SPacket {

    private final UUID inviterId;

    public DeclineInviteC2SPacket(UUID inviterId) {
        this.inviterId = inviterId;
    }

    public static void encode(DeclineInviteC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.inviterId);
    }

    public static DeclineInviteC2SPacket decode(FriendlyByteBuf buf) {
        return new DeclineInviteC2SPacket(buf.m_130259_());
    }

    public static void handle(DeclineInviteC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The decline runs later on the server's main thread. If getSender gives no player,
        // nothing is declined and no reply is sent.
        ctx.enqueueWork(() -> {
            ServerPlayer invited = ctx.getSender();
            if (invited == null) return;
            PartyHudServerData.declineInvite(invited, msg.inviterId);
        });
        ctx.setPacketHandled(true);
    }
}
