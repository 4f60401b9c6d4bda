// Stand-in for Minecraft's ClientPacketListener: the connection's tab list.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfo = new LinkedHashMap<>();

    public PlayerInfo m_104949_(UUID id) {
        return playerInfo.get(id);
    }

    public Collection<PlayerInfo> m_105142_() {
        return playerInfo.values();
    }

    /**
     * Minecraft's class has no such accessor; packets fill its map.
     */
    public Map<UUID, PlayerInfo> playerInfoMap() {
        return playerInfo;
    }
}
