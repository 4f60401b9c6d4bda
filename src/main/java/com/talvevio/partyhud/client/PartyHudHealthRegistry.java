package com.talvevio.partyhud.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Client-side cache of player health/status for ALL players.
 * Entries expire if they are not updated within DATA_TTL_MS.
 */
public class PartyHudHealthRegistry {

    /** Health + status info for a single player; tracked client-side. */
    public static class PlayerHudData {
        public float hp;
        public float maxHp;
        public float absorption;

        // status flags
        public boolean poison;
        public boolean regen;
        public boolean wither;
        public boolean freezing;

        // Ghost trail value used for the dark-red ghost bar
        public float trailHp;

        public long lastUpdate; // Last update timestamp for this entry

        public PlayerHudData(float hp, float maxHp, float absorption,
                             boolean poison, boolean regen, boolean wither, boolean freezing) {
            this.hp = hp;
            this.maxHp = maxHp;
            this.absorption = absorption;
            this.poison = poison;
            this.regen = regen;
            this.wither = wither;
            this.freezing = freezing;
            // A fresh entry starts with no ghost gap, since the trail equals current hp.
            this.trailHp = hp;
            this.lastUpdate = System.currentTimeMillis();
        }

        /** Smoothly move the trail value toward current HP. Call once per client tick. */
        public void updateTrail(float targetHp) {
            float lerpSpeed = 0.08f; // smaller = slower trail
            // Each call closes 8% of the gap: with trail 20 and hp 10, one tick gives 19.2, and
            // about 8 ticks halve the gap.
            this.trailHp += lerpSpeed * (targetHp - this.trailHp);
        }
    }

    private static final Map<UUID, PlayerHudData> DATA = new HashMap<>();

    /** Store the latest data for a player (null clears). */
    public static void setData(UUID uuid, PlayerHudData data) {
        if (uuid == null) return;
        if (data == null) {
            DATA.remove(uuid);
            return;
        }
        // The timestamp is always reset here, so any lastUpdate set by the caller is overwritten.
        data.lastUpdate = System.currentTimeMillis();
        PlayerHudData previous = DATA.get(uuid);
        if (previous != null) data.trailHp = previous.trailHp;
        DATA.put(uuid, data);
    }

    /** Get latest data for a player, if present (also prunes stale). */
    public static PlayerHudData getData(UUID uuid) {
        var d = DATA.get(uuid);
        if (d == null) return null;
        long now = System.currentTimeMillis();
        // Reading an entry older than DATA_TTL_MS removes it, so getData can shrink the map.
        if (now - d.lastUpdate > DATA_TTL_MS) {
            DATA.remove(uuid);
            return null;
        }
        return d;
    }

    /** Update ghost trail values for all tracked players; call on ClientTickEvent.Phase.END. */
    public static void updateAllTrails() {
        // Expired entries are pruned every tick before animating; entries with maxHp at or below
        // zero keep their trail unchanged.
        pruneExpired();
        DATA.replaceAll((uuid, data) -> {
            if (data != null && data.maxHp > 0.0f) {
                data.updateTrail(data.hp);
            }
            return data;
        });
    }

    /** Remove any cached entries that have not been updated recently. */
    public static void pruneExpired() {
        long now = System.currentTimeMillis();
        DATA.entrySet().removeIf(entry -> now - entry.getValue().lastUpdate > DATA_TTL_MS);
    }

    public static void remove(UUID uuid) {
        if (uuid == null) return;
        DATA.remove(uuid);
    }

    public static void removeIf(Predicate<UUID> predicate) {
        DATA.keySet().removeIf(predicate);
    }

    public static void retainOnly(Iterable<UUID> uuids) {
        Map<UUID, Boolean> allowed = new HashMap<>();
        for (UUID uuid : uuids) {
            if (uuid != null) allowed.put(uuid, Boolean.TRUE);
        }
        // Null ids are skipped; an empty iterable removes every entry.
        DATA.keySet().removeIf(uuid -> !allowed.containsKey(uuid));
    }

    public static void clear() {
        DATA.clear();
    }

    /**
     * An entry expires after 15 seconds without an update.
     */
    private static final long DATA_TTL_MS = 15_000L;
}
