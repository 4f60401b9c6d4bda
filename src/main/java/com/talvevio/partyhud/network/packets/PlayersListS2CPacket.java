/*
 * Sends the client the current player list as UUID and name pairs. The client stores it in
 * PartyHudPlayerRegistry and drops health data for any UUID not in the list, so
 * PartyHudHealthRegistry stays aligned with it. It then refreshes the players screen if that
 * screen is showing.
 */
package com.talvevio.partyhud.network.packets;

import com.talvevio.partyhud.client.PartyHudHealthRegistry;
import com.talvevio.partyhud.client.PartyHudPlayerRegistry;
import com.talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import com.talvevio.partyhud.network.PlayerEntry;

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

    /**
     * On the client this is the list decode built, and it is handed as-is to
     * PartyHudPlayerRegistry.setPlayers.
     */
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
        // Entries keep the order in which encode wrote them.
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
        ctx.enqueueWork(() -> {
            // The dist check keeps the client classes used below from loading on a dedicated
            // server.
            if (!FMLEnvironment.dist.isClient()) return;

            // Store the list
            PartyHudPlayerRegistry.setPlayers(msg.players);

            // Build a set of online uuids
            Set<UUID> online = msg.players.stream()
                    .map(PlayerEntry::uuid)
                    .collect(Collectors.toSet());

            // Remove stale health entries for players who left
            PartyHudHealthRegistry.removeIf(uuid -> !online.contains(uuid));

            // If the players screen is open, refresh it
            Minecraft mc = Minecraft.m_91087_();
            // The list is stored and pruned before this point, so the refreshed screen sees the
            // new data. An empty list makes the online set empty, so the removeIf predicate is
            // true for every UUID.
            Screen current = mc.f_91080_;
            if (current instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
        ctx.setPacketHandled(true);
    }
}
