// Stand-in for Minecraft's Camera: where the view is and which way it looks.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vector3f look = new Vector3f(0, 0, 1);

    public Vec3 m_90583_() {
        return position;
    }

    public Vector3f m_253058_() {
        return look;
    }

    /** Places the camera at a position with a yaw and pitch in degrees (yaw 0 looks towards +z). */
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        look.set((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
    }
}
