package com.talvevio.partyhud.network;

import com.talvevio.partyhud.server.PartyHudServerData;
import com.talvevio.partyhud.server.PartySavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Empty client request. The server answers only the sender, with a SyncPartyStateS2CPacket.
 */
public class RequestPartyStateC2SPacket {

    // Mensaje vacío, no llevamos datos
    public static void encode(RequestPartyStateC2SPacket msg, FriendlyByteBuf buf) {
    }

    /**
     * There is no payload, so encode writes nothing and decode reads nothing. Both must change
     * together if fields are ever added.
     */
    public static RequestPartyStateC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestPartyStateC2SPacket();
    }

    public static void handle(RequestPartyStateC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // With no sender there is nobody to reply to, so nothing is sent.
            if (player == null) return;

            PartySavedData data = PartyHudServerData.getData(player.m_284548_());

            // 1) Cargar party del jugador (puede ser null si no tiene)
            PartySavedData.PartyInfo info = data.getPartyByMember(player.m_20148_());

            // 2) Copias de los datos para enviarlas por red
            List<UUID> members = info != null
                    ? new ArrayList<>(info.members)
                    : new ArrayList<>();

            // With no party, the reply carries null partyId and leaderId and empty collections.
            // SyncPartyStateS2CPacket encodes these with presence flags and zero counts.
            Map<UUID, String> names = info != null
                    ? new HashMap<>(info.names)
                    : new HashMap<>();

            // 3) Enviar estado de grupo (si no tiene party, manda datos vacíos)
            PartyHudNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new SyncPartyStateS2CPacket(
                            info != null ? info.partyId : null,
                            info != null ? info.leaderId : null,
                            members,
                            names
                    )
            );
        });
        // Marked handled before the queued lookup and send run.
        ctx.setPacketHandled(true);
    }
}
