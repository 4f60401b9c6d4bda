// Stand-in for Xaero's Minimap's server data initializer (the target of PartyHud's mixin); the stand-in host does not apply mixins.
package xaero.common.server;

import net.minecraft.server.MinecraftServer;
import xaero.common.IXaeroMinimap;

public class MineraftServerDataInitializer {
    private MinecraftServerData data;

    public void init(MinecraftServer server, IXaeroMinimap modMain) {
        data = new MinecraftServerData();
    }

    public MinecraftServerData getData() {
        return data;
    }
}
