/*
 * Builds a turret block that claims a fixed box of cells around itself, five wide, five deep and
 * four high, with its facing taken from the placing player. Placement is refused unless every
 * claimed cell can be filled. Right-clicking with the turret ammunition item reloads the block
 * entity on the server and reports the count. Collision is requested from the block entity for
 * each position, and that entity ticks on both client and server through separate handlers.
 */
package me.lanralio.missiles.block;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.CramBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CramBlock extends DefenseLauncherBlock {
  public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
  /**
   * Built once and unmodifiable; the same list is handed out for every state.
   */
  private static final List<BlockPos> OFFSETS = createOffsets();

  public CramBlock(BlockBehaviour.Properties properties) {
    super(properties);
    this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH));
  }

  @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(FACING);
  }

  /**
   * The region is square around the turret's own cell in x and z, so one list serves every facing
   * without rotation.
   */
  @Override public List<BlockPos> footprintOffsets(BlockState state) {
    return OFFSETS;
  }

  public static List<BlockPos> offsets() {
    return OFFSETS;
  }

  private static List<BlockPos> createOffsets() {
    List<BlockPos> result = new ArrayList<>();
    // x and z run from -2 to 2 and y from 0 to 3, giving 5 × 4 × 5 = 100 cells; skipping the
    // origin, which is the turret's own block, leaves 99.
    for (int x = -2; x <= 2; x++) {
      for (int y = 0; y <= 3; y++) {
        for (int z = -2; z <= 2; z++) {
          if (x != 0 || y != 0 || z != 0) result.add(new BlockPos(x, y, z));
        }
      }
    }
    return List.copyOf(result);
  }

  /**
   * The footprint does not depend on facing, so cells are checked before the state is built; a
   * cell outside build height, in an unloaded chunk, beyond the world border or not replaceable
   * returns null and cancels placement.
   */
  @Override public BlockState m_5573_(BlockPlaceContext context) {
    for (BlockPos offset : OFFSETS) {
      BlockPos position = context.m_8083_().m_121955_(offset);
      if (context.m_43725_().m_151570_(position)
          || !context.m_43725_().m_46805_(position)
          || !context.m_43725_().m_6857_().m_61937_(position)
          || !context.m_43725_().m_8055_(position).m_247087_()) return null;
    }
    return m_49966_().m_61124_(FACING, context.m_8125_());
  }

  @Override public InteractionResult m_6227_(
      BlockState state, Level level, BlockPos position,
      Player player, InteractionHand hand, BlockHitResult hit) {
    ItemStack held = player.m_21120_(hand);
    // Any other held item, or a missing turret block entity, passes so other interactions can
    // still run.
    if (!held.m_150930_(MissilesMod.CRAM_AMMO_ITEM.get())
        || !(level.m_7702_(position) instanceof CramBlockEntity turret)) {
      return InteractionResult.PASS;
    }
    if (!level.f_46443_) {
      // When reload succeeds, one round is taken from the stack unless the player has creative
      // instant build, and the new count is shown against CAPACITY in the action bar; a false
      // result only shows the full message.
      if (turret.reload()) {
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        player.m_5661_(Component.m_237110_(
            "message.missiles.cram_loaded", new Object[]{turret.ammunition(), CramBlockEntity.CAPACITY}),
            true);
      } else {
        player.m_5661_(Component.m_237115_("message.missiles.cram_full"), true);
      }
    }
    // Success on the client and consume on the server, whether or not anything was loaded.
    return InteractionResult.m_19078_(level.f_46443_);
  }

  @Override public BlockEntity m_142194_(BlockPos position, BlockState state) {
    return new CramBlockEntity(position, state);
  }

  @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
      Level level, BlockState state, BlockEntityType<T> type) {
    // A ticker is supplied on both sides, with the client and the server each routed to their own
    // static handler.
    return m_152132_(type, MissilesMod.CRAM_BLOCK_ENTITY.get(),
        level.f_46443_ ?
            (tickLevel, position, tickedState, turret) ->
                CramBlockEntity.clientTick(tickLevel, position, tickedState, turret) :
            (tickLevel, position, tickedState, turret) ->
                CramBlockEntity.serverTick(tickLevel, position, tickedState, turret));
  }

  @Override public VoxelShape m_5940_(
      BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
    // Without a turret block entity at this position the cell is a full cube.
    return level.m_7702_(position) instanceof CramBlockEntity turret ?
        turret.shapeAt(position) : Shapes.m_83144_();
  }

  @Override public BlockState m_6843_(BlockState state, Rotation rotation) {
    return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
  }

  @Override public BlockState m_6943_(BlockState state, Mirror mirror) {
    return m_6843_(state, mirror.m_54846_(state.m_61143_(FACING)));
  }
}
