/*
 * Checks that status providers registered by another mod each have their icon drawn beside a
 * favourite member's row and their text drawn in the same frame. One provider is registered
 * through PartyHudApi and one through a listener for the register event. The helper builds a
 * provider that answers only for one target player, so only Bob's row should get these statuses.
 * The order matters: providers are registered before the party exists, then the favourite is set
 * and ticks run before the frame is read.
 */
package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.talvevio.partyhud.api.client.status.PartyHudApi;
import com.talvevio.partyhud.api.client.status.PartyHudRegisterExternalStatusesEvent;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusProvider;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import standin.host.Host;

class ExternalStatusTest {
    /** Another mod's provider: a status with the given icon and text for one player. */
    private static PartyHudExternalStatusProvider provider(String id, UUID target, String text) {
        return new PartyHudExternalStatusProvider() {
            public String id() {
                return id;
            }

            public PartyHudExternalStatusEntry getStatus(UUID player) {
                // Any player other than the target gets null, so this provider adds nothing to
                // other rows.
                return player.equals(target) ? new PartyHudExternalStatusEntry(id, new ResourceLocation("othermod", id + ".png"), text, 0xFFFFFFFF, 16) : null;
            }
        };
    }

    @Test
    void providersFromTheApiAndFromTheRegisterEventShowOnAFavouriteMembersRow() {
        Host host = HostFixture.start();
        ServerPlayer alice = host.joinLocal("Alice");
        ServerPlayer bob = host.join("Bob");
        // Another mod registers before the HUD's first frame, one way each.
        PartyHudApi.registerExternalStatusProvider(provider("api", bob.m_20148_(), "API"));
        MinecraftForge.EVENT_BUS.addListener((PartyHudRegisterExternalStatusesEvent e) -> e.register(provider("event", bob.m_20148_(), "EVT")));

        HostFixture.party(host, alice, "Crew", bob);
        HostFixture.favourite(host, alice, bob);
        host.tick(11);

        List<Draw> frame = host.frame();
        Draw row = HostFixture.find(frame, "Bob");
        for (String id : List.of("api", "event")) {
            // The icon is matched by the texture's full text form, e.g. "othermod:api.png" for the
            // provider with id "api".
            Draw icon = frame.stream().filter(d -> d.texture() != null && d.texture().toString().equals("othermod:" + id + ".png")).findFirst().orElse(null);
            // Beside the row means to the right of the name text and within 8 pixels of its y.
            assertTrue(icon != null && icon.x() > row.x() && Math.abs(icon.y() - row.y()) <= 8, id + " icon beside Bob's row: " + frame);
        }
        assertTrue(HostFixture.drew(frame, "API") && HostFixture.drew(frame, "EVT"), Host.texts(frame).toString());
    }
}
