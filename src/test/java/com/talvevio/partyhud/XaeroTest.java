package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;
import xaero.common.server.IMinecraftServer;
import xaero.common.server.radar.tracker.SyncedPlayerTrackerSystemManager;

/** Job 22 and issue 18: the partyhud tracker system on Xaero's radar, registered by the mod's mixin as the host applies it. */
class XaeroTest {
    @Test
    void partyMembersSeeEachOtherOnTheRadarAndNobodyElse() throws Exception {
        Host host = HostFixture.start("xaerominimap");
        ServerPlayer ann = host.join("Ann");
        ServerPlayer bo = host.join("Bo");
        ServerPlayer cy = host.join("Cy");
        HostFixture.party(host, ann, "Scouts", bo);
        host.sendAs(PartyHudNetwork.CHANNEL, cy, new CreatePartyC2SPacket("Others"));
        host.tick();

        // Nothing here registers the system: the mod's handler did, as Xaero set up its server data.
        SyncedPlayerTrackerSystemManager radar = ((IMinecraftServer) host.server()).getXaeroMinimapServerData().getSyncedPlayerTrackerSystemManager();
        assertEquals(2, radar.getTrackingLevel(ann, bo));
        assertEquals(2, radar.getTrackingLevel(bo, ann));
        assertEquals(2, radar.getTrackingLevel(cy, cy));
        assertEquals(0, radar.getTrackingLevel(ann, cy));
        assertEquals(0, radar.getTrackingLevel(cy, bo));
        assertTrue(Files.readString(Path.of("pom.xml")).contains("<MixinConfigs>partyhud.mixins.json</MixinConfigs>"),
                "the jar manifest names the mixin config");
    }
}
