/*
 * Holds the ordered provider list that the rail queries, ignoring null providers and any whose id
 * was already registered.
 */
package com.talvevio.partyhud.client.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PartyHudExternalStatusRegistry {
    private static final List<PartyHudExternalStatusProvider> PROVIDERS = new ArrayList<>();

    private PartyHudExternalStatusRegistry() {
    }

    public static void register(PartyHudExternalStatusProvider provider) {
        if (provider == null) {
            return;
        }

        for (PartyHudExternalStatusProvider existing : PROVIDERS) {
            // First registration wins; two null ids also count as equal.
            if (Objects.equals(existing.id(), provider.id())) {
                return;
            }
        }

        PROVIDERS.add(provider);
    }

    public static List<PartyHudExternalStatusProvider> providers() {
        // Read-only view, so later register calls still show through it.
        return Collections.unmodifiableList(PROVIDERS);
    }

    public static void clear() {
        PROVIDERS.clear();
    }
}
