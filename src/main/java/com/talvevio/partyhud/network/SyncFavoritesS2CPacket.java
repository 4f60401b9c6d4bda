/*
 * Replaces the client's favorite-player list with the UUIDs sent by the server, then refreshes
 * PartyHudPlayersScreen if it is open. The wire format is a count followed by that many UUIDs.
 * decode presizes its list from the count and appends the UUIDs in the order encode wrote them.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.client.PartyHudFavoritesClient;
import com.talvevio.partyhud.client.PartyHudPlayersScreen;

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
        buf.m_130130_(msg.favorites.size());
        for (UUID id : msg.favorites) buf.m_130077_(id);
    }

    public static SyncFavoritesS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<UUID> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(buf.m_130259_());
        return new SyncFavoritesS2CPacket(list);
    }

    public static void handle(SyncFavoritesS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;

            // Prints the count and the full UUID list to standard output on every sync.
            System.out.println("[PartyHud] SyncFavorites recibida, size=" + msg.favorites.size() + " uuids=" + msg.favorites);
            PartyHudFavoritesClient.setFavorites(msg.favorites);

            Minecraft mc = Minecraft.m_91087_();
            Screen current = mc.f_91080_;
            // The refresh comes after setFavorites so that the open screen redraws from the new
            // list.
            if (current instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
        ctx.setPacketHandled(true);
    }
}
