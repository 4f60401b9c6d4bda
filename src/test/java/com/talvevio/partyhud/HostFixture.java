package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import com.talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import com.talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import com.talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.server.level.ServerPlayer;
import org.lwjgl.glfw.GLFW;
import standin.host.Host;

/**
 * Starts the stand-in host for a test class and finds what a frame drew. Each test class runs in a
 * JVM of its own (see the pom), since the host constructs the mod once per JVM.
 */
public final class HostFixture {
    private HostFixture() {
    }

    /** A new game folder, with the given lines written to config/partyhud-common.toml first. */
    public static Path gameDir(String... commonConfigLines) {
        try {
            Path dir = Files.createTempDirectory("partyhud-test");
            if (commonConfigLines.length > 0) {
                Files.createDirectories(dir.resolve("config"));
                Files.write(dir.resolve("config/partyhud-common.toml"), List.of(commonConfigLines));
            }
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The H key opens the party screen; it opens on the client's next tick. */
    public static void openScreen(Host host) {
        host.press(GLFW.GLFW_KEY_H);
        host.tick(2);
    }

    /** As the players' clients would: the leader creates a party and each member accepts its invite. */
    public static void party(Host host, ServerPlayer leader, String name, ServerPlayer... members) {
        host.sendAs(PartyHudNetwork.CHANNEL, leader, new CreatePartyC2SPacket(name));
        invite(host, leader, members);
    }

    /** As the players' clients would: each member accepts the leader's invite. */
    public static void invite(Host host, ServerPlayer leader, ServerPlayer... members) {
        for (ServerPlayer member : members) {
            host.sendAs(PartyHudNetwork.CHANNEL, leader, new InviteToPartyC2SPacket(member.m_20148_()));
            host.sendAs(PartyHudNetwork.CHANNEL, member, new AcceptInviteC2SPacket(leader.m_20148_()));
        }
        host.tick();
    }

    /** As the owner's client would: marks each target a favourite. */
    public static void favourite(Host host, ServerPlayer owner, ServerPlayer... targets) {
        for (ServerPlayer target : targets) host.sendAs(PartyHudNetwork.CHANNEL, owner, new MarkFavoriteC2SPacket(target.m_20148_(), true));
        host.tick();
    }

    public static Host start(String... optionalMods) {
        return Host.start(gameDir(), optionalMods);
    }

    /** The first draw of exactly this text. */
    public static Draw find(List<Draw> draws, String text) {
        return draws.stream().filter(d -> text.equals(d.text())).findFirst()
                .orElseGet(() -> fail("Nothing drew \"" + text + "\"; drawn: " + Host.texts(draws)));
    }

    /** The icon sheet region (u, v) of the ping bars drawn on the row of this name, or none. */
    public static List<Integer> ping(List<Draw> draws, String name) {
        int y = find(draws, name).y();
        return draws.stream().filter(d -> d.texture() != null && d.texture().getPath().equals("textures/gui/icons.png") && d.y() > y - 4 && d.y() < y + 4)
                .map(d -> List.of(d.u(), d.v())).findFirst().orElse(List.of());
    }

    public static boolean drew(List<Draw> draws, String text) {
        return draws.stream().anyMatch(d -> text.equals(d.text()));
    }

    /** Renders a frame and clicks the middle of the given text with a mouse button (0 left, 1 right). */
    public static void clickText(Host host, String text, int button) {
        Draw draw = find(host.frame(), text);
        host.click((draw.x() + draw.x2()) / 2, (draw.y() + draw.y2()) / 2, button);
    }

    public static void clickText(Host host, String text) {
        clickText(host, text, 0);
    }
}
