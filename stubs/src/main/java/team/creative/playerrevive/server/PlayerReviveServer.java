// Stand-in for PlayerRevive's server class: the bleeding state of each player, set by the host, found by the mod through reflection.
package team.creative.playerrevive.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import team.creative.playerrevive.api.IBleeding;

public class PlayerReviveServer {
    private record Bleeding(boolean isBleeding, int timeLeft) implements IBleeding {}

    private static final Map<UUID, IBleeding> BLEEDING = new HashMap<>();

    public static IBleeding getBleeding(Player player) {
        return BLEEDING.getOrDefault(player.m_20148_(), new Bleeding(false, 0));
    }

    /** Host side: sets a player bleeding with the given ticks left, or stops it with a negative number. */
    public static void setBleeding(UUID player, int timeLeft) {
        if (timeLeft < 0) BLEEDING.remove(player); else BLEEDING.put(player, new Bleeding(true, timeLeft));
    }
}
