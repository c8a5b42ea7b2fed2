/*
 * Builds a multi-block console that faces one of the four horizontal directions, with its occupied
 * cells taken from the geometry model loaded as "bridge_console". At class load the model is
 * rotated into each facing and split into per-cell shapes. That table gives both the collision
 * shape and the extra cells the console claims. Placement needs every claimed cell to be free, and
 * a right click on the server opens the console's block entity for the player.
 */
package me.lanralio.missiles.block;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.CommandConsoleBlockEntity;
import me.lanralio.missiles.command.EquipmentGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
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

public final class CommandConsoleBlock extends DefenseLauncherBlock {
  public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
  private static final List<EquipmentGeometry.Part> PARTS =
      EquipmentGeometry.parts(EquipmentGeometry.load("bridge_console"));
  private static final Map<Direction, Map<BlockPos, VoxelShape>> SHAPES =
      new EnumMap<>(Direction.class);

  static {
    for (Direction facing : Direction.Plane.HORIZONTAL) {
      // Each part box is turned by the negative of the facing's yaw, then shifted half a block in
      // x and z so the model's centre sits on the centre of the console's own block; for SOUTH,
      // whose yaw is 0, only the shift applies.
      SHAPES.put(facing, EquipmentGeometry.shapes(PARTS.stream().map(part -> EquipmentGeometry.transform(
          part.box(), vector -> CramGeometry.rotateYaw(vector, -facing.m_122435_())
              .m_82520_(.5, 0, .5))).toList()));
    }
  }

  public CommandConsoleBlock(BlockBehaviour.Properties properties) {
    super(properties);
    // Default facing is south, the facing for which the model is left unrotated.
    this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH));
  }

  @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(FACING);
  }

  public static VoxelShape shape(BlockState state, BlockPos offset) {
    // An offset that no part reaches gets an empty shape rather than null.
    return SHAPES.get(state.m_61143_(FACING)).getOrDefault(offset, Shapes.m_83040_());
  }

  @Override public List<BlockPos> footprintOffsets(BlockState state) {
    // The footprint is exactly the set of cells the rotated model touches, so it changes with
    // facing; the console's own cell is dropped because that is the block being placed.
    return SHAPES.get(state.m_61143_(FACING)).keySet().stream()
        .filter(offset -> !offset.equals(BlockPos.f_121853_)).toList();
  }

  @Override public BlockState m_5573_(BlockPlaceContext context) {
    // Facing follows the placing player's horizontal direction and must be set first, since the
    // footprint checked below depends on it.
    BlockState state = m_49966_().m_61124_(FACING, context.m_8125_());
    for (BlockPos offset : footprintOffsets(state)) {
      BlockPos position = context.m_8083_().m_121955_(offset);
      // Every extra cell must be within build height, in a loaded chunk, inside the world border
      // and hold a replaceable block; any failure returns null, which cancels the placement.
      if (context.m_43725_().m_151570_(position)
          || !context.m_43725_().m_46805_(position)
          || !context.m_43725_().m_6857_().m_61937_(position)
          || !context.m_43725_().m_8055_(position).m_247087_()) {
        return null;
      }
    }
    return state;
  }

  @Override public InteractionResult m_6227_(
      BlockState state, Level level, BlockPos position, Player player, InteractionHand hand,
      BlockHitResult hit) {
    ItemStack held = player.m_21120_(hand);
    // Passing lets the held monitor link run its own item behaviour on the console instead of
    // opening it.
    if (held.m_150930_(MissilesMod.MONITOR_LINK_ITEM.get())) {
      return InteractionResult.PASS;
    }
    if (!level.f_46443_
        && player instanceof ServerPlayer owner
        && level.m_7702_(position) instanceof CommandConsoleBlockEntity console) {
      console.open(owner);
    }
    // Returns success on the client and consume on the server.
    return InteractionResult.m_19078_(level.f_46443_);
  }

  @Override public BlockEntity m_142194_(BlockPos position, BlockState state) {
    return new CommandConsoleBlockEntity(position, state);
  }

  @Override public <T extends BlockEntity> BlockEntityTicker<T>
      m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
    // No ticker on the client; on the server one is attached only when the given type is the
    // console's block entity type.
    return level.f_46443_ ? null :
        m_152132_(type, MissilesMod.COMMAND_CONSOLE_BLOCK_ENTITY.get(),
            CommandConsoleBlockEntity::serverTick);
  }

  @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos position,
      CollisionContext context) {
    // Only the console's own cell is shaped here; other cells read their piece through shape()
    // with their offset.
    return shape(state, BlockPos.f_121853_);
  }

  @Override public BlockState m_6843_(BlockState state, Rotation rotation) {
    return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
  }

  @Override public BlockState m_6943_(BlockState state, Mirror mirror) {
    // The mirror is turned into the rotation it implies for the current facing and applied through
    // rotate.
    return m_6843_(state, mirror.m_54846_(state.m_61143_(FACING)));
  }
}
