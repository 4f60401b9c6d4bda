// Stand-in for FTB Teams' Team: id, owner, members and properties of a team.
package dev.ftb.mods.ftbteams.api;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import net.minecraft.server.level.ServerPlayer;

public interface Team {
    UUID getId();

    boolean isPartyTeam();

    UUID getOwner();

    Set<UUID> getMembers();

    Collection<ServerPlayer> getOnlineMembers();

    <T> T getProperty(TeamProperty<T> property);

    <T> void setProperty(TeamProperty<T> property, T value);
}
