/*
 * Sends a party invite from one player to another, who is named by UUID. On the server's main
 * thread the UUID is resolved to a ServerPlayer. Only when that succeeds do both players go to
 * PartyHudServerData.sendInvite; otherwise the inviter gets a chat message.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Inviter selects an online player and sends an invite.
 */
public class InviteToPartyC2SPacket {

    private final UUID targetId;

    public InviteToPartyC2SPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void encode(InviteToPartyC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetId);
    }

    public static InviteToPartyC2SPacket decode(FriendlyByteBuf buf) {
        return new InviteToPartyC2SPacket(buf.m_130259_());
    }

    public static void handle(InviteToPartyC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer inviter = ctx.getSender();
            if (inviter == null) return;

            // If m_11259_ finds no player for the UUID, the inviter is sent the
            // partyhud.chat.invite_failed_offline message and sendInvite is never called.
            ServerPlayer target = inviter.f_8924_.m_6846_().m_11259_(msg.targetId);
            if (target == null) {
                inviter.m_213846_(Component.m_237115_("partyhud.chat.invite_failed_offline"));
                return;
            }

            PartyHudServerData.sendInvite(inviter, target);
        });
        ctx.setPacketHandled(true);
    }
}
