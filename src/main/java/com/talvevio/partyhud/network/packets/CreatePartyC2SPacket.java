/*
 * Asks the server to create a party with a chosen name. The name is written and read with the same
 * argument 64 on both sides. On the server's main thread it is trimmed and, if anything is left,
 * passed with the sender to PartyHudServerData.createParty.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.server.PartyHudServerData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CreatePartyC2SPacket {

    private final String partyName;

    public CreatePartyC2SPacket(String partyName) {
        this.partyName = partyName;
    }

    public String partyName() {
        return partyName;
    }

    public static void encode(CreatePartyC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.partyName, 64);
    }

    public static CreatePartyC2SPacket decode(FriendlyByteBuf buf) {
        String name = buf.m_130136_(64);
        return new CreatePartyC2SPacket(name);
    }

    public static void handle(CreatePartyC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            // A null or all-whitespace name becomes empty and is dropped without a reply. For
            // example, "  Raiders " reaches createParty as "Raiders".
            String rawName = msg.partyName() != null ? msg.partyName().trim() : "";
            if (rawName.isEmpty()) {
                return;
            }

            PartyHudServerData.createParty(sender, rawName);
        });
        ctx.setPacketHandled(true);
    }
}
