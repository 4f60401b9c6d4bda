// Stand-in for FTB Teams' PlayerTransferredTeamOwnershipEvent; from and to are null when offline.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;
import net.minecraft.server.level.ServerPlayer;

public class PlayerTransferredTeamOwnershipEvent extends TeamEvent {
    private final ServerPlayer from;
    private final ServerPlayer to;

    public PlayerTransferredTeamOwnershipEvent(Team team, ServerPlayer from, ServerPlayer to) {
        super(team);
        this.from = from;
        this.to = to;
    }

    public ServerPlayer getFrom() {
        return from;
    }

    public ServerPlayer getTo() {
        return to;
    }
}
