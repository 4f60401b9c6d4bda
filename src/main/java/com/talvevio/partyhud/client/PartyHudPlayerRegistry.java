/*
 * Client cache of the current player list plus a map from UUID to name. setPlayers replaces the
 * list, but names build up across calls and are removed only by clear. So getName can still return
 * the name of someone no longer listed, while isOnline checks only the current list.
 */
package com.talvevio.partyhud.client;

import com.talvevio.partyhud.network.PlayerEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PartyHudPlayerRegistry {

    private PartyHudPlayerRegistry() {}

    private static final Map<UUID, String> NAMES = new HashMap<>();

    // Current player list
    private static final List<PlayerEntry> PLAYERS = new ArrayList<>();

    public static void setPlayers(List<PlayerEntry> list) {
        PLAYERS.clear();
        // A null or empty list empties PLAYERS and leaves NAMES unchanged.
        if (list == null || list.isEmpty()) return;

        for (PlayerEntry e : list) {
            if (e == null) continue;
            // An entry is listed even when it has no uuid or name; only entries with a uuid and a
            // non-blank name add to NAMES.
            PLAYERS.add(e);
            if (e.uuid() == null) continue;
            if (e.name() == null || e.name().isBlank()) continue;
            NAMES.put(e.uuid(), e.name());
        }
    }

    public static void registerKnownName(UUID uuid, String name) {
        if (uuid == null) return;
        if (name == null || name.isBlank()) return;
        NAMES.put(uuid, name);
    }

    public static void registerDevName(UUID uuid, String name) {
        registerKnownName(uuid, name);
    }

    public static List<PlayerEntry> getPlayers() {
        // Returns a copy, so callers never see later changes; null entries were skipped earlier,
        // so List.copyOf does not throw.
        return List.copyOf(PLAYERS);
    }

    public static String getName(UUID uuid) {
        if (uuid == null) return null;

        return NAMES.get(uuid);
    }

    public static boolean isOnline(UUID uuid) {
        if (uuid == null) return false;
        // Linear scan of the current list; an entry with a null uuid never matches.
        for (PlayerEntry e : PLAYERS) {
            if (uuid.equals(e.uuid())) return true;
        }
        return false;
    }

    public static void clear() {
        PLAYERS.clear();
        NAMES.clear();
    }
}
