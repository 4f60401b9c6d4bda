// Stand-in for Minecraft's DefaultPlayerSkin: the built-in Steve skin.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    public static ResourceLocation m_118626_() {
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
