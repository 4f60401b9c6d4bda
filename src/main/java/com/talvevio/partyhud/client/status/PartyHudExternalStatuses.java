package com.talvevio.partyhud.client.status;

import com.talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalStatusProvider;
import com.talvevio.partyhud.compat.playerrevive.client.PartyHudPlayerReviveStatusProvider;

public final class PartyHudExternalStatuses {
    private static boolean initialized;

    private PartyHudExternalStatuses() {
    }

    /**
     * Runs once. The flag is set before registering, so a failure here is not retried. Clearing
     * first leaves only these two providers, polled in this order.
     */
    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;

        PartyHudExternalStatusRegistry.clear();
        PartyHudExternalStatusRegistry.register(new PartyHudPlayerReviveStatusProvider());
        PartyHudExternalStatusRegistry.register(new PartyHudHardcoreRevivalStatusProvider());
    }
}
