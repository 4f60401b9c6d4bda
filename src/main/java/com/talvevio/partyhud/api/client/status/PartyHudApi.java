/*
 * Public static entry point that passes an external status provider straight to
 * PartyHudExternalStatusRegistry; the private constructor stops anyone creating an instance.
 */
package com.talvevio.partyhud.api.client.status;

import com.talvevio.partyhud.client.status.PartyHudExternalStatusProvider;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusRegistry;

public final class PartyHudApi {
    private PartyHudApi() {}

    public static void registerExternalStatusProvider(PartyHudExternalStatusProvider provider) {
        PartyHudExternalStatusRegistry.register(provider);
    }
}
