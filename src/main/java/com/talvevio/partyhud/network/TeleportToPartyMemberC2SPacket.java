/*
 * Lets the client ask the server to teleport the sending player to a party member named by UUID.
 * The server handler checks, in order, the op-only config, party membership and whether the target
 * is online. At the first failure it sends a translatable chat message and stops. Otherwise it
 * moves the sender to the target's level, position and rotation and reports success with the
 * target's name.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.config.CommonConfig;
import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TeleportToPartyMemberC2SPacket {

    /**
     * This UUID is the whole payload; encode writes only this and decode reads only this.
     */
    private final UUID targetId;

    public TeleportToPartyMemberC2SPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void encode(TeleportToPartyMemberC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetId);
    }

    public static TeleportToPartyMemberC2SPacket decode(FriendlyByteBuf buf) {
        return new TeleportToPartyMemberC2SPacket(buf.m_130259_());
    }

    public static void handle(TeleportToPartyMemberC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // When there is no sending player, the request is dropped without any reply.
            if (sender == null) return;

            // 1) Config: TP_ONLY_OPS
            if (CommonConfig.TP_ONLY_OPS.get() && !sender.m_20310_(2)) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.insufficient_perms"));
                return;
            }

            // 2) Validación de party
            Set<UUID> party = PartyHudServerData.getPartyOf(sender);
            // A null party and a party that lacks the target get the same not-member message.
            if (party == null || !party.contains(msg.targetId)) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.not_party_member"));
                return;
            }

            // 3) Encontrar target
            ServerPlayer target = sender.m_20194_().m_6846_().m_11259_(msg.targetId);
            if (target == null) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.target_offline"));
                return;
            }

            // 4) TP server-side (sin requerir comandos en el cliente)
            // Keeps the target's YRot/XRot as facing.
            sender.m_8999_(
                    target.m_284548_(),
                    target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    target.m_146908_(), target.m_146909_()
            );

            // The target's name goes into the translated success message as a plain string
            // argument.
            sender.m_213846_(Component.m_237110_("partyhud.chat.tp_success", target.m_7755_().getString()));
        });
        ctx.setPacketHandled(true);
    }
}
