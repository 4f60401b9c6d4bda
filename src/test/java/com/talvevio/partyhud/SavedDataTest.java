/*
 * Checks that the party's leader, its member order, an offline member's name and the favourites
 * all reach the client again after a server restart. The client caches are cleared before the
 * rejoin, so only what the restarted server sends at login can fill them.
 */
package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Set;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudFavoritesClient;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

class SavedDataTest {
    @Test
    void leaderMembersAndFavouritesSurviveARestart() {
        Host host = HostFixture.start();
        ServerPlayer kim = host.joinLocal("Kim");
        ServerPlayer lou = host.join("Lou");
        HostFixture.party(host, kim, "Keepers", lou);
        HostFixture.favourite(host, kim, lou);

        host.restartServer();
        // Without these two clears, the assertions could pass on client state left over from
        // before the restart.
        PartyHudClientState.clear();
        PartyHudFavoritesClient.clearFavorites();
        // Only Kim comes back: the restarted server knows offline Lou from the member registry alone.
        kim = host.joinLocal("Kim");
        host.tick();

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        assertNotNull(state);
        assertEquals(kim.m_20148_(), state.leaderId());
        // The list is ordered, with Kim first and Lou second, so the saved member order must
        // survive the restart along with the members themselves.
        assertEquals(List.of(kim.m_20148_(), lou.m_20148_()), state.members());
        assertEquals("Lou", state.names().get(lou.m_20148_()));
        assertEquals(Set.of(lou.m_20148_()), PartyHudFavoritesClient.getFavorites());
    }
}
