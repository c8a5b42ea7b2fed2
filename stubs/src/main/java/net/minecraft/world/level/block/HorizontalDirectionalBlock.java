// Stand-in for Minecraft 1.20.1, the host: HorizontalDirectionalBlock, only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class HorizontalDirectionalBlock extends Block {
  /** FACING: the four horizontal directions. */
  public static final DirectionProperty f_54117_ =
      DirectionProperty.m_156003_("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

  protected HorizontalDirectionalBlock(BlockBehaviour.Properties properties) { super(properties); }
}
