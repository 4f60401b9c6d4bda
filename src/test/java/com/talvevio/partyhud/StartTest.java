/*
 * Checks that the host loads the mod, and that a login sync replaces stale client party state and
 * favourites even when the player who joins has no party.
 */
package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudFavoritesClient;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import standin.host.Host;

class StartTest {
    @Test
    void hostLoadsTheModAndTheLoginHandlerSyncsTheClient() {
        Host host = HostFixture.start();
        assertTrue(ModList.get().isLoaded(PartyHud.MODID));

        // Stale state from an earlier session, which the login sync must replace.
        UUID stale = UUID.randomUUID();
        // A random UUID cannot match anything the server knows, so any trace of it left after the
        // join would mean the stale state survived.
        PartyHudClientState.setPartyState(stale, "Old", stale, List.of(stale), null);
        PartyHudFavoritesClient.setFavorites(List.of(stale));

        host.joinLocal("Alice");
        host.tick();

        // A null party state and zero favourites show that the login sync overwrote the client
        // state rather than merged with it.
        assertNull(PartyHudClientState.getPartyState());
        assertEquals(0, PartyHudFavoritesClient.getFavorites().size());
    }
}
