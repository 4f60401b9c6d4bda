// Stand-in for Minecraft's LivingEntity: health, max health, absorption and active effects.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0f;
    private float maxHealth = 20.0f;
    private float absorption;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(UUID uuid, Level level) {
        super(uuid, level);
    }

    public float m_21223_() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, maxHealth));
    }

    public float m_21233_() {
        return maxHealth;
    }

    public float m_6103_() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        // Negative amounts are stored as given; Minecraft clamps them to zero.
        this.absorption = absorption;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    public void addEffect(MobEffectInstance instance) {
        // Replaces any instance of the same effect; Minecraft's addEffect merges them and can
        // refuse an effect.
        effects.put(instance.m_19544_(), instance);
    }

    /** Host side: copies the live state of another copy of this entity (server to client). */
    public void copyStateFrom(LivingEntity other) {
        setPos(other.m_20185_(), other.m_20186_(), other.m_20189_());
        setRot(other.m_146908_(), other.m_146909_());
        maxHealth = other.maxHealth;
        health = other.health;
        absorption = other.absorption;
        setTicksFrozen(other.m_146888_());
        effects.clear();
        effects.putAll(other.effects);
    }
}
