// Stand-in for FTB Teams' PlayerLeftPartyTeamEvent; the player is null when offline.
package dev.ftb.mods.ftbteams.api.event;

import java.util.UUID;

import dev.ftb.mods.ftbteams.api.Team;
import net.minecraft.server.level.ServerPlayer;

public class PlayerLeftPartyTeamEvent extends TeamEvent {
    private final Team playerTeam;
    private final UUID playerId;
    private final ServerPlayer player;

    public PlayerLeftPartyTeamEvent(Team team, Team playerTeam, UUID playerId, ServerPlayer player) {
        super(team);
        this.playerTeam = playerTeam;
        this.playerId = playerId;
        this.player = player;
    }

    public Team getPlayerTeam() {
        return playerTeam;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
