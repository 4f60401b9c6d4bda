package com.talvevio.partyhud.client;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Simple client-side favorites store.
 */
public class PartyHudFavoritesClient {

    private static final Set<UUID> FAVORITES = new HashSet<>();

    /**
     * Returns the live set; changes made through it affect the store.
     */
    public static Set<UUID> getFavorites() {
        return FAVORITES;
    }

    /**
     * Replaces the local favorites with the given ids.
     */
    public static void setFavorites(Collection<UUID> ids) {
        // A null collection leaves the set empty; duplicate ids collapse into one.
        FAVORITES.clear();
        if (ids != null) FAVORITES.addAll(ids);
    }

    /** Clear all favorites. */
    public static void clearFavorites() {
        FAVORITES.clear();
    }
}
