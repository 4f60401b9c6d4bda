/*
 * Caches one skin texture location per player UUID in a concurrent map that HUD code reads through
 * getSkin, which gives null until an entry is filled. Entries come from three places:
 * updateAllSkins copies skins from the current server player list, assignDefaultSkin stores a
 * fallback, and preloadOfflineSkin fetches a profile in the background and stores its skin once it
 * arrives. Later writes replace earlier ones for the same UUID, and clear or invalidate drop
 * entries so they can be refilled.
 */
package com.talvevio.partyhud.client.hud;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.resources.ResourceLocation;

public class SkinCache {
    private static final Map<UUID, ResourceLocation> SKINS = new ConcurrentHashMap<>();

    public static ResourceLocation getSkin(UUID uuid) {
        return SKINS.get(uuid);
    }

    /**
     * Assigns the default Steve skin to the given UUID.
     */
    public static void assignDefaultSkin(UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        SkinManager skinManager = mc.m_91109_();

        // The same fixed profile is used for every UUID, so each player given a default skin
        // shares one texture location.
        GameProfile steveProfile = new GameProfile(
                UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7"),
                "Steve"
        );

        Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> textures =
                skinManager.m_118815_(steveProfile);

        // A profile built here carries no textures, so without a SKIN texture the built-in Steve
        // skin is stored.
        if (textures.containsKey(MinecraftProfileTexture.Type.SKIN)) {
            ResourceLocation skin = skinManager.m_118825_(
                    textures.get(MinecraftProfileTexture.Type.SKIN),
                    MinecraftProfileTexture.Type.SKIN
            );
            SKINS.put(uuid, skin);
        } else {
            SKINS.put(uuid, DefaultPlayerSkin.m_118626_());
        }
    }

    /**
     * Overwrites the entry of every player in the current connection's player list and leaves
     * other entries in place; without a connection nothing changes.
     */
    public static void updateAllSkins() {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc.m_91403_();
        if (connection == null) {
            return;
        }

        for (PlayerInfo info : connection.m_105142_()) {
            UUID uuid = info.m_105312_().getId();
            SKINS.put(uuid, info.m_105337_());
        }
    }

    /**
     * Returns at once; the skin is fetched on a background task and written into the map later, or
     * not at all.
     */
    public static void preloadOfflineSkin(UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        SkinManager skinManager = mc.m_91109_();

        CompletableFuture.supplyAsync(() -> {
            try {
                // The textures come from the session service; a new profile carries none.
                GameProfile profile = mc.m_91108_().fillProfileProperties(new GameProfile(uuid, null), false);
                Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> textures =
                        skinManager.m_118815_(profile);

                MinecraftProfileTexture skinTex = textures.get(MinecraftProfileTexture.Type.SKIN);
                if (skinTex != null) {
                    return skinManager.m_118825_(skinTex, MinecraftProfileTexture.Type.SKIN);
                }
            } catch (Exception ignored) {
            }
            // A missing skin texture or any exception during the fetch ends here with null, which
            // leaves whatever entry the UUID already had.
            return null;
        }).thenAccept(skin -> {
            if (skin != null) {
                SKINS.put(uuid, skin);
            }
        });
    }

    public static void clear() {
        SKINS.clear();
    }

    public static void invalidate(UUID uuid) {
        SKINS.remove(uuid);
    }
}
