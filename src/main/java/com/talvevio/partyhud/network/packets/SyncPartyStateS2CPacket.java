/*
 * Serializes a party snapshot for the client and applies it there. The constructor copies members
 * and names into immutable collections and turns null inputs into empty ones, so encode can size
 * and iterate them without null checks. encode and decode must handle the fields in exactly the
 * same order. On the client, handle passes the decoded values to client state, the name registry
 * and the skin cache, then refreshes the players screen if it is open.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudPlayerRegistry;
import com.talvevio.partyhud.client.hud.SkinCache;
import com.talvevio.partyhud.client.screen.PartyHudPlayersScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client packet.
 *
 * Carries:
 *  - partyId
 *  - partyDisplayName
 *  - leaderId
 *  - members order
 *  - name map
 */
public class SyncPartyStateS2CPacket {

    /**
     * Both ids may be null; encode sends a presence flag before each one so that decode can
     * rebuild the null.
     */
    public final UUID partyId;
    public final UUID leaderId;

    /** Party roster. */
    public final List<UUID> members;

    /** Known names of party members. */
    public final Map<UUID, String> names;

    /** Display name of the party. */
    public final String partyDisplayName;

    public SyncPartyStateS2CPacket(UUID partyId, UUID leaderId, List<UUID> members, Map<UUID, String> names, String partyDisplayName) {
        this.partyId = partyId;
        this.leaderId = leaderId;
        // List.copyOf keeps the roster order that encode writes and decode reads back entry by
        // entry.
        this.members = members != null ? List.copyOf(members) : List.of();
        this.names = names != null ? Map.copyOf(names) : Map.of();
        this.partyDisplayName = partyDisplayName != null ? partyDisplayName : "";
    }

    public static void encode(SyncPartyStateS2CPacket msg, FriendlyByteBuf buf) {

        // partyId
        buf.writeBoolean(msg.partyId != null);
        // Without the flag, decode could not tell whether an id follows, and every later field
        // would be read from the wrong position.
        if (msg.partyId != null) buf.m_130077_(msg.partyId);

        // leaderId
        buf.writeBoolean(msg.leaderId != null);
        if (msg.leaderId != null) buf.m_130077_(msg.leaderId);

        // members
        buf.m_130130_(msg.members.size());
        for (UUID id : msg.members) buf.m_130077_(id);

        // names
        buf.m_130130_(msg.names.size());
        for (Map.Entry<UUID, String> e : msg.names.entrySet()) {
            buf.m_130077_(e.getKey());
            // The limits 32 and 64 passed here must equal the ones decode passes at the matching
            // reads, or a string accepted on one side can fail on the other.
            buf.m_130072_(e.getValue() != null ? e.getValue() : "", 32);
        }

        // party display
        buf.m_130072_(msg.partyDisplayName, 64);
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

        String partyDisplayName = buf.m_130136_(64);

        // Going through the constructor copies members and names again into immutable forms, so
        // the packet never exposes the mutable ArrayList and HashMap built above.
        return new SyncPartyStateS2CPacket(partyId, leaderId, members, names, partyDisplayName);
    }

    public static void handle(SyncPartyStateS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork runs this body later, while setPacketHandled below is called at once, so the
        // packet is marked handled before any of these steps run.
        ctx.enqueueWork(() -> {
            // client-side only
            if (!FMLEnvironment.dist.isClient()) return;

            // 1) Update client state (roster + names + partyId)
            PartyHudClientState.setPartyState(msg.partyId, msg.partyDisplayName, msg.leaderId, msg.members, msg.names);

            // 2) NAME -> UUID cache
            for (Map.Entry<UUID, String> entry : msg.names.entrySet()) {
                // This runs once per entry in names, and names may hold fewer ids than the roster.
                PartyHudPlayerRegistry.registerKnownName(entry.getKey(), entry.getValue());
            }

            // 3) Preload offline skins for roster
            for (UUID memberId : msg.members) {
                SkinCache.preloadOfflineSkin(memberId);
            }

            // 4) If the menu is open -> refresh it
            var mc = Minecraft.m_91087_();
            // The screen check runs after the state update above, so refresh sees the new roster;
            // any other screen type is left alone.
            var currentScreen = mc.f_91080_;
            if (currentScreen instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
        ctx.setPacketHandled(true);
    }
}
