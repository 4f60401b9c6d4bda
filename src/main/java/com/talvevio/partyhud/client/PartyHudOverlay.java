/*
 * Adds a HUD overlay called "party_hud" that draws on top of the other overlays. It sends the
 * graphics, partial ticks and screen size to PartyHudRenderer and ignores the gui argument.
 */
package com.talvevio.partyhud.client;

import com.talvevio.partyhud.PartyHud;
import com.talvevio.partyhud.client.hud.PartyHudRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = PartyHud.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class PartyHudOverlay {

    public static void register() {
        // Nothing to do here yet.
        // The real registration happens via onRegisterOverlays below.
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // HUD is declared further down, but it is a static final field, so it is already set when
        // the class is first used, before this handler runs.
        event.registerAboveAll("party_hud", HUD);
    }

    private static final IGuiOverlay HUD = (gui, graphics, partialTicks, screenWidth, screenHeight) -> {
        PartyHudRenderer.render(graphics, partialTicks, screenWidth, screenHeight);
    };
}
