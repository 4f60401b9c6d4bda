/*
 * Carries the UUID of a party member whom the sender wants to make leader. The handler runs on the
 * server thread: the sender must be the current leader and the target must be in the sender's
 * party. If so, the leader is swapped, the saved data is marked dirty and the new state is synced
 * to the members. The sender gets a chat result: an error key on rejection, or a confirmation
 * naming the new leader, shown as "Unknown" when that player is offline.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.server.PartyHudServerData;
import com.talvevio.partyhud.server.PartySavedData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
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
            if (sender == null) return;

            // A sender with no party has a null leader, which fails this equals check and gets the
            // not-leader message.
            UUID currentLeaderId = PartyHudServerData.getLeader(sender.m_20148_(), sender);
            if (!sender.m_20148_().equals(currentLeaderId)) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.not_leader"));
                return;
            }

            PartySavedData data = PartyHudServerData.getData(sender.m_284548_());

            PartySavedData.PartyInfo party = data.getPartyByMember(sender.m_20148_());
            // A target outside the sender's party is rejected. The new leader does not need to be
            // online.
            if (party == null || !party.members.contains(msg.newLeaderId)) {
                sender.m_213846_(Component.m_237115_("partyhud.chat.invalid_delegate"));
                return;
            }

            party.leaderId = msg.newLeaderId;
            // Marking the data dirty makes the new leader persist when the world saves, and the
            // sync pushes the change to the members' clients.
            data.m_77762_();
            PartyHudServerData.syncPartyToMembers(party, sender.m_20194_());

            ServerPlayer newLeaderPlayer = sender.m_20194_().m_6846_().m_11259_(msg.newLeaderId);
            Component nameComponent = (newLeaderPlayer != null)
                    ? Component.m_237113_(newLeaderPlayer.m_7755_().getString())
                    : Component.m_237113_("Unknown");

            sender.m_213846_(Component.m_237110_("partyhud.chat.delegated_leader", nameComponent));
        });
        // This is set right away, outside the queued task, so the packet counts as handled before
        // the task has run.
        ctx.setPacketHandled(true);
    }
}
