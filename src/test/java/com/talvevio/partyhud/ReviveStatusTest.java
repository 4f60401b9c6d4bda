/*
 * Checks that the HUD draws a revive icon with the seconds left beside a party member who is
 * knocked out under one revive mod or bleeding under the other, and that the icon goes away once
 * both states are cleared. reviveSeconds finds the icon by its texture next to a named row, then
 * reads the text drawn just under it.
 */
package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;
import team.creative.playerrevive.server.PlayerReviveServer;

class ReviveStatusTest {
    /** The seconds drawn under a revive icon on the HUD row whose name is given, or null without an icon. */
    private static String reviveSeconds(List<Draw> frame, String name) {
        Draw row = HostFixture.find(frame, name);
        // The icon is the first revive texture drawn to the right of the row's text and within 8
        // pixels of it vertically.
        Draw icon = frame.stream().filter(d -> "TEXTURE".equals(d.kind()) && d.texture().toString().equals("partyhud:textures/gui/revive_icon.png")
                && d.x() > row.x() && Math.abs(d.y() - row.y()) <= 8).findFirst().orElse(null);
        if (icon == null) return null;
        // The label is the first text ending in "s" whose top is 0 to 4 pixels below the icon and
        // which overlaps it horizontally; an icon without such a label gives "" instead of null.
        return frame.stream().filter(d -> d.text() != null && d.text().endsWith("s") && d.y() >= icon.y2() && d.y() <= icon.y2() + 4
                && d.x() < icon.x2() && d.x2() > icon.x()).map(Draw::text).findFirst().orElse("");
    }

    @Test
    void knockedOutAndBleedingMembersShowTheReviveIconWithSecondsBesideTheirRows() {
        Host host = HostFixture.start("hardcorerevival", "playerrevive");
        ServerPlayer alice = host.joinLocal("Alice");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer carol = host.join("Carol");
        HostFixture.party(host, alice, "Crew", bob, carol);
        HostFixture.favourite(host, alice, bob, carol);
        HardcoreRevivalAPI.setKnockedOut(bob.m_20148_(), 200);
        PlayerReviveServer.setBleeding(carol.m_20148_(), 400);

        // Carol's 400 ticks show as "20s" (400 / 20 ticks a second), once a 40-tick poll and its
        // reply have passed.
        host.tick(41);
        assertEquals("20s", reviveSeconds(host.frame(), "Carol"));

        // Over one 2-second round of party-state replies the 10 seconds the server sends count down.
        Set<String> seen = new HashSet<>();
        // 41 single ticks cover one poll and its reply. Collecting every frame's label catches
        // both the "10s" the server sends for Bob's 200 ticks and the local countdown to "9s"; a
        // null in the set would mean the icon disappeared partway through.
        for (int i = 0; i < 41; i++) {
            host.tick();
            seen.add(reviveSeconds(host.frame(), "Bob"));
        }
        assertTrue(seen.contains("10s") && seen.contains("9s") && !seen.contains(null), "seen: " + seen);

        // A value of -1 clears both states, and after another poll round neither row has an icon.
        HardcoreRevivalAPI.setKnockedOut(bob.m_20148_(), -1);
        PlayerReviveServer.setBleeding(carol.m_20148_(), -1);
        host.tick(41);
        List<Draw> frame = host.frame();
        assertNull(reviveSeconds(frame, "Bob"));
        assertNull(reviveSeconds(frame, "Carol"));
    }
}
