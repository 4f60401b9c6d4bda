/*
 * Runs one Host with the FTB Teams compat option on in the common config and the ftbteams mod
 * loaded, then changes parties from both sides and compares them. PartyHud actions arrive as C2S
 * packets through send, which ticks once after each so the server has handled them before the
 * asserts. FTB-side changes go straight through the FTB manager and team objects. The checks cover
 * member, owner and display-name mirroring, an FTB party rebuilt at login, FTB joins and leaves
 * flowing back to PartyHud and the client state, a party made on the screen, and leader hand-off.
 * All tests share one host, so each uses its own player names.
 */
package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.compat.ftb.PartyLinkSavedData;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import com.talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import com.talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import com.talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import com.talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import com.talvevio.partyhud.network.packets.LeavePartyC2SPacket;
import com.talvevio.partyhud.server.PartyLeaderSavedData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.Host;

/** Job 21 (FTB Teams mirroring), issue 5 (FTB listeners registered once the config is loaded) and issues 15 and 16. */
class FtbTeamsTest {
    /**
     * Shared by every test in the class and started once in start().
     */
    private static Host host;
    /**
     * FTB's team manager, read once when the class loads; tests query and change FTB parties
     * through it directly.
     */
    private static final TeamManagerImpl FTB = FTBTeamsAPI.api().getManager();

    @BeforeAll
    static void start() {
        // The config line goes into config/partyhud-common.toml of a new game folder (see
        // HostFixture.gameDir), and the extra argument names the optional mod to load.
        host = Host.start(HostFixture.gameDir("[partyhud]", "enableFtbTeamsCompat = true"), "ftbteams");
    }

    /**
     * Sends msg as if from the sender's client, then ticks once so the handler has run before the
     * caller checks any state.
     */
    private static void send(ServerPlayer sender, Object msg) {
        host.sendAs(PartyHudNetwork.CHANNEL, sender, msg);
        host.tick();
    }

    private static Team ftbTeamOf(ServerPlayer player) {
        // Gives null when the player has no FTB team, so callers can use assertNotNull and
        // assertNull on it.
        return FTB.getTeamForPlayer(player).orElse(null);
    }

    @Test
    void partyHudPartiesAreMirroredToFtbParties() {
        ServerPlayer lead = host.join("Lead");
        ServerPlayer mia = host.join("Mia");
        ServerPlayer ned = host.join("Ned");
        ServerPlayer ola = host.join("Ola");

        // Creating a party must make an FTB party owned by the creator, with the packet's name as
        // its DISPLAY_NAME.
        send(lead, new CreatePartyC2SPacket("Raiders"));
        Team team = ftbTeamOf(lead);
        assertNotNull(team, "creating a party makes an FTB party");
        assertEquals(lead.m_20148_(), team.getOwner());
        assertEquals("Raiders", team.getProperty(TeamProperties.DISPLAY_NAME));

        // Each member needs an invite from the leader and then an accept from its own client;
        // after three rounds the FTB party holds all four.
        for (ServerPlayer member : List.of(mia, ned, ola)) {
            send(lead, new InviteToPartyC2SPacket(member.m_20148_()));
            send(member, new AcceptInviteC2SPacket(lead.m_20148_()));
        }
        assertEquals(Set.of(lead.m_20148_(), mia.m_20148_(), ned.m_20148_(), ola.m_20148_()), team.getMembers());

        // Both a kick and a leave must drop the player from the FTB party, leaving only Lead and
        // Mia, and neither player may keep any FTB team.
        send(lead, new KickFromPartyC2SPacket(ned.m_20148_()));
        send(ola, new LeavePartyC2SPacket());
        assertEquals(Set.of(lead.m_20148_(), mia.m_20148_()), team.getMembers());
        assertTrue(FTB.getTeamForPlayer(ned).isEmpty() && FTB.getTeamForPlayer(ola).isEmpty());
        assertNull(ola.m_5647_(), "the leaver stays out of the party");

        // Delegation moves FTB ownership to Mia, and assertSame shows the FTB party is the same
        // object rather than a rebuilt one.
        send(lead, new DelegateLeaderC2SPacket(mia.m_20148_()));
        assertEquals(mia.m_20148_(), team.getOwner());
        assertSame(team, ftbTeamOf(mia));
    }

