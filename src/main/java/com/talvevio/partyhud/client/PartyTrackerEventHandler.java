/*
 * Captures the world camera matrices during level rendering and reuses them after the GUI is
 * drawn, so PartyTrackerRenderer can place world positions on the 2D overlay. The matrices are
 * written at the AFTER_SOLID_BLOCKS stage, and each GUI pass uses the values from the most recent
 * capture.
 */
package com.talvevio.partyhud.client;

import com.talvevio.partyhud.client.hud.PartyTrackerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "partyhud", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PartyTrackerEventHandler {

    /**
     * Null until the first level render; the GUI handler skips drawing while either one is
     * missing.
     */
    private static Matrix4f projectionMatrix;
    private static Matrix4f modelViewMatrix;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            projectionMatrix = event.getProjectionMatrix();

            PoseStack poseStack = event.getPoseStack();
            // The new Matrix4f keeps the matrix as it stands at this stage, even if the pose
            // stack's top matrix is changed later.
            modelViewMatrix = new Matrix4f(poseStack.m_85850_().m_252922_());
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (projectionMatrix == null || modelViewMatrix == null) {
            return;
        }

        // Receives the window's m_85445_ and m_85446_ values along with both stored matrices.
        PartyTrackerRenderer.render(
                event.getGuiGraphics(),
                event.getPartialTick(),
                event.getWindow().m_85445_(),
                event.getWindow().m_85446_(),
                projectionMatrix,
                modelViewMatrix
        );
    }
}
