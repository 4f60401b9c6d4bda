/*
 * Registers the H key mapping on the mod bus. A nested handler on the Forge bus then runs once per
 * client tick, at the end of the tick. Every 40th tick it refreshes skins, prunes the health cache
 * and trims it to current party members, and asks the server for party state. On every tick it
 * advances the health trails and the revival data, and records the positions of other party
 * members found in the client level. Key presses open the players screen, request the player list
 * and play a sound.
 */
package com.talvevio.partyhud.client;

import com.talvevio.partyhud.PartyHud;
import com.talvevio.partyhud.client.hud.SkinCache;
import com.talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalClientData;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.RequestPartyStateC2SPacket;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = PartyHud.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class PartyHudKeys {

    public static final KeyMapping OPEN_PARTY_HUD_SCREEN = new KeyMapping(
            "key.partyhud.open_screen",
            GLFW.GLFW_KEY_H,
            "key.categories.partyhud"
    );

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_PARTY_HUD_SCREEN);
    }

    @Mod.EventBusSubscriber(modid = PartyHud.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientTickHandler {

        /**
         * Counts only END-phase ticks, because the phase check comes before the increment.
         */
        private static int tickCounter = 0;

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Each tick fires once per phase, so skipping the start phase stops the counter and
            // the trails from advancing twice per tick.
            if (event.phase != TickEvent.Phase.END) return;

            var mc = Minecraft.m_91087_();
            LocalPlayer local = mc.f_91074_;

            tickCounter++;
            // Fires on ticks 40, 80, 120 and so on.
            if (tickCounter % 40 == 0) { // ~every 2 seconds
                // Keep skin cache fresh on EVERY client (so screen/HUD can display other players' heads).
                SkinCache.updateAllSkins();
                PartyHudHealthRegistry.pruneExpired();

                PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
                if (state == null || state.members() == null || state.members().isEmpty()) {
                    // With no party, health data for all players is dropped; otherwise only
                    // members' entries are kept.
                    PartyHudHealthRegistry.clear();
                } else {
                    PartyHudHealthRegistry.retainOnly(state.members());
                }

                // Only poll while connected to a server
                if (mc.m_91403_() != null) {
                    PartyHudNetwork.CHANNEL.sendToServer(new RequestPartyStateC2SPacket());
                }
            }

            // Ghost trail should animate smoothly every client tick
            PartyHudHealthRegistry.updateAllTrails();
            PartyHudHardcoreRevivalClientData.tickDown();

            // Tracker markers read the other party members' positions from the client level.
            PartyHudClientState.PartyState party = PartyHudClientState.getPartyState();
            // Needs a local player, a loaded level and a party before any positions are recorded.
            if (local != null && mc.f_91073_ != null && party != null && party.members() != null) {
                for (UUID id : party.members()) {
                    Player member = mc.f_91073_.m_46003_(id);
                    // Members the client level does not contain are skipped, and the local
                    // player's own position is never stored.
                    if (member == null || id.equals(local.m_20148_())) continue;
                    PartyHudPositionRegistry.set(id, new PartyHudPositionRegistry.PosData(mc.f_91073_.m_46472_().m_135782_(),
                            member.m_20185_(), member.m_20186_(), member.m_20189_(), mc.f_91073_.m_46467_()));
                }
            }

            // ===== Party HUD screen key (use consumeClick so it doesn't spam while held) =====
            while (PartyHudKeys.OPEN_PARTY_HUD_SCREEN.m_90859_()) {
                // Returning here ends the whole tick handler and leaves any further queued clicks
                // unconsumed.
                if (local == null) return;

                ClientHooks.openPartyHudPlayersScreen();
                // The screen opens before the player list arrives; the request asks the server to
                // send the list.
                PartyHudNetwork.CHANNEL.sendToServer(new PartyHudNetwork.RequestPlayersListC2SPacket());

                // Plays one sound for each consumed press.
                mc.m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f)
                );
            }
        }
    }
}
