/*
 * MIM-104 variant of DefenseLauncherBlock whose footprint and controller shape depend on a
 * horizontal FACING property taken from the placement context. Placement is refused up front if
 * any footprint cell fails one of four checks. footprintOffsets supplies the rotated cells from
 * Mim104LauncherGeometry to the superclass's part placement and removal.
 */
package me.lanralio.missiles.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class Mim104LauncherBlock extends DefenseLauncherBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public Mim104LauncherBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces SOUTH, the orientation that Mim104LauncherGeometry.rotate leaves
        // unchanged.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing comes from context.m_8125_(). Every footprint cell of that rotated state must
        // pass all four checks, otherwise the method returns null.
        BlockState state = m_49966_().m_61124_(FACING, context.m_8125_());
        Level level = context.m_43725_();
        for (BlockPos offset : footprintOffsets(state)) {
            BlockPos target = context.m_8083_().m_121955_(offset);
            if (!level.m_151570_(target) && level.m_46805_(target)
                    && level.m_6857_().m_61937_(target)
                    && level.m_8055_(target).m_247087_()) continue;
            return null;
        }
        return state;
    }

    @Override
    public List<BlockPos> footprintOffsets(BlockState state) {
        // Cells depend on FACING, so each orientation places and removes a different set of cells.
        return Mim104LauncherGeometry.offsets(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The controller cell uses the geometry entry at BlockPos.f_121853_, the key that
        // offsets() leaves out of the footprint.
        return Mim104LauncherGeometry.shape(state.m_61143_(FACING), BlockPos.f_121853_);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring turns the mirror into a rotation for the current FACING through
        // mirror.m_54846_ and reuses m_6843_.
        return m_6843_(state, mirror.m_54846_(state.m_61143_(FACING)));
    }
}
