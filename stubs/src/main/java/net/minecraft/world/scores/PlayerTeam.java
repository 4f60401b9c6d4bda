// Stand-in for Minecraft's PlayerTeam: a scoreboard team with a display name and member names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component displayName;
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    public String m_5758_() {
        return name;
    }

    public Collection<String> m_6809_() {
        return players;
    }

    public Component m_83364_() {
        return displayName;
    }

    public void m_83353_(Component displayName) {
        // A null name falls back to the team name; Minecraft throws IllegalArgumentException.
        this.displayName = displayName == null ? Component.m_237113_(name) : displayName;
    }
}
