// Stand-in for Forge 47, the mod loader host: FMLEnvironment, the side this process runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Fixed to CLIENT; Forge sets it at launch.
 */
public class FMLEnvironment {
  /** One process plays client and integrated server, as single player does. */
  public static Dist dist = Dist.CLIENT;
}
