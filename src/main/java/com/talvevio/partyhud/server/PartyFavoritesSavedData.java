/*
 * Persists, per player, a set of favorited player ids together with the party id they belong to.
 * load and m_7176_ convert between the in-memory map and a "Players" list of compound tags; the
 * other methods read or change that map. Favorites exist only while a party id is bound: binding
 * or setting with a null party clears them, and clearFavorites drops the whole entry. bindToParty,
 * setFavorite, clearFavorites and the purge methods call m_77762_ after a change.
 */
package com.talvevio.partyhud.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side storage of party favorites.
 *
 * - We bind favorites to partyId.
 */
public class PartyFavoritesSavedData extends SavedData {

    private static final String NAME = "partyhud_favorites";

    /**
     * This limit is checked only when adding. With 8 favorites stored, a ninth add returns false.
     * Removals are never limited, and load does not trim to this limit.
     */
    private static final int MAX_FAVORITES = 8;

    /**
     * Keyed by the owner's UUID. Entries are created lazily by getOrCreateState, so even read
     * paths such as getFavorites add an empty entry for an unknown owner.
     */
    private final Map<UUID, FavoriteState> favoritesByPlayer = new HashMap<>();

    public static PartyFavoritesSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                PartyFavoritesSavedData::load,
                PartyFavoritesSavedData::new,
                NAME
        );
    }

    public static class FavoriteState {
        private UUID partyId; // may be null if not known yet
        private final Set<UUID> favorites = new HashSet<>();

        public UUID getPartyId() {
            return partyId;
        }

        public void setPartyId(UUID partyId) {
            this.partyId = partyId;
        }

        /**
         * Returns the live set, not a copy, so changes made through it alter the stored data
         * directly without a call to m_77762_.
         */
        public Set<UUID> getFavorites() {
            return favorites;
        }
    }

    // ------------------------------------------------------------
    // LOAD/SAVE
    // ------------------------------------------------------------

    public static PartyFavoritesSavedData load(CompoundTag tag) {
        PartyFavoritesSavedData data = new PartyFavoritesSavedData();

        ListTag playersList = tag.m_128437_("Players", 10); // 10 = CompoundTag
        for (int i = 0; i < playersList.size(); i++) {
            CompoundTag pTag = playersList.m_128728_(i);
            // A bad Owner string makes UUID.fromString throw, which drops the whole player entry;
            // a bad PartyId string does the same because it is also parsed inside this try.
            try {
                UUID ownerId = UUID.fromString(pTag.m_128461_("Owner"));
                FavoriteState state = new FavoriteState();

                // PartyId (may be missing or stored as a string)
                if (pTag.m_128403_("PartyId")) {
                    // IntArray UUID storage
                    state.setPartyId(pTag.m_128342_("PartyId"));
                } else {
                    String rawParty = pTag.m_128461_("PartyId");
                    // A blank string leaves partyId null instead of making UUID.fromString throw.
                    if (!rawParty.isBlank()) {
                        state.setPartyId(UUID.fromString(rawParty));
                    }
                }

                ListTag favsTag = pTag.m_128437_("Favorites", 8); // 8 = StringTag
                for (int j = 0; j < favsTag.size(); j++) {
                    // Each favorite is parsed in its own try, so one malformed entry is skipped
                    // while the rest of the list and the owner are kept.
                    try {
                        state.getFavorites().add(UUID.fromString(favsTag.m_128778_(j)));
                    } catch (IllegalArgumentException ignored) {}
                }

                data.favoritesByPlayer.put(ownerId, state);
            } catch (IllegalArgumentException ignored) {
                // Skip malformed entries
            }
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag playersList = new ListTag();

        for (Map.Entry<UUID, FavoriteState> entry : favoritesByPlayer.entrySet()) {
            CompoundTag pTag = new CompoundTag();
            pTag.m_128359_("Owner", entry.getKey().toString());

            FavoriteState state = entry.getValue();

            // Persist partyId if known
            if (state.getPartyId() != null) {
                pTag.m_128362_("PartyId", state.getPartyId());
            }

            ListTag favsTag = new ListTag();
            for (UUID fav : state.getFavorites()) {
                // Favorites are stored as one StringTag per UUID, which matches the type-8 list
                // that load reads.
                favsTag.add(StringTag.m_129297_(fav.toString()));
            }
            pTag.m_128365_("Favorites", favsTag);

            playersList.add(pTag);
        }

        tag.m_128365_("Players", playersList);
        return tag;
    }

    // ------------------------------------------------------------
    // CORE API
    // ------------------------------------------------------------

    public FavoriteState getOrCreateState(UUID owner) {
        // computeIfAbsent stores the new FavoriteState, so even a plain lookup leaves an entry
        // that m_7176_ will save with an empty Favorites list.
        return favoritesByPlayer.computeIfAbsent(owner, k -> new FavoriteState());
    }

    /** Always-safe getter. (Never returns null) */
    public Set<UUID> getFavorites(UUID owner) {
        return getOrCreateState(owner).getFavorites();
    }

    /** May return null if party hasn't been bound yet. */
    public UUID getPartyId(UUID owner) {
        // Uses get rather than getOrCreateState, so asking about an unknown owner adds no entry.
        FavoriteState state = favoritesByPlayer.get(owner);
        return state != null ? state.getPartyId() : null;
    }

    /**
     * Binds the player's favorites to a party.
     * - If the player is not in a party => leave partyId null and clear favorites.
     */
    public void bindToParty(UUID owner, UUID partyId) {
        FavoriteState state = getOrCreateState(owner);

        if (partyId == null) {
            state.setPartyId(null);
            state.getFavorites().clear();
            m_77762_();
            return;
        }

        // Switching to a different non-null party keeps the existing favorites; only a null party
        // clears them.
        state.setPartyId(partyId);

        m_77762_();
    }

    /**
     * Adds/removes a favorite.
     * Binds to the given party first.
     *
     * @return true if changed
     */
    public boolean setFavorite(UUID owner, UUID partyId, UUID target, boolean add) {
        FavoriteState state = getOrCreateState(owner);

        // No party => cannot have favorites
        if (partyId == null) {
            state.setPartyId(null);
            state.getFavorites().clear();
            m_77762_();
            return false;
        }

        // A non-null partyId always overwrites the stored one, even when the add below is refused
        // and m_77762_ is therefore not called.
        state.setPartyId(partyId);

        boolean changed;
        if (add) {
            // The duplicate check runs before the cap. Example: with 8 stored, adding a new id
            // returns false; after removing one, the same add succeeds.
            if (state.getFavorites().contains(target)) return false;
            if (state.getFavorites().size() >= MAX_FAVORITES) return false;
            changed = state.getFavorites().add(target);
        } else {
            // remove returns false for an id that is not in the set, so removing an absent
            // favorite reports no change and skips m_77762_.
            changed = state.getFavorites().remove(target);
        }

        if (changed) m_77762_();
        return changed;
    }

    public void clearFavorites(UUID owner) {
        // Remove the full state so it does not keep an old partyId
        favoritesByPlayer.remove(owner);
        m_77762_();
    }

    public void purgeFavoriteFromParty(UUID owner, UUID target) {
        FavoriteState state = favoritesByPlayer.get(owner);
        // With no entry there is nothing to purge, and unlike getFavorites no entry is created.
        if (state == null) return;

        if (state.getFavorites().remove(target)) {
            m_77762_();
        }
    }

    public void purgeFavoriteFromAllPartyMembers(Iterable<UUID> owners, UUID target) {
        // A null owners or target makes this a no-op; otherwise each owner is purged on its own.
        if (owners == null || target == null) return;
        for (UUID owner : owners) purgeFavoriteFromParty(owner, target);
    }

    public List<UUID> getFavoritesList(UUID owner) {
        // This is a copy, so callers can change the list without touching stored favorites; its
        // order comes from the HashSet, not from insertion.
        return new ArrayList<>(getFavorites(owner));
    }
}
