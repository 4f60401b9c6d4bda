/*
 * Keeps a two-way mapping between player names and UUIDs and saves it as an "Entries" list of
 * Name/UUID pairs. remember keeps the two maps inverse to each other, so m_7176_ only needs to
 * write uuidByName. getName returns null for a null or unknown UUID, and getUuid returns null for
 * a null, blank or unknown name.
 */
package com.talvevio.partyhud.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent registry of known player names <-> UUIDs.
 */
public class PartyMemberRegistrySavedData extends SavedData {

    private static final String NAME = "partyhud_member_registry";

    // name -> uuid
    private final Map<String, UUID> uuidByName = new HashMap<>();
    // uuid -> name
    private final Map<UUID, String> nameByUuid = new HashMap<>();

    public static PartyMemberRegistrySavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(
                        PartyMemberRegistrySavedData::load,
                        PartyMemberRegistrySavedData::new,
                        NAME
                );
    }

    public static PartyMemberRegistrySavedData load(CompoundTag tag) {
        PartyMemberRegistrySavedData data = new PartyMemberRegistrySavedData();
        ListTag list = tag.m_128437_("Entries", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String name = entry.m_128461_("Name");
            try {
                UUID uuid = UUID.fromString(entry.m_128461_("UUID"));
                // Blank names and unparsable UUIDs are skipped; for duplicates in the tag, the
                // last entry wins in each map.
                if (!name.isBlank()) {
                    data.uuidByName.put(name, uuid);
                    data.nameByUuid.put(uuid, name);
                }
            } catch (IllegalArgumentException ignored) {}
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<String, UUID> entry : uuidByName.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("Name", entry.getKey());
            e.m_128359_("UUID", entry.getValue().toString());
            list.add(e);
        }
        tag.m_128365_("Entries", list);
        return tag;
    }

    public void remember(UUID uuid, String name) {
        if (uuid == null || name == null || name.isBlank()) return;

        // Example: if uuid A was stored as "Old" and is now remembered as "New", put returns "Old"
        // and "Old" is removed from uuidByName, so the stale name no longer resolves to A.
        String oldName = nameByUuid.put(uuid, name);
        if (oldName != null && !oldName.equals(name)) {
            uuidByName.remove(oldName);
        }

        // Second half: if "New" belonged to uuid B, B loses its name here, keeping each name tied
        // to exactly one UUID.
        UUID oldUuid = uuidByName.put(name, uuid);
        if (oldUuid != null && !oldUuid.equals(uuid)) {
            nameByUuid.remove(oldUuid);
        }

        // m_77762_ is called even when the same pair was already stored.
        m_77762_();
    }

    public UUID getUuid(String name) {
        if (name == null || name.isBlank()) return null;
        return uuidByName.get(name);
    }

    public String getName(UUID uuid) {
        if (uuid == null) return null;
        return nameByUuid.get(uuid);
    }
}
