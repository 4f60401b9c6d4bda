/*
 * Keeps one leader UUID per team-name string and saves it as a "Leaders" list of Team/Leader
 * string pairs. load rebuilds the map from that list and m_7176_ writes it back. setLeader calls
 * m_77762_ on every accepted call, while removeTeam calls it only when a name was actually
 * present. isLeader compares a player against the stored entry.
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
 * Server-side leader storage per party name (vanilla Team name).
 * Stored in the overworld data storage so it survives restarts.
 */
public class PartyLeaderSavedData extends SavedData {

    private static final String NAME = "partyhud_party_leaders";

    /**
     * There is at most one leader per team name; setLeader replaces any previous leader.
     */
    private final Map<String, UUID> leaderByTeam = new HashMap<>();

    public static PartyLeaderSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(
                        PartyLeaderSavedData::load,
                        PartyLeaderSavedData::new,
                        NAME
                );
    }

    public static PartyLeaderSavedData load(CompoundTag tag) {
        PartyLeaderSavedData data = new PartyLeaderSavedData();

        ListTag list = tag.m_128437_("Leaders", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries with an empty Team or an unparsable Leader are dropped, and a later entry
            // with the same Team overwrites an earlier one.
            String teamName = entry.m_128461_("Team");
            try {
                UUID leaderId = UUID.fromString(entry.m_128461_("Leader"));
                if (!teamName.isEmpty()) data.leaderByTeam.put(teamName, leaderId);
            } catch (IllegalArgumentException ignored) {}
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<String, UUID> entry : leaderByTeam.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("Team", entry.getKey());
            e.m_128359_("Leader", entry.getValue().toString());
            list.add(e);
        }
        tag.m_128365_("Leaders", list);
        return tag;
    }

    public UUID getLeader(String teamName) {
        return leaderByTeam.get(teamName);
    }

    public void setLeader(String teamName, UUID leaderId) {
        // Null or empty arguments are ignored silently, matching load, which also skips empty team
        // names.
        if (teamName == null || teamName.isEmpty() || leaderId == null) return;
        leaderByTeam.put(teamName, leaderId);
        m_77762_();
    }

    public void removeTeam(String teamName) {
        if (teamName == null || teamName.isEmpty()) return;
        // remove returns null when no leader was stored, so an unknown name causes no m_77762_
        // call.
        if (leaderByTeam.remove(teamName) != null) {
            m_77762_();
        }
    }

    public boolean isLeader(String teamName, UUID playerId) {
        UUID leader = getLeader(teamName);
        // A team with no stored leader makes this false for every player, and a null playerId is
        // also false because equals(null) is false.
        return leader != null && leader.equals(playerId);
    }
}
