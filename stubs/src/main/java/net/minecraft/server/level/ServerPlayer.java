// Stand-in for Minecraft's ServerPlayer: a connected player on the server, with its chat lines.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level();
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Only sets the level, position and rotation; Minecraft's teleport also moves the player
        // between levels and informs the client.
        setLevel(level);
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    public boolean m_20310_(int level) {
        return f_8924_.getOpLevel(m_20148_()) >= level;
    }

    public PlayerTeam m_5647_() {
        return f_8924_.m_129896_().m_83500_(m_6302_());
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, f_8924_.getOpLevel(m_20148_()), false);
    }
}
