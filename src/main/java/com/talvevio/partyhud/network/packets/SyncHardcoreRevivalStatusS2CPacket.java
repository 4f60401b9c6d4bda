/*
 * Carries one player's UUID and remaining tick count to the client, where the pair is stored
 * through PartyHudHardcoreRevivalClientData.setTicksLeft.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalClientData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server→client sync of a player's remaining hardcore-revival ticks.
 */
public class SyncHardcoreRevivalStatusS2CPacket {

    private final UUID playerId;
    private final int ticksLeft;

    public SyncHardcoreRevivalStatusS2CPacket(UUID playerId, int ticksLeft) {
        this.playerId = playerId;
        this.ticksLeft = ticksLeft;
    }

    public static void encode(SyncHardcoreRevivalStatusS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        // ticksLeft is written with the same call the other packets use for list counts. It is
        // read back with m_130242_, just as those counts are.
        buf.m_130130_(msg.ticksLeft);
    }

    public static SyncHardcoreRevivalStatusS2CPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        int ticks = buf.m_130242_();
        return new SyncHardcoreRevivalStatusS2CPacket(id, ticks);
    }

    public static void handle(SyncHardcoreRevivalStatusS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The value is handed over on the main thread as received, with no range check. Zero or
        // negative counts therefore reach setTicksLeft unchanged.
        ctx.enqueueWork(() -> PartyHudHardcoreRevivalClientData.setTicksLeft(msg.playerId, msg.ticksLeft));
        ctx.setPacketHandled(true);
    }
}
