/*
 * Projects each other party member's position onto the screen and draws a small translucent head
 * marker there, adding a distance label when the screen centre lies on the marker. render filters
 * members by config, connection lookup, a known position, same dimension, facing and distance,
 * then transforms the camera-relative offset through the model-view and projection matrices.
 * renderTrackerIcon does the drawing. Positions come from the loaded player entity when present,
 * otherwise from PartyHudPositionRegistry.
 */
package com.talvevio.partyhud.client.hud;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudPositionRegistry;
import com.talvevio.partyhud.config.ClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class PartyTrackerRenderer {

    public static void render(GuiGraphics g,
                              float partialTicks,
                              int screenWidth,
                              int screenHeight,
                              Matrix4f projMatrix,
                              Matrix4f modelViewMatrix) {

        if (!ClientConfig.ENABLE_TRACKER.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;

        if (local == null || mc.f_91073_ == null) return;

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (state == null || state.members().isEmpty()) return;

        // Copying into a HashSet drops duplicate ids, so no member is drawn twice.
        Set<UUID> members = new HashSet<>(state.members());

        ClientPacketListener conn = mc.m_91403_();
        if (conn == null) return;

        Camera cam = mc.f_91063_.m_109153_();
        Vec3 camPos = cam.m_90583_();

        // Reusable PoseStack for projections
        PoseStack poseStackWorld = new PoseStack();

        Vector4f projScratch = new Vector4f(0f, 0f, 0f, 1f);

        ResourceLocation clientDim = mc.f_91073_.m_46472_().m_135782_();

        for (UUID id : members) {

            if (id.equals(local.m_20148_())) continue;
            if (conn.m_104949_(id) == null) continue;

            PartyHudPositionRegistry.PosData pos = PartyHudPositionRegistry.get(id);
            if (pos == null) continue;

            if (!pos.dimension.equals(clientDim)) continue;

            // Calculate target world position
            Vec3 worldPos;
            Player target = mc.f_91073_.m_46003_(id);
            if (target != null) {
                // Interpolating by partialTicks smooths motion between ticks: previous x 10,
                // current 12, partialTicks 0.25 gives 10.5.
                double pxInterp = target.f_19854_ + (target.m_20185_() - target.f_19854_) * partialTicks;
                double pyInterp = target.f_19855_ + (target.m_20186_() - target.f_19855_) * partialTicks;
                double pzInterp = target.f_19856_ + (target.m_20189_() - target.f_19856_) * partialTicks;
                worldPos = new Vec3(pxInterp, pyInterp, pzInterp);
            } else {
                worldPos = new Vec3(pos.x, pos.y, pos.z);
            }

            // Calculate camera-relative offsets
            double vx = worldPos.f_82479_ - camPos.f_82479_;
            // The 0.5 lift aims the marker half a block above the position's y.
            double vy = worldPos.f_82480_ - camPos.f_82480_ + 0.5;
            double vz = worldPos.f_82481_ - camPos.f_82481_;

            // --- Behind-test ---
            Vector3f camLook = cam.m_253058_();
            // The dot product with the vector from m_253058_ is not normalised, so 0.05 is in
            // blocks; anything at or behind the perpendicular plane is skipped.
            double dot = vx * camLook.x() + vy * camLook.y() + vz * camLook.z();
            if (dot < 0.05) continue;

            // --- Distance-test ---
            double distance = Math.sqrt(vx * vx + vy * vy + vz * vz);
            // Members closer than 16 blocks get no marker.
            if (distance < 16) continue;

            // --- Distance capping ---
            double maxDistance = 100_000.0;
            // Capping rescales the offset to length 100000, while the label still uses the
            // uncapped distance.
            if (distance > maxDistance) {
                double scale = maxDistance / distance;
                vx *= scale;
                vy *= scale;
                vz *= scale;
            }

            // --- Projection using the proper model-view matrix ---
            poseStackWorld.m_85836_();
            // Apply GameRenderer model-view
            poseStackWorld.m_85850_().m_252922_().mul(modelViewMatrix);
            // Apply camera offset
            poseStackWorld.m_85837_(vx, vy, vz);

            // Transform a point to clip space
            projScratch.set(0f, 0f, 0f, 1f);
            // The offset is applied to the model-view copy, a point at its origin is transformed,
            // and m_85849_ closes the bracket before the next member reuses the stack.
            projScratch.mul(poseStackWorld.m_85850_().m_252922_());

            poseStackWorld.m_85849_();

            projScratch.mul(projMatrix);

            // Convert clip to screen coordinates
            float screenX = (projScratch.x() / projScratch.w() + 1f) / 2f * screenWidth;
            float screenY = (1f - projScratch.y() / projScratch.w()) / 2f * screenHeight;

            int sx = Math.round(screenX);
            int sy = Math.round(screenY);

            // margins
            if (sx < 8 || sy < 8 || sx >= screenWidth - 8 || sy >= screenHeight - 8) continue;

            renderTrackerIcon(g, id, sx, sy, (int)distance);
        }
    }

    private static void renderTrackerIcon(GuiGraphics g, UUID uuid, int x, int y, int distance) {

        Minecraft mc = Minecraft.m_91087_();
        int size = 8;
        int half = size / 2;

        // icon bounding box
        int left = x - half;
        int top = y - half;
        int right = x + half;
        int bottom = y + half;

        // The hover test uses half the two values from m_91268_(), with inclusive bounds, so the
        // box spans 9 pixels.
        int cx = mc.m_91268_().m_85445_() / 2;
        int cy = mc.m_91268_().m_85446_() / 2;

        boolean crosshairOnIcon = cx >= left && cx <= right
                && cy >= top && cy <= bottom;

        ResourceLocation skin = SkinCache.getSkin(uuid);

        if (skin != null) {
            g.m_280168_().m_85836_();
            RenderSystem.enableBlend();
            // Heads are drawn at 0.75 alpha; the shader colour and blend are reset afterwards so
            // later drawing is opaque, while the grey fallback is always opaque.
            RenderSystem.setShaderColor(1f, 1f, 1f, 0.75f);

            HudCommon.renderHead(g, skin, left, top, size);

            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
            g.m_280168_().m_85849_();
        } else {
            HudCommon.fillRect(g, left, top, size, size, 0xFF444444);
        }

        if (!crosshairOnIcon) return;

        String label = distance + "m";

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(0.7f, 0.7f, 1f);

        // Coordinates are divided by 0.7 to survive the 0.7 scale: y 100 gives (int)(106/0.7)=151,
        // which lands near 105.7, about 2 pixels below the icon.
        int sy = (int)((y + half + 2) / 0.7f);
        int sx = (int)(x / 0.7f);

        int tw = mc.f_91062_.m_92895_(label);
        sx -= tw / 2;

        g.m_280056_(mc.f_91062_, label, sx, sy, 0xFFFFFFFF, true);

        g.m_280168_().m_85849_();
    }
}
