// Stand-in for Minecraft's SkinManager: no skin server here, so a profile has no textures.
package net.minecraft.client.resources;

import java.util.Map;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> m_118815_(GameProfile profile) {
        return Map.of();
    }

    public ResourceLocation m_118825_(MinecraftProfileTexture texture, MinecraftProfileTexture.Type type) {
        return new ResourceLocation("minecraft", "skins/" + Integer.toHexString(texture.getUrl().hashCode()));
    }
}
