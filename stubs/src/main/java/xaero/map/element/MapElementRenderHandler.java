// Stand-in for the world-map mod that the command map draws into: MapElementRenderHandler, only what the mod uses.
package xaero.map.element;

public class MapElementRenderHandler {
}
