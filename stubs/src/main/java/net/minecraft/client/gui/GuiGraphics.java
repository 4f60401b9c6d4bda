// Stand-in for Minecraft's GuiGraphics: records every fill, text, texture and tooltip it is asked to draw, in screen coordinates.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

public class GuiGraphics {
    /**
     * One recorded draw: kind is FILL, TEXT, TEXTURE or TOOLTIP; coordinates are after the pose
     * transform; u and v are where a texture's drawn region starts on its sheet.
     */
    public record Draw(String kind, int x, int y, int x2, int y2, int color, String text, ResourceLocation texture, int u, int v) {}

    private final List<Draw> draws;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(List<Draw> draws) {
        this.draws = draws;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    private void record(String kind, int x, int y, int x2, int y2, int color, String text, ResourceLocation texture, int u, int v) {
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x2, y2, 0));
        draws.add(new Draw(kind, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color, text, texture, u, v));
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("FILL", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null, null, 0, 0);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        record("TEXT", x, y, x + font.m_92895_(text), y + font.lineHeight, color, text, null, 0, 0);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("TEXTURE", x, y, x + width, y + height, 0xFFFFFFFF, null, texture, (int) u, (int) v);
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        record("TEXTURE", x, y, x + width, y + height, 0xFFFFFFFF, null, texture, u, v);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("TEXTURE", x, y, x + width, y + height, 0xFFFFFFFF, null, texture, (int) u, (int) v);
    }

    /**
     * The tooltip is recorded at the mouse point itself. Minecraft offsets it from the cursor and
     * keeps it on screen.
     */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        record("TOOLTIP", mouseX, mouseY, mouseX + font.m_92852_(text), mouseY + font.lineHeight, 0xFFFFFFFF, text.getString(), null, 0, 0);
    }

    public void m_280245_(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        int y = mouseY;
        for (FormattedCharSequence line : lines) {
            record("TOOLTIP", mouseX, y, mouseX + font.m_92895_(line.text()), y + font.lineHeight, 0xFFFFFFFF, line.text(), null, 0, 0);
            y += font.lineHeight + 1;
        }
    }
}
