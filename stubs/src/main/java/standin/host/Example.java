// Stand-in host: the start. Runs the mod with the local player and a second player for a few seconds and prints what they saw.
package standin.host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import org.lwjgl.glfw.GLFW;

public class Example {
    public static void main(String[] args) {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Host host = Host.start(gameDir);
        ServerPlayer local = host.joinLocal("Alice");
        ServerPlayer other = host.join("Bob");
        host.tick(100);
        host.press(GLFW.GLFW_KEY_H);
        host.tick(5);
        List<GuiGraphics.Draw> frame = host.frame();
        host.stopServer();

        System.out.println("== chat of " + local.m_36316_().getName());
        local.chatLines().forEach(line -> System.out.println("  " + line));
        System.out.println("== chat of " + other.m_36316_().getName());
        other.chatLines().forEach(line -> System.out.println("  " + line));
        System.out.println("== text drawn in the last frame (HUD and screen)");
        Host.texts(frame).forEach(text -> System.out.println("  " + text));
    }
}
