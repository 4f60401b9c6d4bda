/*
 * Sends the client a batch of per-player health snapshots for the HUD. Each Entry holds one
 * player's hp, maxHp, absorption and four status flags. encode writes a count followed by each
 * entry's fields, and decode rebuilds the list in the same order. On the client, every entry
 * becomes a PartyHudHealthRegistry.PlayerHudData stored under its UUID.
 */
package com.talvevio.partyhud.network.packets;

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
     * Holds one player's snapshot. Its fields are final, and their order here is the order encode
     * and decode use on the wire.
     */
    public static class Entry {
        public final UUID uuid;
        public final float hp;
        public final float maxHp;
        public final float absorption;
        public final boolean poison;
        public final boolean regen;
        public final boolean wither;
        public final boolean freezing;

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
     * Never null after construction: a null argument is replaced with an empty List.of(). encode
     * can therefore always write a count, which is zero for that case.
     */
    public final List<Entry> entries;

    public PlayerHealthSyncS2CPacket(List<Entry> entries) {
        this.entries = (entries != null) ? entries : List.of();
    }

    public static void encode(PlayerHealthSyncS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entries.size());
        // After the UUID, each entry gets three writeFloat calls and four writeBoolean calls,
        // which is 3×4 + 4×1 = 16 bytes. Any new field must be written here and read in decode at
        // the same position.
        for (Entry e : msg.entries) {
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
        // The count read from the buffer presizes the list. decode must read exactly what encode
        // wrote, in the same order, or every later field is misread.
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UUID id = buf.m_130259_();
            float hp = buf.readFloat();
            float maxHp = buf.readFloat();
            float absorption = buf.readFloat();

            boolean poison = buf.readBoolean();
            boolean regen = buf.readBoolean();
            boolean wither = buf.readBoolean();
            boolean freezing = buf.readBoolean();

            list.add(new Entry(id, hp, maxHp, absorption, poison, regen, wither, freezing));
        }
        return new PlayerHealthSyncS2CPacket(list);
    }

    public static void handle(PlayerHealthSyncS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;

            // Only players listed in this packet are touched, and registry data for others is left
            // as it was. Stale entries are pruned by PlayersListS2CPacket instead.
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

                PartyHudHealthRegistry.setData(e.uuid, data);
            }
        });
        ctx.setPacketHandled(true);
    }
}
