/*
 * Per-player status source; null means none, and id() deduplicates registration.
 */
package com.talvevio.partyhud.client.status;

import java.util.UUID;

public interface PartyHudExternalStatusProvider {
    String id();

    PartyHudExternalStatusEntry getStatus(UUID targetPlayerId);
}
