// Stand-in for Minecraft's integrated server: overworld and nether, players, scoreboard, profile cache, operators, world folder (and Xaero's Minimap's data, which that mod adds to it).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import xaero.common.server.IMinecraftServer;
import xaero.common.server.MinecraftServerData;

public class MinecraftServer implements IMinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private MinecraftServerData xaeroMinimapServerData;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Only these two levels exist. Minecraft's server also loads the End, so getLevel with
        // another key gives null here.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, worldDir.resolve("data")));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, worldDir.resolve("DIM-1").resolve("data")));
        CompoundTag teams = DimensionDataStorage.readTag(scoreboardFile());
        if (teams != null) scoreboard.load(teams);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(null, 4, false);
    }

    /** Xaero's Minimap adds this to the server; its data initializer sets it. */
    @Override
    public MinecraftServerData getXaeroMinimapServerData() {
        return xaeroMinimapServerData;
    }

    public void setXaeroMinimapServerData(MinecraftServerData data) {
        this.xaeroMinimapServerData = data;
    }

    public int getOpLevel(UUID player) {
        return opLevels.getOrDefault(player, 0);
    }

    public void setOpLevel(UUID player, int level) {
        opLevels.put(player, level);
    }

    /** Adds a player to the overworld and the player list. */
    public ServerPlayer addPlayer(GameProfile profile) {
        profileCache.add(profile);
        ServerPlayer player = new ServerPlayer(this, m_129783_(), profile);
        playerList.m_11314_().add(player);
        return player;
    }

    public void removePlayer(ServerPlayer player) {
        playerList.m_11314_().remove(player);
    }

    public void tickLevels() {
        // Only advances each level's game time by one; a Minecraft server tick also runs entities,
        // chunks and block updates.
        for (ServerLevel level : levels.values()) level.setGameTime(level.m_46467_() + 1);
    }

    /** Writes dirty saved data of every level and the scoreboard to the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().save();
        DimensionDataStorage.writeTag(scoreboardFile(), scoreboard.save());
    }

    private Path scoreboardFile() {
        return worldDir.resolve("data").resolve("scoreboard.dat");
    }
}
