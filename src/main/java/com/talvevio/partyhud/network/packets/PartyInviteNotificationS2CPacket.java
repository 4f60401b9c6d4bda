/*
 * Tells a client that another player has invited it to a party. The server builds it with the
 * inviter's UUID and name. On the client the pair is recorded in PartyHudInviteClientState and a
 * chat notice naming the inviter is shown. The same inviter UUID is what AcceptInviteC2SPacket and
 * DeclineInviteC2SPacket carry back.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.client.PartyHudInviteClientState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class PartyInviteNotificationS2CPacket {

    private final UUID inviterId;
    private final String inviterName;

    public PartyInviteNotificationS2CPacket(UUID inviterId, String inviterName) {
        this.inviterId = inviterId;
        this.inviterName = inviterName;
    }

    public static void encode(PartyInviteNotificationS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.inviterId);
        // The name is written after the UUID with the argument 64, and decode reads the two in
        // that order with the same 64.
        buf.m_130072_(msg.inviterName, 64);
    }

    public static PartyInviteNotificationS2CPacket decode(FriendlyByteBuf buf) {
        UUID inviterId = buf.m_130259_();
        String inviterName = buf.m_130136_(64);
        return new PartyInviteNotificationS2CPacket(inviterId, inviterName);
    }

    public static void handle(PartyInviteNotificationS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // The dist check keeps the client-only calls below from running on a dedicated server.
            if (!FMLEnvironment.dist.isClient()) return;

            PartyHudInviteClientState.addInvite(
                    msg.inviterId,
                    msg.inviterName
            );

            Minecraft mc = Minecraft.m_91087_();
            // The notice is skipped while mc.f_91074_ is null. The invite has already been stored
            // above and stays stored.
            if (mc.f_91074_ != null) {
                // simple client-side notice
                mc.f_91074_.m_213846_(
                        Component.m_237110_("partyhud.chat.invite_notice", msg.inviterName)
                );
            }
        });
        ctx.setPacketHandled(true);
    }

    public UUID getInviterId() {
        return inviterId;
    }

    public String getInviterName() {
        return inviterName;
    }
}
