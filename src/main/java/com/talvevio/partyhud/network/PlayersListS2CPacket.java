/*
 * Sends the server's player list as UUID and name pairs to the client. encode writes a count
 * followed by the pairs, and decode reads them back in that order. On the client, handle replaces
 * the player registry, drops health data for every UUID not in the new list, and refreshes
 * PartyHudPlayersScreen if it is the open screen.
 */
package com.talvevio.partyhud.network;

import com.talvevio.partyhud.client.PartyHudHealthRegistry;
import com.talvevio.partyhud.client.PartyHudPlayerRegistry;
import com.talvevio.partyhud.client.PartyHudPlayersScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class PlayersListS2CPacket {
    public final List<PlayerEntry> players;

    public PlayersListS2CPacket(List<PlayerEntry> players) {
        this.players = players;
    }

    public static void encode(PlayersListS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.players.size());
        for (PlayerEntry e : msg.players) {
            buf.m_130077_(e.uuid());
            buf.m_130070_(e.name());
        }
    }

    public static PlayersListS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<PlayerEntry> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UUID id = buf.m_130259_();
            String name = buf.m_130136_(256);
            list.add(new PlayerEntry(id, name));
        }
        return new PlayersListS2CPacket(list);
    }

    public static void handle(PlayersListS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The steps run in sequence so that the screen refresh at the end sees both registries
        // already updated.
        ctx.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;

            // 1) Actualiza lista de jugadores
            PartyHudPlayerRegistry.setPlayers(msg.players);

            // 2) Limpia HealthRegistry quitando a los que ya no están online
            Set<UUID> online = msg.players.stream()
                    .map(PlayerEntry::uuid)
                    .collect(Collectors.toSet());

            // The set makes this a membership test per registry key. For example, with A and B in
            // the list and health entries for A, B and C, only C's entry is removed.
            PartyHudHealthRegistry.removeIf(uuid -> !online.contains(uuid));

            // 3) Refresca pantalla si está abierta
            Minecraft mc = Minecraft.m_91087_();
            Screen current = mc.f_91080_;
            // Only the players screen is refreshed; any other open screen, or none, is left alone.
            if (current instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
        ctx.setPacketHandled(true);
    }
}
