// Stand-in for Hardcore Revival's API: each player's knocked-out state and ticks left, set by the host.
package net.blay09.mods.hardcorerevival.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class HardcoreRevivalAPI {
    private static final Map<UUID, Integer> KNOCKED_OUT = new HashMap<>();

    public static boolean isKnockedOut(Player player) {
        return KNOCKED_OUT.containsKey(player.m_20148_());
    }

    public static int getKnockoutTicksLeft(Player player) {
        return KNOCKED_OUT.getOrDefault(player.m_20148_(), 0);
    }

    /** Host side: knocks a player out with the given ticks left, or revives it with a negative number. */
    public static void setKnockedOut(UUID player, int ticksLeft) {
        if (ticksLeft < 0) KNOCKED_OUT.remove(player); else KNOCKED_OUT.put(player, ticksLeft);
    }
}
