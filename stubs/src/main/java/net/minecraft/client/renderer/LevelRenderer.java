// Stand-in for Minecraft 1.20.1, the host: LevelRenderer, only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
  /** No lighting is computed in the plain world: every position reads as full block and sky light. */
  public static int m_109541_(BlockGetter level, BlockPos pos) { return LightTexture.f_173040_; }
}
