/*
 * Syncs the client's view of its party: optional party and leader ids, the member UUIDs, and a
 * UUID-to-name map. encode writes a presence flag before each optional id, then the members and
 * names as count-prefixed sequences. decode mirrors that order and restores absent ids as null. On
 * the client, handle stores the state in PartyHudClientState, asks SkinCache to preload each
 * member's skin, and refreshes PartyHudPlayersScreen if it is open.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudPlayersScreen;
import com.talvevio.partyhud.client.hud.SkinCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class SyncPartyStateS2CPacket {

    /**
     * Either id may be null; the presence flag in the wire format carries that case through encode
     * and decode.
     */
    public final UUID partyId;
    public final UUID leaderId;
    /**
     * members and names must be non-null because encode calls size() on both; an empty list or map
     * is fine and writes only a zero count.
     */
    public final List<UUID> members;
    public final Map<UUID, String> names;

    public SyncPartyStateS2CPacket(UUID partyId,
                                   UUID leaderId,
                                   List<UUID> members,
                                   Map<UUID, String> names) {
        this.partyId = partyId;
        this.leaderId = leaderId;
        this.members = members;
        this.names = names;
    }

    public static void encode(SyncPartyStateS2CPacket msg, FriendlyByteBuf buf) {
        // The flag is written first: true followed by the id, or just false for null. decode reads
        // the flag to know whether an id follows.
        buf.writeBoolean(msg.partyId != null);
        if (msg.partyId != null) buf.m_130077_(msg.partyId);

        buf.writeBoolean(msg.leaderId != null);
        if (msg.leaderId != null) buf.m_130077_(msg.leaderId);

        buf.m_130130_(msg.members.size());
        for (UUID id : msg.members) buf.m_130077_(id);

        buf.m_130130_(msg.names.size());
        // The entries are written in the map's own iteration order. decode rebuilds them into a
        // HashMap, so order is not kept, and a repeated UUID on read keeps the last name.
        for (Map.Entry<UUID, String> e : msg.names.entrySet()) {
            buf.m_130077_(e.getKey());
            buf.m_130070_(e.getValue());
        }
    }

    public static SyncPartyStateS2CPacket decode(FriendlyByteBuf buf) {
        UUID partyId = null;
        if (buf.readBoolean()) partyId = buf.m_130259_();

        UUID leaderId = null;
        if (buf.readBoolean()) leaderId = buf.m_130259_();

        int size = buf.m_130242_();
        List<UUID> members = new ArrayList<>(size);
        for (int i = 0; i < size; i++) members.add(buf.m_130259_());

        int nameSize = buf.m_130242_();
        Map<UUID, String> names = new HashMap<>(nameSize);
        for (int i = 0; i < nameSize; i++) {
            UUID id = buf.m_130259_();
            String name = buf.m_130136_(32);
            names.put(id, name);
        }

        return new SyncPartyStateS2CPacket(partyId, leaderId, members, names);
    }

    public static void handle(SyncPartyStateS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;

            // ✅ Actualiza estado de party en el cliente
            PartyHudClientState.setPartyState(msg.partyId, msg.leaderId, msg.members, msg.names);

            // ✅ Preload skins offline para TODOS los miembros del party (también los que están online)
            for (UUID memberId : msg.members) {
                SkinCache.preloadOfflineSkin(memberId);
            }

            // ✅ Refresca el GUI si está abierto
            Minecraft mc = Minecraft.m_91087_();
            Screen current = mc.f_91080_;
            // The refresh runs last, after state and skins are queued, and only when the players
            // screen is open.
            if (current instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
        ctx.setPacketHandled(true);
    }
}