    @Test
    void loginMirrorsAPartyWhoseFtbPartyWentAwayWhileOffline() throws Exception {
        ServerPlayer pia = host.join("Pia");
        send(pia, new CreatePartyC2SPacket("Nomads"));
        // The cast to PartyTeam gives access to leave.
        PartyTeam old = (PartyTeam) ftbTeamOf(pia);
        // Pia goes offline first and only then leaves from the FTB side, and the assert confirms
        // that FTB party no longer exists.
        host.leave(pia);
        old.leave(pia.m_20148_());
        assertTrue(FTB.getTeamByID(old.getId()).isEmpty());

        // Joining again under the same name yields a new player object, which is used for every
        // later check.
        ServerPlayer back = host.join("Pia");
        Team team = ftbTeamOf(back);
        assertNotNull(team, "login gives the PartyHud party an FTB party again");
        assertEquals(back.m_20148_(), team.getOwner());
        assertEquals("Nomads", team.getProperty(TeamProperties.DISPLAY_NAME));
    }

    @Test
    void joiningAnFtbPartyJoinsThePartyHudPartyAndTheClientSeesIt() throws Exception {
        ServerPlayer quinn = host.joinLocal("Quinn");
        ServerPlayer rex = host.join("Rex");
        // Here the FTB side acts first: Rex creates an FTB party and Quinn, the local player,
        // joins it, with no PartyHud packet sent.
        PartyTeam team = FTB.createPartyTeam(rex, "Rangers", null, null);
        team.join(quinn);
        host.tick(2);

        assertNotNull(rex.m_5647_(), "the FTB party got a PartyHud party");
        assertSame(rex.m_5647_(), quinn.m_5647_());
        assertEquals("Rangers", quinn.m_5647_().m_83364_().getString());
        // The client state must show the same party: its name, Rex as leader, and both members in
        // any order, hence Set.copyOf.
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        assertNotNull(state);
        assertEquals("Rangers", state.partyDisplayName());
        assertEquals(rex.m_20148_(), state.leaderId());
        assertEquals(Set.of(rex.m_20148_(), quinn.m_20148_()), Set.copyOf(state.members()));

        // Leaving the FTB party leaves the PartyHud party too.
        team.leave(quinn.m_20148_());
        host.tick(2);
        assertNull(quinn.m_5647_(), "the FTB leave reached the PartyHud party");
        // Checked on the FTB side as well, so a mirror step that put Quinn back would fail here.
        assertFalse(team.getMembers().contains(quinn.m_20148_()), "the leave was not undone");
        // A null client party state shows that the client was told Quinn is out.
        assertNull(PartyHudClientState.getPartyState());
    }

    @Test
    void creatingAPartyOnTheScreenMirrorsItWithoutARefusal() {
        ServerPlayer una = host.joinLocal("Una");
        // Drives the real UI: H opens the screen, Create Party is clicked, a name is typed and
        // Enter pressed.
        HostFixture.openScreen(host);
        HostFixture.clickText(host, "Create Party");
        host.type("Lantern Guild");
        host.press(GLFW.GLFW_KEY_ENTER);
        host.tick(3);

        assertFalse(una.chatLines().contains("You are already in a party."), una.chatLines().toString());
        Team team = ftbTeamOf(una);
        assertEquals(Set.of(una.m_20148_()), team.getMembers());
        assertEquals("Lantern Guild", team.getProperty(TeamProperties.DISPLAY_NAME));
        // PartyLinkSavedData, looked up by una.m_5647_().m_5758_(), must hold the id of the FTB
        // party just made.
        assertEquals(team.getId(), PartyLinkSavedData.get(host.server().m_129783_()).getFtbIdByVanillaTeamName(una.m_5647_().m_5758_()));
        host.leave(una);
    }

    @Test
    void aLeavingLeaderHandsTheFtbPartyToTheNewLeaderAndARelogChangesNothing() {
        ServerPlayer osric = host.join("Osric");
        ServerPlayer wren = host.join("Wren");
        ServerPlayer tamsin = host.join("Tamsin");
        HostFixture.party(host, osric, "Wardens", wren, tamsin);
        Team team = ftbTeamOf(osric);
        // The leader leaves rather than being kicked, so leadership must pass on, and Wren is
        // expected to get it.
        send(osric, new LeavePartyC2SPacket());

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(host.server().m_129783_());
        // The name is read through Wren because Osric is no longer in the party.
        String teamName = wren.m_5647_().m_5758_();
        // The same state is checked twice, once right after the leave and once after Osric logs
        // out and back in, so a login step that re-adds him or makes him leader again fails the
        // second round.
        for (int relog = 0; relog < 2; relog++) {
            assertEquals(wren.m_20148_(), leaders.getLeader(teamName));
            assertEquals(Set.of(wren.m_20148_(), tamsin.m_20148_()), team.getMembers());
            assertEquals(wren.m_20148_(), team.getOwner());
            assertTrue(FTB.getTeamForPlayerID(osric.m_20148_()).isEmpty());
            assertNull(osric.m_5647_());
            host.leave(osric);
            osric = host.join("Osric");
            host.tick();
        }
    }
}
