/*
 * An empty client-to-server request that makes the server send the sender's party state back
 * through PartyHudServerData.syncPartyStateToPlayer. encode writes nothing and decode returns a
 * fresh instance.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestPartyStateC2SPacket {

    // Mensaje vacío, no llevamos datos
    public static void encode(RequestPartyStateC2SPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestPartyStateC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestPartyStateC2SPacket();
    }

    public static void handle(RequestPartyStateC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Without a sending player nothing is sent back; otherwise the sync runs inside the
            // queued work, not in the handle call itself.
            if (player == null) return;

            PartyHudServerData.syncPartyStateToPlayer(player);
        });
        ctx.setPacketHandled(true);
    }
}
