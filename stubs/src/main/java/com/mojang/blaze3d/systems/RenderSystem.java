// Stand-in for Blaze3D's RenderSystem: keeps the render state the mod sets, draws nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static boolean blend;
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR.clone();
    }
}
