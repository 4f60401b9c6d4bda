// Stand-in for Xaero's Minimap's server data initializer (the target of PartyHud's mixin, whose handler the host runs as init ends).
package xaero.common.server;

import net.minecraft.server.MinecraftServer;
import standin.host.Mixins;
import xaero.common.IXaeroMinimap;

public class MineraftServerDataInitializer {
    /** Sets up the server's minimap data, which the server then hands out as an IMinecraftServer. */
    public void init(MinecraftServer server, IXaeroMinimap modMain) {
        server.setXaeroMinimapServerData(new MinecraftServerData());
        Mixins.tail(this, "init", server, modMain);
    }
}
