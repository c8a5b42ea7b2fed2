/*
 * Runs an invisible radar controller block that ignores hand use. On placement it surrounds itself
 * with part blocks in a base, mast and dish layout, each linked back to it. Removal deletes its
 * command-network entry and any part still linked to it. Where f_46443_ is false, a
 * RadarBlockEntity ticker is attached.
 */
package me.lanralio.missiles.block;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.block.entity.RadarBlockEntity;
import me.lanralio.missiles.command.CommandNetworkData;
import me.lanralio.missiles.command.SystemControl;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class RadarBlock extends BaseEntityBlock {
    private static final VoxelShape SHAPE = m_49796_(0, 0, 0, 16, 16, 16);
    private static final List<BlockPos> PART_OFFSETS = createPartOffsets();

    public RadarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Every use is passed on; the radar has no hand interaction.
        return InteractionResult.PASS;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
            @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (level.f_46443_) return;
        // The whole footprint is checked first; one non-replaceable block removes the controller
        // through m_46953_ before any part is set.
        for (BlockPos offset : PART_OFFSETS) {
            if (!level.m_8055_(pos.m_121955_(offset)).m_247087_()) {
                level.m_46953_(pos, true, placer);
                return;
            }
        }
        for (BlockPos offset : PART_OFFSETS) {
            BlockPos partPos = pos.m_121955_(offset);
            // Parts reuse the defense launcher part block's default state, with flag 3 so
            // neighbours update and clients are sent the change.
            level.m_7731_(partPos, MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get().m_49966_(), 3);
            if (level.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part) {
                // The link lets removal tell this radar's parts apart from other controllers'
                // parts.
                part.setController(pos);
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Cleanup runs only when the block changes to a different block, and only where f_46443_
        // is false.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            if (level instanceof ServerLevel serverLevel) {
                CommandNetworkData.get(serverLevel).remove(SystemControl.id(serverLevel, pos));
            }
            for (BlockPos offset : PART_OFFSETS) {
                BlockPos partPos = pos.m_121955_(offset);
                // The block must still be the part block, its entity a part entity, and its
                // controller this position; any other block at the offset is left alone.
                if (level.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())
                        && level.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part
                        && part.controllerPos().equals(pos)) {
                    level.m_7471_(partPos, false);
                }
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // These three overrides return fixed values for every state and position: 0 here, then
        // true, then 1.
        return 0;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RadarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The ticker is attached only where f_46443_ is false and only for the registered radar
        // entity type.
        return level.f_46443_ ? null : m_152132_(type, MissilesMod.RADAR_BLOCK_ENTITY.get(),
                (tickLevel, pos, tickState, radar) -> RadarBlockEntity.serverTick(tickLevel, pos, tickState,
                        radar));
    }

    // Wide base, narrow mast, then a round dish from y = 4 to y = 8.
    private static List<BlockPos> createPartOffsets() {
        List<BlockPos> offsets = new ArrayList<>();
        // y = 0 gives 24 offsets, y = 1 to 3 give 9 each, y = 4 and 8 give 29 each at radius 3,
        // and y = 5 to 7 give 49 each at radius 4, for 256 in total.
        for (int y = 0; y <= 8; ++y) {
            if (y == 0) {
                addSquareLayer(offsets, y, 2);
            } else if (y <= 3) {
                addSquareLayer(offsets, y, 1);
            } else {
                addCircularLayer(offsets, y, y == 4 || y == 8 ? 3 : 4);
            }
        }
        return List.copyOf(offsets);
    }

    public static List<BlockPos> partOffsets() {
        return PART_OFFSETS;
    }

    /**
     * The origin is skipped only when y is 0, so higher layers keep their centre column.
     */
    private static void addSquareLayer(List<BlockPos> offsets, int y, int radius) {
        for (int x = -radius; x <= radius; ++x) {
            for (int z = -radius; z <= radius; ++z) {
                if (x == 0 && y == 0 && z == 0) continue;
                offsets.add(new BlockPos(x, y, z));
            }
        }
    }

    private static void addCircularLayer(List<BlockPos> offsets, int y, int radius) {
        for (int x = -radius; x <= radius; ++x) {
            for (int z = -radius; z <= radius; ++z) {
                // The radius bound is inclusive, so radius 3 yields 29 blocks and radius 4 yields
                // 49.
                if (x * x + z * z <= radius * radius) offsets.add(new BlockPos(x, y, z));
            }
        }
    }
}
