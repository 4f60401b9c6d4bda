package com.talvevio.partyhud.compat.ftb;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Re-entrancy guard for FTB Teams ↔ vanilla party sync.
 *
 * <p>While a sync operation is in flight for an identity, further attempts to enter
 * the guard for the same identity fail, so mirror operations cannot loop.
 */
public final class PartyHudFtbSyncGuard {

    /**
     * In-flight vanilla sync operations, keyed by the UUID of the player whose
     * action triggered the sync.
     */
    private static final Set<UUID> VANILLA_BUSY = new HashSet<>();

    /**
     * In-flight FTB sync operations, keyed by the FTB Team's UUID.
     */
    private static final Set<UUID> FTB_BUSY = new HashSet<>();

    /**
     * Static state only; vanilla and FTB marks live in separate sets and never block each other.
     */
    private PartyHudFtbSyncGuard() {}

    // =========================================================================
    // Vanilla guard
    // =========================================================================

    /**
     * Attempts to mark this vanilla identity as busy.
     *
     * @param identity UUID of the player whose action triggered sync
     * @return {@code true} if the guard was acquired; {@code false} if already busy or null
     */
    public static boolean enterVanilla(UUID identity) {
        // A null identity never acquires, so callers skip their work.
        if (identity == null) return false;
        // Set.add returns false when the identity is already present, which is the busy check.
        return VANILLA_BUSY.add(identity);
    }

    /**
     * Releases the vanilla guard. Call in a {@code finally} block after
     * {@link #enterVanilla} returns {@code true}.
     */
    public static void exitVanilla(UUID identity) {
        // Call only after a successful enter; this removes the mark whoever set it.
        if (identity != null) VANILLA_BUSY.remove(identity);
    }

    // =========================================================================
    // FTB guard
    // =========================================================================

    /**
     * Attempts to mark this FTB party (team UUID) as busy.
     *
     * @param teamId FTB Team UUID
     * @return {@code true} if acquired; {@code false} if already busy or null
     */
    public static boolean enterFtb(UUID teamId) {
        if (teamId == null) return false;
        // Same add-as-acquire rule as the vanilla guard, keyed by team UUID.
        return FTB_BUSY.add(teamId);
    }

    /**
     * Releases the FTB guard. Call in a {@code finally} block after
     * {@link #enterFtb} returns {@code true}.
     */
    public static void exitFtb(UUID teamId) {
        // Call only after a successful enterFtb.
        if (teamId != null) FTB_BUSY.remove(teamId);
    }
}
