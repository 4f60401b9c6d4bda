// Stand-in for Blaze3D's RenderSystem: the render state calls the mod makes; nothing is drawn, so they change nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
