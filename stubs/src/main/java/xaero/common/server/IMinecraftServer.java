// Stand-in for Xaero's Minimap's server interface, which gives a server its minimap data.
package xaero.common.server;

public interface IMinecraftServer {
    MinecraftServerData getXaeroMinimapServerData();
}
