/*
 * Writes the partyhud client config to disk by searching the client-type configs tracked by Forge
 * and saving the first one whose mod id is "partyhud". It does nothing when no client configs are
 * registered or none match.
 */
package com.talvevio.partyhud.config;

import java.util.Set;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class PartyHudConfigIO {

    public static void saveClientConfig() {
        Set<ModConfig> clientConfigs = ConfigTracker.INSTANCE.configSets().get(ModConfig.Type.CLIENT);
        if (clientConfigs == null) return;
        for (ModConfig config : clientConfigs) {
            if ("partyhud".equals(config.getModId())) {
                config.save();
                return;
            }
        }
    }
}
