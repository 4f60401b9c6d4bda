/*
 * Caches the last reported dimension, position and game time of players by UUID in one static
 * HashMap. get drops an entry once it is more than 200 ticks older than the current level time, so
 * stale data expires lazily on read rather than on a timer.
 */
package com.talvevio.partyhud.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class PartyHudPositionRegistry {

    /**
     * Immutable snapshot; gameTime is the level time at which the position was recorded, and it
     * drives expiry in get.
     */
    public static class PosData {
        public final ResourceLocation dimension;
        public final double x;
        public final double y;
        public final double z;
        public final long gameTime;

        public PosData(ResourceLocation dim, double x, double y, double z, long gameTime) {
            this.dimension = dim;
            this.x = x;
            this.y = y;
            this.z = z;
            this.gameTime = gameTime;
        }
    }

    private static final Map<UUID, PosData> POSITIONS = new HashMap<>();

    /**
     * A null snapshot removes the player's entry instead of storing null.
     */
    public static void set(UUID uuid, PosData pd) {
        if (pd == null) {
            POSITIONS.remove(uuid);
        } else {
            POSITIONS.put(uuid, pd);
        }
    }

    public static PosData get(UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded, nothing is returned and stored entries are kept.
        if (mc.f_91073_ == null) return null;

        PosData pd = POSITIONS.get(uuid);
        if (pd == null) return null;

        // Entries older than 200 game ticks are considered stale
        long now = mc.f_91073_.m_46467_();
        // Example: an entry stamped at 1000 is still returned at 1200 and removed at 1201.
        if (now - pd.gameTime > 200) {
            POSITIONS.remove(uuid);
            return null;
        }
        return pd;
    }

    public static void clear() {
        POSITIONS.clear();
    }

    /**
     * Returns a new map, so callers can change it without affecting the registry; its entries are
     * not filtered by age.
     */
    public static Map<UUID, PosData> getAll() {
        return new HashMap<>(POSITIONS);
    }
}
