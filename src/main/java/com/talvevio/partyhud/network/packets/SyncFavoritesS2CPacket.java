/*
 * Replaces the client's favorites list with the one the server sent, such as the reply
 * MarkFavoriteC2SPacket builds. The list travels as a count followed by that many UUIDs. On the
 * client it is handed to PartyHudFavoritesClient.setFavorites, and if the players screen is open,
 * that screen is refreshed.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.client.PartyHudFavoritesClient;
import com.talvevio.partyhud.client.screen.PartyHudPlayersScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class SyncFavoritesS2CPacket {

    public final List<UUID> favorites;

    public SyncFavoritesS2CPacket(List<UUID> favorites) {
        this.favorites = favorites;
    }

    public static void encode(SyncFavoritesS2CPacket msg, FriendlyByteBuf buf) {
        // An empty list, as sent when the player has no team, encodes as a count of zero. It
        // decodes to an empty list, which still reaches setFavorites and clears the client side.
        buf.m_130130_(msg.favorites.size());
        for (UUID id : msg.favorites) {
            buf.m_130077_(id);
        }
    }

    public static SyncFavoritesS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<UUID> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(buf.m_130259_());
        }
        return new SyncFavoritesS2CPacket(list);
    }

    public static void handle(SyncFavoritesS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;
            PartyHudFavoritesClient.setFavorites(msg.favorites);
            Minecraft mc = Minecraft.m_91087_();
            Screen current = mc.f_91080_;
            // The refresh runs after setFavorites so the screen reads the new list.
            if (current instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
        ctx.setPacketHandled(true);
    }
}
