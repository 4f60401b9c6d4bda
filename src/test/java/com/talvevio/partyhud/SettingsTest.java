/*
 * Drives the settings panel opened from the party screen and checks that each click both rewrites
 * the client config file and changes what the HUD draws. set clicks a button by the label it shows
 * before the click, which is the old value, then reads the file for the new one: clicking
 * "CENTER_LEFT", for example, must save CENTER_RIGHT. The tests share one host, so the second test
 * starts from whatever settings the first one left.
 */
package com.talvevio.partyhud;

import static com.talvevio.partyhud.HostFixture.clickText;
import static com.talvevio.partyhud.HostFixture.drew;
import static com.talvevio.partyhud.HostFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.Host;

class SettingsTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = HostFixture.start();
    }

    private static void openSettings() {
        HostFixture.openScreen(host);
        // The buttons that the tests click after this are only found once this label has been
        // clicked on the party screen.
        clickText(host, "\u270e");
    }

    /** Clicks a settings button by its label, then checks the config file holds the line. */
    private static void set(String label, String savedLine) throws IOException {
        clickText(host, label);
        // The file is read right after the click with no tick in between, so the setting has to be
        // written during the click itself.
        String file = Files.readString(host.gameDir().resolve("config/partyhud-clientv2.toml"));
        assertTrue(file.contains(savedLine), "no \"" + savedLine + "\" in\n" + file);
    }

    @Test
    void eachSettingIsSavedAndTheHudFollowsIt() throws IOException {
        ServerPlayer me = host.joinLocal("Setter");
        ServerPlayer mate = host.join("Mate");
        HostFixture.party(host, me, "Crew", mate);
        HostFixture.favourite(host, me, mate);
        // The ten ticks give the HUD time to draw Mate's row before the first position check,
        // which expects it on the left half of the screen.
        host.tick(10);
        openSettings();
        assertTrue(find(host.frame(), "Mate").x() < Host.WIDTH / 2);

        set("CENTER_LEFT", "overlayPosition = \"CENTER_RIGHT\"");
        assertTrue(find(host.frame(), "Mate").x() > Host.WIDTH / 2, "the row moved right");

        set("COMPACT", "overlayStyle = \"RPG\"");
        assertTrue(host.frame().stream().anyMatch(d -> d.texture() != null && d.texture().toString().equals("partyhud:textures/gui/rpg_bars.png")));

        set("On", "showNames = false");
        assertFalse(drew(host.frame(), "Mate"));

        set("VALUE", "healthTextMode = \"PERCENT\"");
        assertTrue(drew(host.frame(), "100%") && !drew(host.frame(), "20/20"));

        // The width is taken before scaling. For example, an 81-pixel bar must become
        // Math.round(72.9) = 73 pixels once the scale is saved as 90.
        int width = rpgBar(host.frame()).x2() - rpgBar(host.frame()).x();
        set("-", "barScale = 90");
        assertEquals(Math.round(width * 0.9f), rpgBar(host.frame()).x2() - rpgBar(host.frame()).x());
        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.leave(me);
    }

    private static Draw rpgBar(List<Draw> frame) {
        return frame.stream().filter(d -> d.texture() != null && d.texture().toString().endsWith("rpg_bars.png")).findFirst().orElseThrow();
    }

    @Test
    void barScaleStaysWithin30To100() throws IOException {
        ServerPlayer me = host.joinLocal("Scaler");
        openSettings();
        // Eight presses of "-" in all must end at 30 and no lower, which shows the lower clamp;
        // the panel also draws the value as "30%".
        for (int i = 0; i < 7; i++) clickText(host, "-");
        set("-", "barScale = 30");
        assertTrue(drew(host.frame(), "30%"));
        // Eight presses of "+" starting from 30 must stop at 100, which shows the upper clamp.
        for (int i = 0; i < 7; i++) clickText(host, "+");
        set("+", "barScale = 100");
        assertTrue(drew(host.frame(), "100%"));
        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.leave(me);
    }
}
