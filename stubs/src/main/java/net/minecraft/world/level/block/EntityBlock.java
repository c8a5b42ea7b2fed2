// Stand-in for Minecraft 1.20.1, the host: EntityBlock, only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block that owns a block entity; the level creates it when the block is set. */
public interface EntityBlock {
  /** newBlockEntity */
  BlockEntity m_142194_(BlockPos pos, BlockState state);

  /** getTicker: what the level's tick runs for this block entity, or null. */
  default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
    return null;
  }
}
