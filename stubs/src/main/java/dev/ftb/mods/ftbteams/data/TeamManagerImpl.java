// Stand-in for FTB Teams' team manager: party teams in memory, found by id or by member.
package dev.ftb.mods.ftbteams.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class TeamManagerImpl {
    final Map<UUID, PartyTeam> teams = new LinkedHashMap<>();
    MinecraftServer server;

    /** Host side: the server whose players the teams hold. */
    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    public Optional<Team> getTeamByID(UUID id) {
        return Optional.ofNullable(teams.get(id));
    }

    /**
     * Only party teams are held here, so a player in no party gets an empty Optional. In FTB Teams
     * every player also has a personal team.
     */
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        return teams.values().stream().filter(t -> t.getMembers().contains(playerId)).map(t -> (Team) t).findFirst();
    }

    public Optional<Team> getTeamForPlayer(ServerPlayer player) {
        return getTeamForPlayerID(player.m_20148_());
    }

    /**
     * The description and color arguments are ignored here. FTB Teams stores them as team
     * properties.
     */
    public PartyTeam createPartyTeam(ServerPlayer owner, String name, String description, Integer color) throws CommandSyntaxException {
        if (getTeamForPlayer(owner).isPresent()) throw new CommandSyntaxException("You are already in a party");
        PartyTeam team = new PartyTeam(this, UUID.randomUUID(), owner.m_20148_());
        team.properties.put(TeamProperties.DISPLAY_NAME, name);
        teams.put(team.getId(), team);
        TeamEvent.CREATED.invoke(new TeamCreatedEvent(team, owner));
        TeamEvent.PLAYER_CHANGED.invoke(new PlayerChangedTeamEvent(team, Optional.empty(), owner));
        return team;
    }

    /** Host side: what FTB Teams does when a player logs in. */
    public void playerLoggedIn(ServerPlayer player) {
        getTeamForPlayer(player).ifPresent(team -> TeamEvent.PLAYER_LOGGED_IN.invoke(new PlayerLoggedInAfterTeamEvent(team, player)));
    }
}
