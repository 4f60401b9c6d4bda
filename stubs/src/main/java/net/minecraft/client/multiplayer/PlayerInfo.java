// Stand-in for Minecraft's PlayerInfo: one tab-list entry with its ping and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;

    public PlayerInfo(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }

    public GameProfile m_105312_() {
        return profile;
    }

    public int m_105330_() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public ResourceLocation m_105337_() {
        // Builds a path only and loads no skin; Minecraft's falls back to a default skin.
        return new ResourceLocation("minecraft", "skins/" + profile.getId());
    }
}
