// Stand-in for the world-map mod that the command map draws into: WorldMap, only what the mod uses.
package xaero.map;

import xaero.map.element.MapElementRenderHandler;

/** The world-map mod is present: its element render handler takes the mod's map overlay. */
public class WorldMap {
  public static MapElementRenderHandler mapElementRenderHandler = new MapElementRenderHandler();
}
