/*
 * Keeps a saved one-to-one pairing between vanilla team names and FTB team UUIDs in two maps that
 * are kept as inverses of each other. load rebuilds both maps from a "Links" list of compounds,
 * and m_7176_ writes that list back from the name-keyed map alone. link and the two remove methods
 * edit both maps together and call m_77762_ only when something is stored or removed. get obtains
 * the shared instance for a level by passing load, the no-argument constructor and NAME to
 * m_164861_.
 */
package com.talvevio.partyhud.compat.ftb;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PartyLinkSavedData extends SavedData {

    private static final String NAME = "partyhud_ftb_links";

    /**
     * Every name here maps to exactly the UUID that maps back to it in vanillaTeamByFtbId, and
     * every mutator must update both maps to keep this.
     */
    private final Map<String, UUID> ftbIdByVanillaTeam = new HashMap<>();
    private final Map<UUID, String> vanillaTeamByFtbId = new HashMap<>();

    public static PartyLinkSavedData get(ServerLevel level) {
        return level.m_7654_()
                .m_129783_()
                .m_8895_()
                .m_164861_(PartyLinkSavedData::load, PartyLinkSavedData::new, NAME);
    }

    /**
     * Entries with a blank name or ID, or an ID that UUID.fromString rejects, are skipped rather
     * than failing the whole load.
     */
    public static PartyLinkSavedData load(CompoundTag tag) {
        PartyLinkSavedData data = new PartyLinkSavedData();

        // 10 is the NBT compound tag type
        ListTag list = tag.m_128437_("Links", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);

            String vanillaTeam = entry.m_128461_("VanillaTeam");
            String ftb = entry.m_128461_("FtbTeamId");

            if (vanillaTeam.isBlank() || ftb.isBlank()) {
                continue;
            }

            try {
                UUID ftbId = UUID.fromString(ftb);
                data.ftbIdByVanillaTeam.put(vanillaTeam, ftbId);
                data.vanillaTeamByFtbId.put(ftbId, vanillaTeam);
            } catch (IllegalArgumentException ignored) {
            }
        }

        return data;
    }

    /**
     * Only the forward map is written, because the reverse map can be rebuilt from it on load.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();

        for (Map.Entry<String, UUID> entry : ftbIdByVanillaTeam.entrySet()) {
            CompoundTag link = new CompoundTag();
            link.m_128359_("VanillaTeam", entry.getKey());
            link.m_128359_("FtbTeamId", entry.getValue().toString());
            list.add(link);
        }

        tag.m_128365_("Links", list);
        return tag;
    }

    /**
     * Replaces any earlier pairing on either side, so one name never holds two IDs and one ID
     * never holds two names.
     */
    public void link(String vanillaTeamName, UUID ftbTeamId) {
        if (vanillaTeamName == null || vanillaTeamName.isBlank() || ftbTeamId == null) {
            return;
        }

        // For example, with red->A and blue->B, link("red", B) first drops A's reverse entry, then
        // the next step drops blue, leaving only red<->B.
        UUID oldFtb = ftbIdByVanillaTeam.put(vanillaTeamName, ftbTeamId);
        if (oldFtb != null && !oldFtb.equals(ftbTeamId)) {
            vanillaTeamByFtbId.remove(oldFtb);
        }

        String oldVanilla = vanillaTeamByFtbId.put(ftbTeamId, vanillaTeamName);
        if (oldVanilla != null && !oldVanilla.equals(vanillaTeamName)) {
            ftbIdByVanillaTeam.remove(oldVanilla);
        }

        m_77762_();
    }

    public UUID getFtbIdByVanillaTeamName(String vanillaTeamName) {
        return vanillaTeamName == null ? null : ftbIdByVanillaTeam.get(vanillaTeamName);
    }

    public String getVanillaTeamNameByFtbId(UUID ftbTeamId) {
        return ftbTeamId == null ? null : vanillaTeamByFtbId.get(ftbTeamId);
    }

    public void removeByVanillaTeamName(String vanillaTeamName) {
        if (vanillaTeamName == null || vanillaTeamName.isBlank()) {
            return;
        }

        // m_77762_ runs only when a pairing existed, so removing an unknown name changes nothing.
        UUID ftbId = ftbIdByVanillaTeam.remove(vanillaTeamName);
        if (ftbId != null) {
            vanillaTeamByFtbId.remove(ftbId);
            m_77762_();
        }
    }

    public void removeByFtbTeamId(UUID ftbTeamId) {
        if (ftbTeamId == null) {
            return;
        }

        // Mirrors removeByVanillaTeamName from the ID side.
        String vanilla = vanillaTeamByFtbId.remove(ftbTeamId);
        if (vanilla != null) {
            ftbIdByVanillaTeam.remove(vanilla);
            m_77762_();
        }
    }
}
