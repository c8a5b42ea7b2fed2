// Stand-in for the world-map mod that the command map draws into: ElementRenderInfo, only what the mod uses.
package xaero.map.element.render;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The frame elements are drawn in: the map's dimension and its zoom (screen units per block). */
public class ElementRenderInfo {
  public final ResourceKey<Level> mapDimension;
  public final double scale;

  public ElementRenderInfo(ResourceKey<Level> mapDimension, double scale) {
    this.mapDimension = mapDimension;
    this.scale = scale;
  }
}
