/*
 * Exercises the server side of the party protocol on one shared host that loads the
 * hardcorerevival integration. Tests send client packets as chosen players and tick the host, then
 * check the saved leader data, the packets captured in each player's inbox, chat lines and the
 * local client's cached state. everyoneLeaves runs after each test and removes every online
 * player, so players and parties from one test don't carry into the next. received filters an
 * inbox by packet class, and leaderOf reads the saved leader for a player's team key.
 */
package com.talvevio.partyhud;

import static com.talvevio.partyhud.network.PartyHudNetwork.CHANNEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudFavoritesClient;
import com.talvevio.partyhud.client.PartyHudHealthRegistry;
import com.talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalClientData;
import com.talvevio.partyhud.network.PartyHudNetwork.RequestPlayersListC2SPacket;
import com.talvevio.partyhud.network.PlayerEntry;
import com.talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import com.talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import com.talvevio.partyhud.network.packets.LeavePartyC2SPacket;
import com.talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import com.talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;
import com.talvevio.partyhud.network.packets.PlayersListS2CPacket;
import com.talvevio.partyhud.network.packets.SyncPartyStateS2CPacket;
import com.talvevio.partyhud.server.PartyLeaderSavedData;
import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.host.Host;

class ServerTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = HostFixture.start("hardcorerevival");
    }

    private static <T> List<T> received(ServerPlayer player, Class<T> type) {
        // Keeps only packets of the given class, in inbox order; tests clear an inbox first
        // wherever older packets would spoil a count or a get(0).
        return host.inbox(player).stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static UUID leaderOf(ServerPlayer player) {
        // Dereferences m_5647_() directly, so it fails with a NullPointerException for a player
        // without a team; it is only called for party members.
        return PartyLeaderSavedData.get(host.server().m_129783_()).getLeader(player.m_5647_().m_5758_());
    }

    @AfterEach
    void everyoneLeaves() {
        // Loops over a copy, so that the leave calls cannot disturb the iteration over the
        // server's live player list.
        for (ServerPlayer p : new ArrayList<>(host.server().m_6846_().m_11314_())) host.leave(p);
    }

    @Test
    void partyStateReachesTheClientOnLoginAndOnItsPoll() {
        ServerPlayer lena = host.joinLocal("Lena");
        ServerPlayer olaf = host.join("Olaf");
        HostFixture.party(host, lena, "Party Lena", olaf);
        // The favourite is marked and ticked through before Lena leaves, so that the server holds
        // it when she logs in again.
        host.sendAs(CHANNEL, lena, new MarkFavoriteC2SPacket(olaf.m_20148_(), true));
        host.tick();

        // A fresh client logs in: the login sync brings the party and the favourites.
        host.leave(lena);
        // Clearing both client caches after the leave means the assertions below can only pass on
        // what the login sync sends.
        PartyHudClientState.clear();
        PartyHudFavoritesClient.clearFavorites();
        lena = host.joinLocal("Lena");
        host.tick();
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        assertNotNull(state);
        assertEquals("Party Lena", state.partyDisplayName());
        assertEquals(lena.m_20148_(), state.leaderId());
        assertEquals(List.of(lena.m_20148_(), olaf.m_20148_()), state.members());
        assertEquals(Set.of(olaf.m_20148_()), PartyHudFavoritesClient.getFavorites());

        // Behind the client's back: Pia is put on the team by a command, Olaf is knocked out.
        ServerPlayer pia = host.join("Pia");
        // Pia is added straight through the scoreboard and not through a party packet, so only the
        // periodic poll can tell the client about her.
        host.server().m_129896_().m_6546_("Pia", lena.m_5647_());
        HardcoreRevivalAPI.setKnockedOut(olaf.m_20148_(), 600);
        // The client polls every 40 ticks; the answer comes back on the next tick.
        host.tick(41);
        state = PartyHudClientState.getPartyState();
        assertEquals(List.of(lena.m_20148_(), olaf.m_20148_(), pia.m_20148_()), state.members());
        assertEquals("Pia", state.names().get(pia.m_20148_()));
        int left = PartyHudHardcoreRevivalClientData.getTicksLeft(olaf.m_20148_());
        // The knockout counts down between being set and being read on the client, about 41 ticks
        // here, so 600 becomes roughly 559, which lies inside the 500 to 600 bound.
        assertTrue(left > 500 && left <= 600, "knockout ticks left on the client: " + left);
    }

    @Test
    void healthOfOnlinePartyMembersIsSentEveryTenTicks() {
        ServerPlayer hana = host.joinLocal("Hana");
        ServerPlayer ivo = host.join("Ivo");
        ServerPlayer jan = host.join("Jan");
        HostFixture.party(host, hana, "Crew", ivo, jan);
        // Jan leaves before any sync arrives, which leaves Hana and Ivo as the only online members
        // the sync may include.
        host.leave(jan);
        ivo.setHealth(7.0f);
        ivo.setAbsorptionAmount(4.0f);
        ivo.addEffect(new MobEffectInstance(MobEffects.f_19614_));
        ivo.setTicksFrozen(40);
        hana.setHealth(12.0f);
        hana.addEffect(new MobEffectInstance(MobEffects.f_19605_));
        // A sync comes within 10 ticks, and the next one exactly 10 ticks after it.
        int waited = 0;
        while (received(ivo, PlayerHealthSyncS2CPacket.class).isEmpty()) {
            assertTrue(++waited <= 10, "no health sync within 10 ticks");
            host.tick();
        }
        // Clearing here makes the next sync the only one counted: nine ticks must bring none, and
        // the tenth must bring exactly one.
        host.inbox(ivo).clear();
        host.tick(9);
        assertTrue(received(ivo, PlayerHealthSyncS2CPacket.class).isEmpty());
        host.tick();

        // The client registry is read after the tenth tick, so it shows the values set before the
        // wait: 7 health, 4 absorption and a max of 20.
        PartyHudHealthRegistry.PlayerHudData seen = PartyHudHealthRegistry.getData(ivo.m_20148_());
        assertNotNull(seen);
        assertEquals(7.0f, seen.hp);
        assertEquals(20.0f, seen.maxHp);
        assertEquals(4.0f, seen.absorption);
        assertTrue(seen.poison && seen.freezing && !seen.regen && !seen.wither);

        List<PlayerHealthSyncS2CPacket> sent = received(ivo, PlayerHealthSyncS2CPacket.class);
        assertEquals(1, sent.size());
        // Only the online members: Jan has logged out.
        assertEquals(Set.of(hana.m_20148_(), ivo.m_20148_()), sent.get(0).entries.stream().map(e -> e.uuid).collect(Collectors.toSet()));
        PlayerHealthSyncS2CPacket.Entry ofHana = sent.get(0).entries.stream().filter(e -> e.uuid.equals(hana.m_20148_())).findFirst().orElseThrow();
        assertEquals(12.0f, ofHana.hp);
        assertTrue(ofHana.regen && !ofHana.poison && !ofHana.freezing);
    }

    @Test
    void leaderDelegatesLeadershipToAMember() {
        ServerPlayer dara = host.joinLocal("Dara");
        ServerPlayer emil = host.join("Emil");
        HostFixture.party(host, dara, "Crew", emil);
        // Emil's inbox is cleared so that get(0) below is the state sync caused by the delegation,
        // not one sent while the party was formed.
        host.inbox(emil).clear();

        host.sendAs(CHANNEL, dara, new DelegateLeaderC2SPacket(emil.m_20148_()));
        host.tick();
        assertEquals(emil.m_20148_(), leaderOf(dara));
        assertEquals(emil.m_20148_(), PartyHudClientState.getPartyState().leaderId());
        assertEquals(emil.m_20148_(), received(emil, SyncPartyStateS2CPacket.class).get(0).leaderId);
        assertTrue(dara.chatLines().contains("Emil is now the party leader."));

        // The creator leaves and makes a new party; the one it handed over stays.
        host.sendAs(CHANNEL, dara, new LeavePartyC2SPacket());
        // The leave and the create are handled in the same tick; the assertions need Dara to be
        // out of Crew before Solo is made, and Crew has to survive her leaving because Emil now
        // leads it.
        host.sendAs(CHANNEL, dara, new CreatePartyC2SPacket("Solo"));
        host.tick();
        assertEquals("Crew", emil.m_5647_().m_83364_().getString());
        assertEquals(emil.m_20148_(), leaderOf(emil));
        assertEquals("Solo", dara.m_5647_().m_83364_().getString());
        assertEquals(dara.m_20148_(), leaderOf(dara));
    }

    @Test
    void delegateIsRefusedToNonLeadersAndForNonMembers() {
        ServerPlayer rita = host.join("Rita");
        ServerPlayer sam = host.join("Sam");
        ServerPlayer tom = host.join("Tom");
        // Tom sends this before any party exists, which is what earns him the "You are not in a
        // party." reply.
        host.sendAs(CHANNEL, tom, new DelegateLeaderC2SPacket(rita.m_20148_()));
        HostFixture.party(host, rita, "Crew", sam);

        // Sam is a member but not the leader, and Rita leads but names Tom, who is not in her
        // party; this covers the other two refusals.
        host.sendAs(CHANNEL, sam, new DelegateLeaderC2SPacket(sam.m_20148_()));
        host.sendAs(CHANNEL, rita, new DelegateLeaderC2SPacket(tom.m_20148_()));
        host.tick();
        assertTrue(tom.chatLines().contains("You are not in a party."));
        assertTrue(sam.chatLines().contains("Only the party leader can do that."));
        assertTrue(rita.chatLines().contains("That player is not in your party."));
        // None of the three refused requests may move the leadership away from Rita.
        assertEquals(rita.m_20148_(), leaderOf(rita));
    }

    @Test
    void playersListRequestIsAnsweredWithEveryOnlinePlayer() {
        ServerPlayer una = host.joinLocal("Una");
        ServerPlayer vic = host.join("Vic");
        ServerPlayer wes = host.join("Wes");
        // Only Vic asks, so only Vic may get an answer, and it lists every online player in join
        // order, Vic included.
        host.sendAs(CHANNEL, vic, new RequestPlayersListC2SPacket());
        host.tick();

        List<PlayersListS2CPacket> answers = received(vic, PlayersListS2CPacket.class);
        assertEquals(1, answers.size());
        assertEquals(List.of(new PlayerEntry(una.m_20148_(), "Una"), new PlayerEntry(vic.m_20148_(), "Vic"),
                new PlayerEntry(wes.m_20148_(), "Wes")), answers.get(0).players);
        assertTrue(received(wes, PlayersListS2CPacket.class).isEmpty());
    }

    @Test
    void favouriteMarkedInTheNetherIsSentAtTheNextLogin() {
        ServerPlayer nia = host.joinLocal("Nia");
        ServerPlayer oto = host.join("Oto");
        HostFixture.party(host, nia, "Crew", oto);
        // The favourite is marked while Nia is in the f_46429_ level, and she moves back to
        // f_46428_ before relogging; the login sync must still bring it back.
        host.moveTo(nia, Level.f_46429_, 0, 64, 0, 0, 0);
        host.sendAs(CHANNEL, nia, new MarkFavoriteC2SPacket(oto.m_20148_(), true));
        host.tick();
        host.moveTo(nia, Level.f_46428_, 0, 64, 0, 0, 0);

        host.leave(nia);
        PartyHudFavoritesClient.clearFavorites();
        nia = host.joinLocal("Nia");
        host.tick();
        assertEquals(Set.of(oto.m_20148_()), PartyHudFavoritesClient.getFavorites());
    }
}
