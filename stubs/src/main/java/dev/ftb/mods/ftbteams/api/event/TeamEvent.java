// Stand-in for FTB Teams' TeamEvent: a team event, and the listener lists the mod registers on.
package dev.ftb.mods.ftbteams.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import dev.ftb.mods.ftbteams.api.Team;

public class TeamEvent {
    public static final Listeners<PlayerLoggedInAfterTeamEvent> PLAYER_LOGGED_IN = new Listeners<>();
    public static final Listeners<TeamCreatedEvent> CREATED = new Listeners<>();
    public static final Listeners<TeamEvent> DELETED = new Listeners<>();
    public static final Listeners<PlayerJoinedPartyTeamEvent> PLAYER_JOINED_PARTY = new Listeners<>();
    public static final Listeners<PlayerLeftPartyTeamEvent> PLAYER_LEFT_PARTY = new Listeners<>();
    public static final Listeners<PlayerChangedTeamEvent> PLAYER_CHANGED = new Listeners<>();
    public static final Listeners<PlayerTransferredTeamOwnershipEvent> OWNERSHIP_TRANSFERRED = new Listeners<>();
    public static final Listeners<TeamPropertiesChangedEvent> PROPERTIES_CHANGED = new Listeners<>();

    private final Team team;

    public TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    public static final class Listeners<E> {
        private final List<Consumer<E>> listeners = new ArrayList<>();

        public void register(Consumer<E> listener) {
            listeners.add(listener);
        }

        public void invoke(E event) {
            for (Consumer<E> listener : new ArrayList<>(listeners)) listener.accept(event);
        }
    }
}
