package com.talvevio.partyhud.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stores the party invites the LOCAL player has received,
 * keyed by the inviting player.
 */
public class PartyHudInviteClientState {

    public record InviteEntry(UUID inviterId, String inviterName, long receivedAtMs) {}

    // Keep them ordered so the UI looks stable.
    private static final Map<UUID, InviteEntry> INVITES = new LinkedHashMap<>();

    public static void addInvite(UUID inviterId, String inviterName) {
        // Re-inviting by the same player replaces the entry and its time but keeps its original
        // position, since LinkedHashMap order follows first insertion.
        INVITES.put(inviterId, new InviteEntry(inviterId, inviterName, System.currentTimeMillis()));
    }

    public static void removeInvite(UUID inviterId) {
        INVITES.remove(inviterId);
    }

    public static void clear() {
        INVITES.clear();
    }

    public static boolean hasInvites() {
        return !INVITES.isEmpty();
    }

    public static List<InviteEntry> getInvites() {
        // Returns a snapshot copy; edits to it do not touch the stored invites.
        return new ArrayList<>(INVITES.values());
    }

    public static int size() {
        return INVITES.size();
    }
}
