/*
 * Opens PartyHudPlayersScreen through mc.m_91152_, and does nothing when mc.f_91074_ is null.
 */
package com.talvevio.partyhud.client;

import com.talvevio.partyhud.client.screen.PartyHudPlayersScreen;

import net.minecraft.client.Minecraft;

public class ClientHooks {
    public static void openPartyHudPlayersScreen() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.m_91152_(new PartyHudPlayersScreen());
        }
    }
}
