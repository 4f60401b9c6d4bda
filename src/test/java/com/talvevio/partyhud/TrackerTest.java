/*
 * Checks the in-world party tracker: a member far ahead of the local player gets a head marker at
 * the screen centre with its distance drawn as text, while a member close by gets none. head picks
 * out a marker by the skin texture path built from the player's UUID.
 */
package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.host.Host;

class TrackerTest {
    private static boolean head(Draw d, ServerPlayer p) {
        return d.kind().equals("TEXTURE") && d.texture().toString().equals("minecraft:skins/" + p.m_20148_());
    }

    @Test
    void farMemberStraightAheadGetsAHeadMarkerAtTheCrosshairWithItsDistance() {
        Host host = HostFixture.start();
        ServerPlayer alice = host.joinLocal("Alice");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer carol = host.join("Carol");
        HostFixture.party(host, alice, "Crew", bob, carol);
        // Alice looks towards +z; Bob stands on a block 30 ahead, so his marker meets her eye line.
        host.moveTo(alice, Level.f_46428_, 0, 64, 0, 0, 0);
        host.moveTo(bob, Level.f_46428_, 0, 65, 30, 0, 0);
        host.moveTo(carol, Level.f_46428_, 1, 64, 5, 0, 0);
        // Forty ticks pass before the frame is read, so that the member positions are settled when
        // the markers are drawn.
        host.tick(40);

        List<Draw> frame = host.frame();
        Draw marker = frame.stream().filter(d -> head(d, bob)).findFirst()
                .orElseGet(() -> fail("no marker over Bob; drawn: " + frame));
        // The head marker must be exactly 8 pixels wide.
        assertEquals(8, marker.x2() - marker.x());
        assertTrue(marker.x() <= Host.WIDTH / 2 && marker.x2() >= Host.WIDTH / 2, "at the centre: " + marker);
        assertTrue(marker.y() <= Host.HEIGHT / 2 && marker.y2() >= Host.HEIGHT / 2, "at the centre: " + marker);
        // Bob is 30 blocks ahead and 1 block higher, so sqrt(900 + 1) is about 30.02, which is
        // drawn as "30m".
        assertTrue(HostFixture.drew(frame, "30m"));
        // Carol stands at (1, 64, 5), sqrt(1 + 25), about 5.1 blocks from Alice, which is close
        // enough that she gets no marker.
        assertFalse(frame.stream().anyMatch(d -> head(d, carol)), "a member 5 blocks away gets no marker");
    }
}
