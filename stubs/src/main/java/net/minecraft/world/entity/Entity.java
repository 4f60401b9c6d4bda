// Stand-in for Minecraft's Entity: id, level, position (with the previous tick's), rotation, freezing.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private Level level;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private int ticksFrozen;

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    /** Host side: moves the entity; the previous position becomes the old one. */
    public void setPos(double x, double y, double z) {
        // Minecraft's setPos leaves the old position alone and updates it once a tick; here each
        // call shifts it.
        this.f_19854_ = this.x;
        this.f_19855_ = this.y;
        this.f_19856_ = this.z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host side: places the entity with no movement from the previous tick. */
    public void placeAt(double x, double y, double z) {
        setPos(x, y, z);
        setPos(x, y, z);
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    public int m_146891_() {
        return 140;
    }

    public MinecraftServer m_20194_() {
        // Null here unless overridden, as by ServerPlayer; Minecraft returns the level's server.
        return null;
    }

    public abstract Component m_7755_();

    public abstract String m_6302_();
}
