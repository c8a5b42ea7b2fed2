/*
 * Runs a multi-block defensive launcher whose block state stores one horizontal FACING value,
 * south by default. Placement is refused unless every offset from Mk4bGeometry is usable. Holding
 * the defense missile item while using the block reloads the Mk4bBlockEntity. Ticking, collision
 * shape, rotation and mirroring go through that entity and the FACING property.
 */
package me.lanralio.missiles.block;

import java.util.List;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

public final class Mk4bBlock extends DefenseLauncherBlock {
    /**
     * Reuses the shared horizontal direction property, so the rotation and mirroring below work on
     * the same four-valued property.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public Mk4bBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // South is only the default; the placement method below replaces it with the direction
        // taken from the placement context.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be registered on the builder here, otherwise setting it in the constructor
        // or on placement would throw.
        builder.m_61104_(FACING);
    }

    @Override
    public List<BlockPos> footprintOffsets(BlockState state) {
        // The same precomputed offsets are returned for every state, because they are built over a
        // full yaw turn and do not depend on FACING.
        return Mk4bGeometry.offsets();
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Every block of the footprint must be inside the world and replaceable.
        for (BlockPos offset : Mk4bGeometry.offsets()) {
            // Offsets are relative to the placement position, so an offset of (1, 2, 0) checks the
            // block one step along +x and two steps up.
            BlockPos pos = context.m_8083_().m_121955_(offset);
            if (context.m_43725_().m_151570_(pos) || !context.m_43725_().m_46805_(pos)
                    || !context.m_43725_().m_6857_().m_61937_(pos)
                    || !context.m_43725_().m_8055_(pos).m_247087_()) {
                // Returning null rejects the whole placement before any footprint block is
                // touched.
                return null;
            }
        }
        return m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Passes unless the stack in the used hand is the defense missile item and the entity at
        // pos is an Mk4bBlockEntity.
        if (!player.m_21120_(hand).m_150930_(MissilesMod.DEFENSE_MISSILE_ITEM.get())
                || !(level.m_7702_(pos) instanceof Mk4bBlockEntity launcher)) {
            return InteractionResult.PASS;
        }
        // Reloading, stack changes and messages happen only where f_46443_ is false, so ammunition
        // changes in one place.
        if (!level.f_46443_) {
            if (launcher.reload()) {
                // The missile is used up only after reload accepts it, and never for players whose
                // f_35937_ ability flag is set.
                if (!player.m_150110_().f_35937_) {
                    player.m_21120_(hand).m_41774_(1);
                }
                // The message pairs the entity's current ammunition with a literal 13 written
                // here, not a value read from the entity.
                player.m_5661_(Component.m_237110_("message.missiles.defense_loaded",
                        launcher.ammunition(), 13), true);
            } else {
                // The defense_full message is shown whenever reload returns false.
                player.m_5661_(Component.m_237115_("message.missiles.defense_full"), true);
            }
        }
        // The result is derived from f_46443_, so both sides report a matching outcome.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new Mk4bBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // No ticker exists where f_46443_ is set; otherwise one is attached only when the
        // requested type matches the registered MK4B entity type.
        return level.f_46443_ ? null : m_152132_(type, MissilesMod.MK4B_BLOCK_ENTITY.get(),
                (tickLevel, pos, tickState, launcher) -> Mk4bBlockEntity.serverTick(tickLevel, pos, tickState,
                        launcher));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // The shape comes from the entity at this position; before an entity exists,
        // Shapes.m_83144_ is used instead.
        return level.m_7702_(pos) instanceof Mk4bBlockEntity launcher
                ? launcher.shapeAt(pos) : Shapes.m_83144_();
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring turns the stored facing into a rotation and reuses the rotate method above, so
        // both share one path.
        return m_6843_(state, mirror.m_54846_(state.m_61143_(FACING)));
    }
}
