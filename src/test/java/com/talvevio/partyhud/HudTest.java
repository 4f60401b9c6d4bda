/*
 * Renders HUD frames for a local player whose party mates have known health. It checks what
 * favourite rows draw under each overlay style and health text mode, which fill colour the
 * STANDARD style picks as status effects and freezing are added, and the trail left after damage.
 * party() builds the party through HostFixture, marks favourites and ticks ten times before any
 * frame is read. Config values are set directly on ClientConfig, and the tests read the effect
 * from the next frame.
 */
package com.talvevio.partyhud;

import static com.talvevio.partyhud.HostFixture.drew;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.talvevio.partyhud.config.ClientConfig;
import com.talvevio.partyhud.config.HealthTextMode;
import com.talvevio.partyhud.config.OverlayStyle;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.host.Host;

class HudTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = HostFixture.start();
    }

    /** The local player makes a party with the members, favourites the given players and gets one health sync. */
    private static void party(ServerPlayer me, List<ServerPlayer> members, ServerPlayer... favourites) {
        HostFixture.party(host, me, "Crew", members.toArray(ServerPlayer[]::new));
        HostFixture.favourite(host, me, favourites);
        host.tick(10);
    }

    /**
     * True if any FILL draw in a fresh frame has exactly this int colour, alpha included.
     */
    private static boolean filled(int color) {
        return host.frame().stream().anyMatch(d -> d.kind().equals("FILL") && d.color() == color);
    }

    @Test
    void favouritedMembersShowLiveHealthNamesAndStatusColours() {
        ServerPlayer me = host.joinLocal("Viewer");
        ServerPlayer fav = host.join("Favy");
        ServerPlayer plain = host.join("Plain");
        // Favy has 10 health and 4 absorption, so VALUE mode prints "10/20 +4" and PERCENT prints
        // "50%", 10 out of 20.
        fav.setHealth(10);
        fav.setAbsorptionAmount(4);
        // The viewer favourites itself too, so the "Viewer" check below shows the own row is left
        // out even when favourited.
        party(me, List.of(fav, plain), fav, me);

        ClientConfig.HEALTH_TEXT_MODE.set(HealthTextMode.VALUE);
        // Every OverlayStyle must draw the name and the value text.
        for (OverlayStyle style : OverlayStyle.values()) {
            ClientConfig.OVERLAY_STYLE.set(style);
            List<Draw> frame = host.frame();
            assertTrue(drew(frame, "Favy") && drew(frame, "10/20 +4"), style + " drew " + Host.texts(frame));
            assertFalse(drew(frame, "Plain") || drew(frame, "Viewer"), "only favourites, never yourself");
        }
        ClientConfig.HEALTH_TEXT_MODE.set(HealthTextMode.PERCENT);
        assertTrue(drew(host.frame(), "50%"));
        ClientConfig.HEALTH_TEXT_MODE.set(HealthTextMode.NONE);
        // NONE must drop both the percent and the value form.
        assertFalse(drew(host.frame(), "50%") || drew(host.frame(), "10/20 +4"));

        // STANDARD fills the bar in the status colour; each later status outranks the earlier ones.
        ClientConfig.OVERLAY_STYLE.set(OverlayStyle.STANDARD);
        assertTrue(filled(0xFFCC0000));
        // Effects and expected colours are parallel arrays; earlier effects stay on, and ten ticks
        // run after each before the fill is checked.
        MobEffect[] effects = {MobEffects.f_19605_, MobEffects.f_19614_, MobEffects.f_19615_};
        int[] colours = {0xFFFFCC00, 0xFF00AA00, 0xFF201020};
        for (int i = 0; i < effects.length; i++) {
            fav.addEffect(new MobEffectInstance(effects[i]));
            host.tick(10);
            assertTrue(filled(colours[i]), effects[i] + " colour");
        }
        // Freezing is applied while all three effects are still active.
        fav.setTicksFrozen(140);
        host.tick(10);
        assertTrue(filled(0xFFA0E0FF), "freezing colour");
        host.leave(me);
    }

    /**
     * Takes the first FILL of that colour; orElseThrow fails the test if that part of the bar was
     * not drawn.
     */
    private static Draw fill(List<Draw> frame, int color) {
        return frame.stream().filter(d -> d.kind().equals("FILL") && d.color() == color).findFirst().orElseThrow();
    }

    @Test
    void damageLeavesADarkRedTrailThatShrinks() {
        ServerPlayer me = host.joinLocal("Watcher");
        ServerPlayer hurt = host.join("Hurt");
        party(me, List.of(hurt), hurt);
        ClientConfig.OVERLAY_STYLE.set(OverlayStyle.STANDARD);

        hurt.setHealth(10);
        host.tick(10);
        List<Draw> frame = host.frame();
        // x2 is a fill's right edge, so comparing the two x2 values compares how far each reaches
        // along the bar.
        int health = fill(frame, 0xFFCC0000).x2();
        int trail = fill(frame, 0xFF660000).x2();
        assertTrue(trail > health, "the trail reaches past the health left");
        // After five more ticks the trail's end must move left yet stay past the health's end, so
        // it shrinks gradually rather than snapping.
        host.tick(5);
        int later = fill(host.frame(), 0xFF660000).x2();
        assertTrue(later < trail && later > health, "the trail shrinks toward the health");
        host.leave(me);
    }
}
