/*
 * Lets a player invite another online player into a party. The server-thread handler allows the
 * invite only when the inviter leads a party or has none. The target must be online and either in
 * no party or already led by the inviter. It records the pending invite with addInvite, then sends
 * the target one chat line: the invite text followed by green Accept and red Decline buttons. Each
 * button runs a partyhud command carrying the inviter's UUID.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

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

            UUID inviterId = inviter.m_20148_();
            // Проверяем, состоит ли инициатор в группе, и является ли он лидером
            UUID inviterLeaderId = PartyHudServerData.getLeader(inviterId, inviter);

            // Если у нас есть лидер, и лидер — это не мы, то запрещаем приглашать
            if (inviterLeaderId != null && !inviterLeaderId.equals(inviterId)) {
                inviter.m_213846_(Component.m_237115_("partyhud.chat.only_leader_can_invite"));
                return;
            }

            // Only players online on this server can be invited; an unknown or offline UUID gets
            // the offline message.
            ServerPlayer target = inviter.f_8924_.m_6846_().m_11259_(msg.targetId);
            if (target == null) {
                inviter.m_213846_(Component.m_237115_("partyhud.chat.invite_failed_offline"));
                return;
            }

            // Проверяем, не состоит ли цель в группе
            UUID targetLeaderId = PartyHudServerData.getLeader(target.m_20148_(), inviter);
            // A target whose leader is the inviter passes this check, so inviting a current member
            // repeats the invite instead of failing.
            if (targetLeaderId != null && !targetLeaderId.equals(inviterId)) {
                inviter.m_213846_(Component.m_237110_("partyhud.chat.target_already_in_party", target.m_7755_()));
                return;
            }

            // The invite is recorded before the chat line is sent, so the accept command can find
            // it when the target clicks.
            PartyHudServerData.addInvite(inviterId, target.m_20148_());

            // --- Кликабельные кнопки ---

            Component base = Component.m_237110_("partyhud.chat.invite", inviter.m_7755_());

            // Кнопка "Accept"
            String inviterUuidStr = inviterId.toString();
            // The button's click runs "/partyhud accept <inviter UUID>" from the target's client;
            // the UUID string is how that command knows which invite is meant.
            Component accept = Component.m_237115_("partyhud.chat.accept").m_6270_(Style.f_131099_
                    .m_131162_(true).m_178520_(0x00FF00)
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/partyhud accept " + inviterUuidStr)));

            // Кнопка "Decline"
            Component decline = Component.m_237115_("partyhud.chat.decline").m_6270_(Style.f_131099_
                    .m_131162_(true).m_178520_(0xFF0000)
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/partyhud decline " + inviterUuidStr)));

            Component space = Component.m_237113_(" ");

            // Собираем все в одну строку
            Component full = Component.m_237113_("").m_7220_(base).m_7220_(space).m_7220_(accept).m_7220_(space).m_7220_(decline);

            // Only the target sees the buttons. The inviter gets no confirmation message on
            // success.
            target.m_213846_(full);
        });
        ctx.setPacketHandled(true);
    }
}
