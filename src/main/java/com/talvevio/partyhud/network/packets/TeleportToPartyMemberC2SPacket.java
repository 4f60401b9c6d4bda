/*
 * Handles a client's request to teleport to a party member on the server. The packet carries only
 * the target id. handle checks, in order, the ops-only setting, self-targeting, whether the target
 * is in the sender's party, whether the target is online, and whether the sender is in the
 * target's party. Each refusal replies with a translated chat key, except a missing sender,
 * self-targeting or a missing server, which end silently. The sender is moved, and the success
 * message sent, only after every check has passed.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.config.CommonConfig;
import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TeleportToPartyMemberC2SPacket {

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
            if (sender == null) return;

            // Config: ops only
            if (CommonConfig.TP_ONLY_OPS.get() && !sender.m_20310_(2)) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.insufficient_perms"));
                return;
            }

            // Basic validation
            if (sender.m_20148_().equals(msg.targetId)) return;

            // An empty set and a set without the target get the same not_party_member reply.
            Set<UUID> party = PartyHudServerData.getPartyOf(sender);
            if (party.isEmpty() || !party.contains(msg.targetId)) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.not_party_member"));
                return;
            }

            MinecraftServer server = sender.m_20194_();
            if (server == null) return;

            ServerPlayer target = server.m_6846_().m_11259_(msg.targetId);
            if (target == null) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.target_offline"));
                return;
            }

            // Second validation: ensure both are in same party
            Set<UUID> targetParty = PartyHudServerData.getPartyOf(target);
            // Membership is checked from both sides, so the request is refused if the sender's set
            // lists the target but the target's set does not list the sender.
            if (targetParty.isEmpty() || !targetParty.contains(sender.m_20148_())) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.not_party_member"));
                return;
            }

            // Do the vanilla-like teleport: serverside position + dim + rotation
            sender.m_8999_(
                    target.m_284548_(),
                    target.m_20185_(),
                    target.m_20186_(),
                    target.m_20189_(),
                    target.m_146908_(),
                    target.m_146909_()
            );

            // target.m_7755_() is passed as the argument for the tp_success key, and this message
            // is sent only after the m_8999_ call returns.
            sender.m_213846_(Component.m_237110_(
                    "partyhud.chat.tp_success",
                    target.m_7755_()
            ));
        });
        ctx.setPacketHandled(true);
    }
}
