// Stand-in for Minecraft's CommandSourceStack: who runs a command and at which permission level.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(ServerPlayer player, int permission, boolean silent) {
        this.player = player;
        this.permission = permission;
        this.silent = silent;
    }

    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(player, permission, true);
    }

    /**
     * Always a new stack in this stub, whereas Minecraft returns the same stack when the level is
     * unchanged.
     */
    public CommandSourceStack m_81325_(int permission) {
        return new CommandSourceStack(player, permission, silent);
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }
}
