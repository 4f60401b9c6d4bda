/*
 * Carries a batch of per-player health snapshots from server to client, each with a player UUID,
 * current and max health, absorption, and four status flags. encode writes a count and then each
 * entry field by field, and decode reads them back in the same order into a new list. On the
 * client, handle turns each entry into a PartyHudHealthRegistry.PlayerHudData and stores it under
 * that entry's UUID.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.client.PartyHudHealthRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class PlayerHealthSyncS2CPacket {
    /**
     * One player's snapshot. The fields are public and mutable, and the constructor assigns its
     * arguments without checks, so a null uuid is kept as given.
     */
    public static class Entry {
        public UUID uuid;
        public float hp;
        public float maxHp;
        public float absorption;
        public boolean poison;
        public boolean regen;
        public boolean wither;
        public boolean freezing;

        public Entry(UUID uuid,
                     float hp,
                     float maxHp,
                     float absorption,
                     boolean poison,
                     boolean regen,
                     boolean wither,
                     boolean freezing) {
            this.uuid = uuid;
            this.hp = hp;
            this.maxHp = maxHp;
            this.absorption = absorption;
            this.poison = poison;
            this.regen = regen;
            this.wither = wither;
            this.freezing = freezing;
        }
    }

    /**
     * The list reference is stored as passed, not copied, so changes the caller makes after
     * construction are what encode sees.
     */
    public final List<Entry> entries;

    public PlayerHealthSyncS2CPacket(List<Entry> entries) {
        this.entries = entries;
    }

    public static void encode(PlayerHealthSyncS2CPacket msg, FriendlyByteBuf buf) {
        // The count goes first so decode knows how many records follow; an empty list writes only
        // the count.
        buf.m_130130_(msg.entries.size());
        for (Entry e : msg.entries) {
            // This field order is the wire format: uuid, hp, maxHp, absorption, then poison,
            // regen, wither, freezing. decode must read in exactly this order, or every later
            // value shifts.
            buf.m_130077_(e.uuid);
            buf.writeFloat(e.hp);
            buf.writeFloat(e.maxHp);
            buf.writeFloat(e.absorption);
            buf.writeBoolean(e.poison);
            buf.writeBoolean(e.regen);
            buf.writeBoolean(e.wither);
            buf.writeBoolean(e.freezing);
        }
    }

    public static PlayerHealthSyncS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Entry> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UUID id = buf.m_130259_();
            float hp = buf.readFloat();
            float maxHp = buf.readFloat();
            float absorption = buf.readFloat();
            boolean poison = buf.readBoolean();
            boolean regen = buf.readBoolean();
            boolean wither = buf.readBoolean();
            boolean freezing = buf.readBoolean();

            list.add(new Entry(id, hp, maxHp, absorption,
                    poison, regen,
                    wither, freezing));
        }
        return new PlayerHealthSyncS2CPacket(list);
    }

    public static void handle(PlayerHealthSyncS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The registry update runs as queued work rather than directly in this call, and is
        // skipped entirely when the distribution is not a client.
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                for (Entry e : msg.entries) {
                    PartyHudHealthRegistry.PlayerHudData data =
                            new PartyHudHealthRegistry.PlayerHudData(
                                    e.hp,
                                    e.maxHp,
                                    e.absorption,
                                    e.poison,
                                    e.regen,
                                    e.wither,
                                    e.freezing
                            );
                    // Players missing from this packet are not touched here;
                    // PlayersListS2CPacket's handler is what drops registry entries for players no
                    // longer listed.
                    PartyHudHealthRegistry.setData(e.uuid, data);
                }
            }
        });
        // The packet is marked handled right away, before the queued work has necessarily run.
        ctx.setPacketHandled(true);
    }
}
