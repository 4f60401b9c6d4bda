/*
 * Drives the party screen end to end through one host shared by the whole class: key presses,
 * typed text and clicks go in, and the assertions read the drawn frame, the server-side players
 * and the saved leader data. Buttons are found and clicked by their drawn label, so renaming a
 * label in the screen breaks these lookups. Each test joins its own players and ends by pressing
 * Escape and making them leave, because the host keeps its state from one test to the next.
 */
package com.talvevio.partyhud;

import static com.talvevio.partyhud.HostFixture.clickText;
import static com.talvevio.partyhud.HostFixture.drew;
import static com.talvevio.partyhud.HostFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import com.talvevio.partyhud.server.PartyLeaderSavedData;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.Host;

class PartyScreenTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = HostFixture.start();
    }

    @Test
    void hKeyOpensTheScreenOnlyWithALocalPlayer() {
        // No local player has joined yet, so the key press must leave f_91080_ null; this holds
        // only while every other test removes its players before it ends.
        host.press(GLFW.GLFW_KEY_H);
        host.tick();
        assertNull(host.minecraft().f_91080_);

        ServerPlayer alice = host.joinLocal("Opener");
        HostFixture.openScreen(host);
        assertTrue(host.minecraft().f_91080_ instanceof PartyHudPlayersScreen);
        // Reads the first entry of played(), so this passes only if no earlier sound was recorded
        // on this host before the screen opened.
        assertEquals("minecraft:ui.button.click", host.minecraft().m_91106_().played().get(0).getSound().getLocation().toString());
        assertTrue(drew(host.frame(), "Create Party"));
        // The player list the screen asked for came back from the server.
        assertTrue(com.talvevio.partyhud.client.PartyHudPlayerRegistry.getPlayers().stream().anyMatch(p -> p.uuid().equals(alice.m_20148_())));
        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.leave(alice);
    }

    @Test
    void createPartyThenLeaveIt() {
        ServerPlayer alice = host.joinLocal("Alice");
        HostFixture.openScreen(host);
        // Esc and Cancel close the modal; the screen stays open.
        clickText(host, "Create Party");
        host.press(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(drew(host.frame(), "Party Name"));
        clickText(host, "Create Party");
        clickText(host, "Cancel");
        assertFalse(drew(host.frame(), "Party Name"));
        clickText(host, "Create Party");

        // A blank name is refused: Enter keeps the modal open and makes no team.
        host.press(GLFW.GLFW_KEY_ENTER);
        host.tick(2);
        // Enter on an empty field sends nothing that forms a team, so m_5647_() stays null and the
        // modal is still drawn two ticks later.
        assertNull(alice.m_5647_());
        assertTrue(drew(host.frame(), "Party Name"));

        host.type("Heroes");
        List<Draw> frame = host.frame();
        Draw typed = find(frame, "Heroes");
        // Will hold the index of the last fill drawn with color 0xFF000000 that encloses the typed
        // text, strictly wider on both sides and at least as tall; it stays -1 if no such fill
        // exists.
        int frameFill = -1;
        for (int i = 0; i < frame.size(); i++) {
            Draw d = frame.get(i);
            if (d.kind().equals("FILL") && d.color() == 0xFF000000 && d.x() < typed.x() && d.x2() > typed.x2() && d.y() <= typed.y() && d.y2() >= typed.y2()) frameFill = i;
        }
        // Draws are painted in list order, so the frame must come before the last draw of the
        // text; the other way round, the fill would cover the name.
        assertTrue(frameFill >= 0 && frameFill < frame.lastIndexOf(typed), "the typed name is drawn after its frame");

        clickText(host, "Create");
        // Three ticks pass before the team and the HUD lines are read, so the create request and
        // the state that answers it have time to arrive.
        host.tick(3);
        PlayerTeam team = alice.m_5647_();
        assertNotNull(team);
        assertEquals("Heroes", team.m_83364_().getString());
        List<Draw> after = host.frame();
        assertTrue(drew(after, "Name: Heroes"));
        assertTrue(drew(after, "Leader: Alice"));
        assertTrue(drew(after, "Members: 1"));

        clickText(host, "Leave Party");
        host.tick(3);
        assertNull(alice.m_5647_());
        assertFalse(host.server().m_129896_().m_83491_().contains(team), "the last member out removes the team");
        assertTrue(drew(host.frame(), "You are not in a party."));
        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.leave(alice);
    }

    @Test
    void aLeavingLeaderHandsLeadershipToTheNextMember() {
        ServerPlayer lea = host.joinLocal("Lea");
        ServerPlayer bob = host.join("Bob");
        // Lea is passed first and Bob after her, so once Lea leaves, Bob is the only member who
        // can take over.
        HostFixture.party(host, lea, "Crew", bob);
        PlayerTeam team = bob.m_5647_();
        HostFixture.openScreen(host);
        clickText(host, "Leave Party");
        host.tick(2);

        assertNull(lea.m_5647_());
        // assertSame shows Bob keeps the very same team object, so Lea leaving neither dissolved
        // the team nor made a new one.
        assertSame(team, bob.m_5647_());
        // The saved leader is looked up by the team's m_5758_() key, which stays the same because
        // the team object is unchanged.
        assertEquals(bob.m_20148_(), PartyLeaderSavedData.get(host.server().m_129783_()).getLeader(team.m_5758_()));
        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.leave(lea);
        host.leave(bob);
    }
}
