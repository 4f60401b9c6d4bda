// Stand-in for FTB Teams' PartyTeam: joining, leaving and ownership transfer fire the team events.
package dev.ftb.mods.ftbteams.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredTeamOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class PartyTeam implements Team {
    private final TeamManagerImpl manager;
    private final UUID id;
    private UUID owner;
    private final Set<UUID> members = new LinkedHashSet<>();
    final Map<TeamProperty<?>, Object> properties = new HashMap<>();

    PartyTeam(TeamManagerImpl manager, UUID id, UUID owner) {
        this.manager = manager;
        this.id = id;
        this.owner = owner;
        members.add(owner);
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public boolean isPartyTeam() {
        return true;
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    @Override
    public Set<UUID> getMembers() {
        return members;
    }

    @Override
    public Collection<ServerPlayer> getOnlineMembers() {
        return members.stream().map(manager.server.m_6846_()::m_11259_).filter(Objects::nonNull).toList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(TeamProperty<T> property) {
        return (T) properties.getOrDefault(property, property.getDefaultValue());
    }

    @Override
    public <T> void setProperty(TeamProperty<T> property, T value) {
        properties.put(property, value);
        TeamEvent.PROPERTIES_CHANGED.invoke(new TeamPropertiesChangedEvent(this));
    }

    public void join(ServerPlayer player) throws CommandSyntaxException {
        if (manager.getTeamForPlayer(player).isPresent()) throw new CommandSyntaxException("Already in a party");
        members.add(player.m_20148_());
        // The previous team is null here because this stub keeps no personal teams. FTB Teams
        // passes the player team that the joining player left.
        TeamEvent.PLAYER_JOINED_PARTY.invoke(new PlayerJoinedPartyTeamEvent(this, null, player));
        TeamEvent.PLAYER_CHANGED.invoke(new PlayerChangedTeamEvent(this, Optional.empty(), player));
    }

    public void leave(UUID playerId) throws CommandSyntaxException {
        if (!members.contains(playerId)) throw new CommandSyntaxException("Not a member");
        if (playerId.equals(owner) && members.size() > 1) throw new CommandSyntaxException("The owner must transfer ownership first");
        members.remove(playerId);
        ServerPlayer player = manager.server.m_6846_().m_11259_(playerId);
        // The player team is null because this stub has no personal team for the player to return
        // to.
        TeamEvent.PLAYER_LEFT_PARTY.invoke(new PlayerLeftPartyTeamEvent(this, null, player));
        if (members.isEmpty()) {
            manager.teams.remove(id);
            TeamEvent.DELETED.invoke(new TeamEvent(this));
        }
        // The new team is null for the same reason. FTB Teams moves the player back to their
        // personal team.
        if (player != null) TeamEvent.PLAYER_CHANGED.invoke(new PlayerChangedTeamEvent(null, Optional.of(this), player));
    }

    public void transferOwnership(CommandSourceStack source, GameProfile to) throws CommandSyntaxException {
        boolean byOwner = source.getPlayer() != null && source.getPlayer().m_20148_().equals(owner);
        if (!byOwner && !source.hasPermission(2)) throw new CommandSyntaxException("Only the owner can transfer ownership");
        if (!members.contains(to.getId())) throw new CommandSyntaxException("Not a member");
        ServerPlayer from = manager.server.m_6846_().m_11259_(owner);
        owner = to.getId();
        TeamEvent.OWNERSHIP_TRANSFERRED.invoke(new PlayerTransferredTeamOwnershipEvent(this, from, manager.server.m_6846_().m_11259_(owner)));
    }
}
