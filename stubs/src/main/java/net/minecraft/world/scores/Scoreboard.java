// Stand-in for Minecraft's Scoreboard: teams by name and the team of each player name.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamByPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        // Minecraft also fires team-added and other change hooks, which ServerScoreboard uses to
        // update clients; no method here notifies anyone.
        teams.put(name, team);
        return team;
    }

    public void m_83475_(PlayerTeam team) {
        for (String player : team.m_6809_()) teamByPlayer.remove(player);
        teams.remove(team.m_5758_());
    }

    public Collection<PlayerTeam> m_83491_() {
        return teams.values();
    }

    public PlayerTeam m_83500_(String playerName) {
        return teamByPlayer.get(playerName);
    }

    public boolean m_6546_(String playerName, PlayerTeam team) {
        PlayerTeam current = m_83500_(playerName);
        if (current != null) m_6519_(playerName, current);
        teamByPlayer.put(playerName, team);
        return team.m_6809_().add(playerName);
    }

    public void m_6519_(String playerName, PlayerTeam team) {
        if (m_83500_(playerName) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        }
        teamByPlayer.remove(playerName);
        team.m_6809_().remove(playerName);
    }

    /** Host side: the teams as saved with the world. */
    public CompoundTag save() {
        // Only the name, plain display text and members are kept; Minecraft stores the display
        // name as JSON along with colour, prefix, suffix and options.
        ListTag list = new ListTag();
        for (PlayerTeam team : teams.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Name", team.m_5758_());
            t.m_128359_("DisplayName", team.m_83364_().getString());
            ListTag players = new ListTag();
            for (String player : team.m_6809_()) players.add(StringTag.m_129297_(player));
            t.m_128365_("Players", players);
            list.add(t);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Teams", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag list = tag.m_128437_("Teams", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            PlayerTeam team = m_83492_(t.m_128461_("Name"));
            team.m_83353_(Component.m_237113_(t.m_128461_("DisplayName")));
            ListTag players = t.m_128437_("Players", 8);
            for (int j = 0; j < players.size(); j++) m_6546_(players.m_128778_(j), team);
        }
    }
}
