/*
 * Hooks the end of Xaero's server data initialization and registers PartyHud's tracker system with
 * Xaero's synced player tracker manager under the key "partyhud". Injecting at TAIL means Xaero
 * has already run its own setup for this server before the lookup. If the server data is still
 * null, registration is skipped.
 */
package com.talvevio.partyhud.mixin.xaero;

import com.talvevio.partyhud.compat.xaero.PartyHudSyncedPlayerTrackerSystem;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.IXaeroMinimap;
import xaero.common.server.IMinecraftServer;
import xaero.common.server.MinecraftServerData;
import xaero.common.server.MineraftServerDataInitializer;

/** Rejestruje w Xaero system partii PartyHud. */
@Mixin(value = MineraftServerDataInitializer.class, remap = false)
public abstract class MineraftServerDataInitializerMixin {

    @Inject(method = "init",
            at = @At("TAIL"), remap = false)
    private void partyhud$registerTrackerSystem(MinecraftServer server, IXaeroMinimap modMain, CallbackInfo ci) {
        MinecraftServerData data = ((IMinecraftServer) server).getXaeroMinimapServerData();
        if (data != null) {
            data.getSyncedPlayerTrackerSystemManager()
                    .register("partyhud", new PartyHudSyncedPlayerTrackerSystem());
        }
    }
}
