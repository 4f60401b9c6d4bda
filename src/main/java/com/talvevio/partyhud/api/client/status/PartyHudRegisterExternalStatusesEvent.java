/*
 * Forge event whose listeners can add status providers; register passes each one to the same
 * registry that PartyHudApi uses.
 */
package com.talvevio.partyhud.api.client.status;

import com.talvevio.partyhud.client.status.PartyHudExternalStatusProvider;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusRegistry;

import net.minecraftforge.eventbus.api.Event;

public class PartyHudRegisterExternalStatusesEvent extends Event {
    public void register(PartyHudExternalStatusProvider provider) {
        PartyHudExternalStatusRegistry.register(provider);
    }
}
