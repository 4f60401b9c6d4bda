/*
 * Holds client-side knockout countdowns per player UUID in one static concurrent map, with only
 * positive tick counts stored. setTicksLeft writes or clears an entry, tickDown counts each entry
 * down by one and drops the ones that reach zero, and the getters read a missing entry as 0, which
 * means not knocked out.
 */
package com.talvevio.partyhud.compat.hardcorerevival.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PartyHudHardcoreRevivalClientData {

    private static final Map<UUID, Integer> TICKS_LEFT = new ConcurrentHashMap<>();

    private PartyHudHardcoreRevivalClientData() {
    }

    public static void setTicksLeft(UUID playerId, int ticksLeft) {
        if (playerId == null) {
            return;
        }

        // Zero or negative counts delete the entry, so presence in the map always means a live
        // countdown.
        if (ticksLeft > 0) {
            TICKS_LEFT.put(playerId, ticksLeft);
        } else {
            TICKS_LEFT.remove(playerId);
        }
    }

    public static int getTicksLeft(UUID playerId) {
        if (playerId == null) {
            return 0;
        }

        return Math.max(0, TICKS_LEFT.getOrDefault(playerId, 0));
    }

    public static boolean isKnockedOut(UUID playerId) {
        return getTicksLeft(playerId) > 0;
    }

    public static void clear(UUID playerId) {
        if (playerId != null) {
            TICKS_LEFT.remove(playerId);
        }
    }

    public static void clearAll() {
        TICKS_LEFT.clear();
    }

    public static void tickDown() {
        // An entry at 1 becomes 0 here and is then removed on the next line.
        TICKS_LEFT.replaceAll((uuid, ticks) -> Math.max(0, ticks - 1));
        TICKS_LEFT.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}
