/*
 * Exercises party invites end to end on one shared Host: sending from the players screen,
 * receiving, accepting and declining on the local client's screen, clean-up at logout, and the
 * server's refusals. Packets go out as a given player's client through the helpers, each of which
 * ticks twice so the handler has run. Results are read from players' chat lines, from the inbox of
 * packets a player received, and from rendered frames. Each test removes its players at the end,
 * so later tests start without them.
 */
package com.talvevio.partyhud;

import static com.talvevio.partyhud.HostFixture.clickText;
import static com.talvevio.partyhud.HostFixture.drew;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import com.talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import com.talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.Host;

class InviteTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = HostFixture.start();
    }

    /** As that player's client would: an invite, then the ticks that run it. */
    private static void invite(ServerPlayer from, ServerPlayer to) {
        host.sendAs(PartyHudNetwork.CHANNEL, from, new InviteToPartyC2SPacket(to.m_20148_()));
        host.tick(2);
    }

    private static void accept(ServerPlayer invited, ServerPlayer inviter) {
        host.sendAs(PartyHudNetwork.CHANNEL, invited, new AcceptInviteC2SPacket(inviter.m_20148_()));
        host.tick(2);
    }

    /**
     * Counts every invite notification in the player's inbox, so a count of 1 after two invites
     * shows that the second was not delivered.
     */
    private static long notices(ServerPlayer player) {
        return host.inbox(player).stream().filter(m -> m instanceof PartyInviteNotificationS2CPacket).count();
    }

    /**
     * The newest chat line, or null if the player has none.
     */
    private static String lastLine(ServerPlayer player) {
        List<String> lines = player.chatLines();
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    @Test
    void inviteTabSearchRightClickInvite() {
        ServerPlayer inviter = host.joinLocal("Ivy");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer carla = host.join("Carla");
        // The 200 ms ping for Bob is checked below as the icon region (0, 184).
        host.setPing(bob, 200);
        HostFixture.openScreen(host);
        // "W" is the text of the tab button that opens the list of online players.
        clickText(host, "W");
        List<Draw> list = host.frame();
        assertTrue(drew(list, "Bob") && drew(list, "Carla"), "the Invite tab lists the online players");
        assertEquals(List.of(0, 184), HostFixture.ping(list, "Bob"), "200 ms: four bars");

        // Typed text goes to the search box; "bo" keeps Bob and drops Carla.
        host.type("bo");
        List<Draw> filtered = host.frame();
        assertTrue(drew(filtered, "Bob"));
        assertFalse(drew(filtered, "Carla"), "the search box filters by name");

        // A right-click opens Bob's row menu, and its Invite entry is then clicked with the left
        // button.
        clickText(host, "Bob", 1);
        clickText(host, "Invite");
        host.tick(2);

        // Sending the invite also gave the inviter a party, named from the inviter's name as
        // "Party of Ivy".
        assertNotNull(inviter.m_5647_(), "an inviter with no party gets one");
        assertEquals("Party of Ivy", inviter.m_5647_().m_83364_().getString());
        List<Object> inbox = host.inbox(bob);
        // The notification is the newest packet in Bob's inbox and carries the inviter's id and
        // name.
        PartyInviteNotificationS2CPacket notice = (PartyInviteNotificationS2CPacket) inbox.get(inbox.size() - 1);
        assertEquals(inviter.m_20148_(), notice.getInviterId());
        assertEquals("Ivy", notice.getInviterName());
        assertEquals(0, notices(carla));
        assertEquals("Party invite sent to Bob.", lastLine(inviter));

        // Escape closes the screen before the players leave.
        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.leave(inviter);
        host.leave(bob);
        host.leave(carla);
    }

    @Test
    void receiveAnInviteAndAcceptIt() {
        ServerPlayer lena = host.joinLocal("Lena");
        ServerPlayer dave = host.join("Dave");
        invite(dave, lena);
        // The chat line is checked through host.minecraft().f_91074_ rather than through the
        // server player lena.
        assertTrue(host.minecraft().f_91074_.chatLines().contains("Dave invited you to a party."));

        HostFixture.openScreen(host);
        // The screen lists the pending invite before Accept is clicked.
        assertTrue(drew(host.frame(), "Invite from Dave"));
        clickText(host, "Accept");
        host.tick(3);

        assertNotNull(dave.m_5647_());
        // assertSame shows both players share one team object, and each side gets its own chat
        // line.
        assertSame(dave.m_5647_(), lena.m_5647_());
        assertEquals("Lena accepted your party invite.", lastLine(dave));
        assertEquals("You joined Dave's party.", lastLine(lena));
        List<Draw> after = host.frame();
        // The screen now reports Dave as leader and two members.
        assertTrue(drew(after, "Leader: Dave") && drew(after, "Members: 2"));

        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.leave(lena);
        host.leave(dave);
    }

    @Test
    void declineAnInvite() {
        ServerPlayer mia = host.joinLocal("Mia");
        ServerPlayer ned = host.join("Ned");
        invite(ned, mia);
        HostFixture.openScreen(host);
        clickText(host, "Decline");
        host.tick(2);

        List<Draw> after = host.frame();
        assertFalse(drew(after, "Invite from Ned"));
        assertTrue(drew(after, "No pending invites."));
        assertEquals("Mia declined your party invite.", lastLine(ned));
        assertEquals("You declined the party invite.", lastLine(mia));
        // The server dropped it too: it can no longer be accepted.
        accept(mia, ned);
        // Accepting after a decline gets the same refusal as an invite cancelled at logout, and
        // makes no party.
        assertEquals("That invite is no longer valid.", lastLine(mia));
        assertNull(mia.m_5647_());

        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.leave(mia);
        host.leave(ned);
    }

    @Test
    void logoutCancelsInvitesFromAndToThePlayer() {
        ServerPlayer pete = host.join("Pete");
        ServerPlayer quinn = host.join("Quinn");
        ServerPlayer rita = host.join("Rita");

        // From: the inviter logs out, and its invite can no longer be accepted when it is back.
        invite(pete, quinn);
        host.leave(pete);
        // The rejoined Pete is a new object, so the variable is reassigned before it is used
        // again.
        pete = host.join("Pete");
        accept(quinn, pete);
        assertEquals("That invite is no longer valid.", lastLine(quinn));
        assertNull(quinn.m_5647_());

        // To: the invited player logs out, and the invite is gone when it is back.
        invite(pete, rita);
        host.leave(rita);
        rita = host.join("Rita");
        // A second invite to Rita goes through instead of reporting a pending invite, which shows
        // the first was dropped when she logged out.
        invite(pete, rita);
        assertEquals("Party invite sent to Rita.", lastLine(pete));

        host.leave(pete);
        host.leave(quinn);
        host.leave(rita);
    }

    @Test
    void sendInviteRefusals() {
        ServerPlayer lead = host.join("Lead");
        ServerPlayer member = host.join("Member");
        ServerPlayer target = host.join("Target");
        // Lead gets a party by inviting, and Member joins it.
        invite(lead, member);
        accept(member, lead);
        assertSame(lead.m_5647_(), member.m_5647_());

        // Member is not the leader, so this invite is refused and no notice reaches Target.
        invite(member, target);
        assertEquals("Only the party leader can do that.", lastLine(member));
        // Member is already in Lead's party; its notice count stays at 1, from the first invite.
        invite(lead, member);
        assertEquals("That player is already in a party.", lastLine(lead));
        assertEquals(1, notices(member));
        assertEquals(0, notices(target));

        // The refused invite left nothing pending for the target, so the leader's goes through.
        invite(lead, target);
        assertEquals("Party invite sent to Target.", lastLine(lead));
        // A repeat invite to the same player is refused while the first is pending, so Target has
        // exactly one notice.
        invite(lead, target);
        assertEquals("That player already has a pending invite.", lastLine(lead));
        assertEquals(1, notices(target));

        ServerPlayer loner = host.join("Loner");
        // A self-invite is refused, sends no notice and, unlike a valid first invite, gives the
        // loner no party.
        invite(loner, loner);
        assertEquals("You cannot invite yourself.", lastLine(loner));
        assertNull(loner.m_5647_(), "a self-invite makes no party");
        assertEquals(0, notices(loner));

        for (ServerPlayer p : List.of(lead, member, target, loner)) host.leave(p);
    }
}
