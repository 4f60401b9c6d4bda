package com.talvevio.partyhud.client.status;

import com.talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalStatusProvider;
import com.talvevio.partyhud.api.client.status.PartyHudRegisterExternalStatusesEvent;
import com.talvevio.partyhud.compat.playerrevive.client.PartyHudPlayerReviveStatusProvider;

import net.minecraftforge.common.MinecraftForge;

public final class PartyHudExternalStatuses {
    private static boolean initialized;

    private PartyHudExternalStatuses() {
    }

    /**
     * Runs once. The flag is set before registering, so a failure here is not retried. Providers
     * registered earlier are kept, then these two, then those added by the register event.
     */
    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;

        PartyHudExternalStatusRegistry.register(new PartyHudPlayerReviveStatusProvider());
        PartyHudExternalStatusRegistry.register(new PartyHudHardcoreRevivalStatusProvider());
        MinecraftForge.EVENT_BUS.post(new PartyHudRegisterExternalStatusesEvent());
    }
}
