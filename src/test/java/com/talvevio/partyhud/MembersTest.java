/*
 * Drives the party screen's Members and My Party tabs as the local player and checks the rows, the
 * right-click menus and the server rules behind kick, favourites and teleport. UI steps go through
 * screen(), which keeps only what the screen drew, so a name on the HUD underneath cannot satisfy
 * a lookup; click and menu find text in that slice and click its middle. Server-only rules are
 * checked by sending packets directly and reading chat lines, positions or saved data. After each
 * test every player leaves, the local one last, so no test inherits another's party, favourites or
 * open screen.
 */
package com.talvevio.partyhud;

import static com.talvevio.partyhud.HostFixture.drew;
import static com.talvevio.partyhud.HostFixture.find;
import static com.talvevio.partyhud.HostFixture.ping;
import static com.talvevio.partyhud.network.PartyHudNetwork.CHANNEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import com.talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import com.talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import com.talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import com.talvevio.partyhud.network.packets.LeavePartyC2SPacket;
import com.talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import com.talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;
import com.talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;
import com.talvevio.partyhud.server.PartyFavoritesSavedData;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.Host;

class MembersTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = HostFixture.start();
    }

    /** Everyone leaves (the local player last), which also closes the screen, so no test sees another's leftovers. */
    @AfterEach
    void everyoneLeaves() {
        // The list is copied first so that players can leave while it is walked; the local player
        // is skipped here and removed after the others.
        for (ServerPlayer p : new ArrayList<>(host.server().m_6846_().m_11314_())) if (!host.isLocal(p)) host.leave(p);
        // localServerPlayer() is null when no local player joined, as in the tests that use only
        // host.join.
        if (host.localServerPlayer() != null) host.leave(host.localServerPlayer());
    }

    /** Renders a frame and keeps what the open screen drew (from its background on), not the HUD under it. */
    private static List<Draw> screen() {
        List<Draw> frame = host.frame();
        // Finds the first draw that uses the screen's BG_TEXTURE, and orElseThrow fails if no
        // screen is open; the slice runs from that index to the end of the frame.
        int start = IntStream.range(0, frame.size())
                .filter(i -> PartyHudPlayersScreen.BG_TEXTURE.equals(frame.get(i).texture())).findFirst().orElseThrow();
        return frame.subList(start, frame.size());
    }

    /** Clicks the middle of a text the screen drew, with a mouse button (0 left, 1 right). */
    private static void click(String text, int button) {
        Draw draw = find(screen(), text);
        // Clicks halfway between x and x2 and between y and y2; e.g. a name drawn from x 40 to 60
        // is clicked at x 50.
        host.click((draw.x() + draw.x2()) / 2, (draw.y() + draw.y2()) / 2, button);
    }

    /** H opens the screen; then a click on the tab button ("P" My Party, "M" Members). */
    private static void openTab(String tab) {
        HostFixture.openScreen(host);
        click(tab, 0);
    }

    /** Right-clicks a row by its name, then clicks an entry of the menu that opens. */
    private static void menu(String row, String option) {
        click(row, 1);
        click(option, 0);
        // One tick runs after the menu click, before the caller checks the server or the next
        // frame.
        host.tick();
    }

    private static long stars(List<Draw> frame) {
        // Counts drawn "★" texts, which the tests match by y to the favourite rows.
        return frame.stream().filter(d -> "★".equals(d.text())).count();
    }

    @Test
    void membersTabRowsAndItsMenuWithKickForTheLeaderOnly() {
        ServerPlayer zed = host.join("Zed");
        ServerPlayer abe = host.join("Abe");
        ServerPlayer cara = host.join("Cara");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer lena = host.joinLocal("Lena");
        // Zed leads; Bob then leaves, so he stays a member but is offline.
        HostFixture.party(host, zed, "Crew", lena, abe, cara, bob);
        host.leave(bob);
        host.setPing(abe, 200);
        host.setPing(cara, 20);
        // A latency of -1 is the case checked as "no latency yet" below.
        host.setPing(zed, -1);
        // Cara becomes a favourite, so exactly one star should appear, on her row.
        host.sendAs(CHANNEL, lena, new MarkFavoriteC2SPacket(cara.m_20148_(), true));
        openTab("M");

        List<Draw> frame = screen();
        List<String> names = List.of("Lena", "Zed", "Abe", "Cara", "Bob");
        // Keeps only the five names, in drawing order: Lena as self, then Zed as leader, then the
        // online Abe and Cara by name, then the offline Bob, although "Bob" sorts before "Cara".
        assertEquals(names, Host.texts(frame).stream().filter(names::contains).toList(), "self, leader, online, then by name");
        // The Leader label is matched to Zed's row by y.
        assertEquals(find(frame, "Zed").y(), find(frame, "Leader").y());
        assertEquals(find(frame, "Cara").y(), find(frame, "★").y());
        assertEquals(1, stars(frame));
        assertEquals(List.of(0, 176), ping(frame, "Cara"), "under 150 ms: five bars");
        assertEquals(List.of(0, 184), ping(frame, "Abe"), "200 ms: four bars");
        assertEquals(List.of(0, 216), ping(frame, "Zed"), "no latency yet: the no-connection icon");
        // Bob is offline, so no ping icon is drawn at his row's height and ping() returns an empty
        // list.
        assertEquals(List.of(), ping(frame, "Bob"));
        assertEquals(0x888888, find(frame, "Bob").color(), "an offline member is greyed");

        // Not the leader: no Kick; and the own row opens no menu.
        click("Abe", 1);
        frame = screen();
        assertTrue(drew(frame, "Add to Favorites") && drew(frame, "Teleport to Player"));
        assertFalse(drew(frame, "Kick from Party"));
        // The click at (0, 0) closes the menu before the next right-click.
        host.click(0, 0);
        click("Lena", 1);
        // The own row opens no menu entries.
        assertFalse(drew(screen(), "Add to Favorites"));

        // Zed hands leadership to Lena, so the Leader label moves to her row and the Kick entry
        // becomes hers to use.
        host.sendAs(CHANNEL, zed, new DelegateLeaderC2SPacket(lena.m_20148_()));
        host.tick();
        frame = screen();
        assertEquals(find(frame, "Lena").y(), find(frame, "Leader").y());
        // The team object is kept to check that the kick leaves Lena in the same team rather than
        // a new one.
        PlayerTeam team = lena.m_5647_();
        menu("Zed", "Kick from Party");

        assertNull(zed.m_5647_());
        assertSame(team, lena.m_5647_());
        // Zed's row is gone from the screen after the menu step's single tick.
        assertFalse(drew(screen(), "Zed"));
        assertTrue(lena.chatLines().contains("You kicked Zed from the party."), lena.chatLines().toString());
        assertTrue(zed.chatLines().contains("You were kicked from the party by Lena."), zed.chatLines().toString());
    }

    @Test
    void favouritesFromTheMembersMenuAndTheFavoritesPanelFollowTheParty() {
        ServerPlayer mia = host.joinLocal("Mia");
        ServerPlayer ned = host.join("Ned");
        ServerPlayer ola = host.join("Ola");
        HostFixture.party(host, mia, "Crew", ned, ola);
        openTab("M");

        // Two adds give two stars; removing Ned leaves one, on Ola's row.
        menu("Ned", "Add to Favorites");
        menu("Ola", "Add to Favorites");
        List<Draw> frame = screen();
        assertEquals(2, stars(frame));
        menu("Ned", "Remove from Favorites");
        frame = screen();
        assertEquals(1, stars(frame));
        assertEquals(find(frame, "Ola").y(), find(frame, "★").y());

        // "P" switches to the My Party tab, whose favourites panel lists only Ola.
        click("P", 0);
        frame = screen();
        assertTrue(drew(frame, "Ola"));
        assertFalse(drew(frame, "Ned"));
        // Removing the last favourite shows the empty-panel text.
        menu("Ola", "Remove from Favorites");
        assertTrue(drew(screen(), "No favorites yet."));

        // A member who leaves or is kicked stops being a favourite: back in the party, no star.
        host.sendAs(CHANNEL, mia, new MarkFavoriteC2SPacket(ned.m_20148_(), true));
        host.sendAs(CHANNEL, mia, new MarkFavoriteC2SPacket(ola.m_20148_(), true));
        host.tick();
        // Both now show in the favourites panel, which stays on the P tab.
        assertTrue(drew(screen(), "Ned") && drew(screen(), "Ola"));
        host.sendAs(CHANNEL, ola, new LeavePartyC2SPacket());
        host.sendAs(CHANNEL, mia, new KickFromPartyC2SPacket(ned.m_20148_()));
        host.tick();
        // Both rejoin through fresh invites; the Members tab then shows them with no stars, so the
        // leave and the kick cleared Mia's favourites of them.
        HostFixture.invite(host, mia, ned);
        HostFixture.invite(host, mia, ola);
        click("M", 0);
        frame = screen();
        assertTrue(drew(frame, "Ned") && drew(frame, "Ola"));
        assertEquals(0, stars(frame));
    }

    @Test
    void teleportFromTheMembersTabAndTheFavoritesPanelForOperatorsOnly() {
        ServerPlayer tia = host.joinLocal("Tia");
        ServerPlayer uma = host.join("Uma");
        HostFixture.party(host, tia, "Crew", uma);
        // Uma is moved to Level.f_46429_ at (10, 70, 20), while Tia is in Level.f_46428_, as the
        // assert after the refusal shows.
        host.moveTo(uma, Level.f_46429_, 10, 70, 20, 90, 0);
        openTab("M");

        menu("Uma", "Teleport to Player");
        // Without an operator level the request is refused and Tia stays in Level.f_46428_.
        assertTrue(tia.chatLines().contains("You do not have permission to teleport."), tia.chatLines().toString());
        assertSame(Level.f_46428_, tia.level().m_46472_());

        // After setOpLevel(…, 2), the same menu entry moves Tia to Uma's level and exact
        // coordinates.
        host.server().setOpLevel(tia.m_20148_(), 2);
        menu("Uma", "Teleport to Player");
        assertSame(Level.f_46429_, tia.level().m_46472_());
        assertEquals(List.of(10.0, 70.0, 20.0), List.of(tia.m_20185_(), tia.m_20186_(), tia.m_20189_()));
        assertTrue(tia.chatLines().contains("Teleported to Uma."), tia.chatLines().toString());

        // The favourites panel on the P tab offers the same teleport; Uma is moved first so this
        // second teleport is seen to land at (-5, 64, 7).
        host.sendAs(CHANNEL, tia, new MarkFavoriteC2SPacket(uma.m_20148_(), true));
        host.moveTo(uma, Level.f_46428_, -5, 64, 7, 0, 0);
        host.tick();
        click("P", 0);
        menu("Uma", "Teleport to Player");
        assertSame(Level.f_46428_, tia.level().m_46472_());
        assertEquals(List.of(-5.0, 64.0, 7.0), List.of(tia.m_20185_(), tia.m_20186_(), tia.m_20189_()));
    }

    @Test
    void kickIsRefusedForANonLeaderAndForOneself() {
        ServerPlayer kai = host.join("Kai");
        ServerPlayer lou = host.join("Lou");
        ServerPlayer max = host.join("Max");
        HostFixture.party(host, kai, "Crew", lou, max);
        PlayerTeam team = kai.m_5647_();

        // Both refused kicks are sent before a single tick; afterwards all three players still
        // share the team object.
        host.sendAs(CHANNEL, lou, new KickFromPartyC2SPacket(max.m_20148_()));
        host.sendAs(CHANNEL, kai, new KickFromPartyC2SPacket(kai.m_20148_()));
        host.tick();
        assertTrue(lou.chatLines().contains("Only the party leader can do that."), lou.chatLines().toString());
        assertTrue(kai.chatLines().contains("You cannot kick yourself."), kai.chatLines().toString());
        for (ServerPlayer p : List.of(kai, lou, max)) assertSame(team, p.m_5647_());
    }

    @Test
    void teleportIsRefusedForANonMemberOrAnOfflineTarget() {
        ServerPlayer vic = host.join("Vic");
        ServerPlayer wes = host.join("Wes");
        ServerPlayer yul = host.join("Yul");
        ServerPlayer xan = host.join("Xan");
        HostFixture.party(host, vic, "Crew", wes, yul);
        // Xan is online but outside the party; Yul is a member who then logs out.
        host.moveTo(xan, Level.f_46428_, 200, 64, 200, 0, 0);
        host.leave(yul);

        // An operator (the refusal of a non-operator is in the teleport test above).
        host.server().setOpLevel(wes.m_20148_(), 2);
        host.sendAs(CHANNEL, wes, new TeleportToPartyMemberC2SPacket(xan.m_20148_()));
        host.sendAs(CHANNEL, wes, new TeleportToPartyMemberC2SPacket(yul.m_20148_()));
        host.tick();
        // The last two chat lines, in send order: first the refusal for the non-member, then the
        // refusal for the offline target.
        assertEquals(List.of("That player is not in your party.", "That player is offline."),
                wes.chatLines().subList(wes.chatLines().size() - 2, wes.chatLines().size()));
        // Wes is still at x 0 and z 0, so neither request moved him.
        assertEquals(List.of(0.0, 0.0), List.of(wes.m_20185_(), wes.m_20189_()));
    }

    @Test
    void theNinthFavouriteIsRefused() {
        ServerPlayer fay = host.join("Fay");
        List<ServerPlayer> members = new ArrayList<>();
        // Nine members, so the favourite list can overflow by one.
        for (int i = 1; i <= 9; i++) members.add(host.join("Fan" + i));
        HostFixture.party(host, fay, "Crew", members.toArray(ServerPlayer[]::new));

        // Marks all nine in order, then takes the last SyncFavoritesS2CPacket Fay received through
        // reduce((a, b) -> b).
        for (ServerPlayer member : members) host.sendAs(CHANNEL, fay, new MarkFavoriteC2SPacket(member.m_20148_(), true));
        host.tick();
        List<Object> inbox = host.inbox(fay);
        SyncFavoritesS2CPacket last = (SyncFavoritesS2CPacket) inbox.stream().filter(SyncFavoritesS2CPacket.class::isInstance)
                .reduce((a, b) -> b).orElseThrow();
        // The synced set holds the first eight, Fan1 to Fan8, and the ninth add is dropped.
        assertEquals(Set.copyOf(members.subList(0, 8).stream().map(ServerPlayer::m_20148_).toList()), Set.copyOf(last.favorites));
    }

    @Test
    void aPlayerWhoIsKickedOrLeavesTakesNoFavouritesIntoTheNextParty() {
        ServerPlayer ruben = host.join("Ruben");
        ServerPlayer haldis = host.join("Haldis");
        ServerPlayer leif = host.join("Leif");
        List<ServerPlayer> others = new ArrayList<>();
        // Haldis favourites the six guards and Ruben, then Leif, which makes eight; Leif
        // favourites the guards and Ruben, which makes seven.
        for (int i = 1; i <= 6; i++) others.add(host.join("Guard" + i));
        HostFixture.party(host, ruben, "Old", haldis, leif);
        HostFixture.invite(host, ruben, others.toArray(ServerPlayer[]::new));
        others.add(ruben);
        HostFixture.favourite(host, haldis, others.toArray(ServerPlayer[]::new));
        HostFixture.favourite(host, haldis, leif);
        HostFixture.favourite(host, leif, others.toArray(ServerPlayer[]::new));

        // Haldis is kicked and Leif leaves, then both join Jorunn's new party and favourite
        // Jorunn.
        host.sendAs(CHANNEL, ruben, new KickFromPartyC2SPacket(haldis.m_20148_()));
        host.sendAs(CHANNEL, leif, new LeavePartyC2SPacket());
        ServerPlayer jorunn = host.join("Jorunn");
        HostFixture.party(host, jorunn, "New", haldis, leif);
        HostFixture.favourite(host, haldis, jorunn);
        HostFixture.favourite(host, leif, jorunn);

        // Read from the server's saved data: each player holds only Jorunn, so none of the earlier
        // favourites came along, and Haldis's add was not refused as a ninth.
        PartyFavoritesSavedData favourites = PartyFavoritesSavedData.get(host.server().m_129783_());
        assertEquals(Set.of(jorunn.m_20148_()), favourites.getFavorites(haldis.m_20148_()));
        assertEquals(Set.of(jorunn.m_20148_()), favourites.getFavorites(leif.m_20148_()));
    }
}
