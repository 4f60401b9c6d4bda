/*
 * Sets the mod up at load time, on both client and server. The constructor registers networking
 * and the common config on every side. On the client it also registers the client config and a
 * setup listener that calls PartyHudOverlay.register. It then calls PartyHudFtbCompat.init and
 * listens for player logins. Each login runs init again and passes server-side players to the FTB
 * compat.
 */
package com.talvevio.partyhud;

import com.talvevio.partyhud.client.PartyHudOverlay;
import com.talvevio.partyhud.compat.ftb.PartyHudFtbCompat;
import com.talvevio.partyhud.config.ClientConfig;
import com.talvevio.partyhud.config.CommonConfig;
import com.talvevio.partyhud.network.PartyHudNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(PartyHud.MODID)
public class PartyHud {
    public static final String MODID = "partyhud";
    public PartyHud() {
        // Networking (common)
        PartyHudNetwork.register();

        // Client-only stuff
        if (FMLEnvironment.dist.isClient()) {
            // The client config file is registered only when the game runs as a client.
            ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "partyhud-clientv2.toml");
            FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onClientSetup);
        }

        // Common config
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC, "partyhud-common.toml");

        // init runs here at construction and again on every login, so it is called more than once
        // per session.
        PartyHudFtbCompat.init();

        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        PartyHudOverlay.register();
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The config is loaded by now, so an enabled compat registers its FTB listeners here.
        PartyHudFtbCompat.init();
        // Login events whose entity is not a ServerPlayer are not passed to onPlayerLogin.
        if (event.getEntity() instanceof ServerPlayer sp) PartyHudFtbCompat.onPlayerLogin(sp);
    }
}
