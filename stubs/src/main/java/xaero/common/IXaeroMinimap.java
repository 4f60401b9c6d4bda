// Stand-in for Xaero's Minimap's mod main interface.
package xaero.common;

public interface IXaeroMinimap {
}
