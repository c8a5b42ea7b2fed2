/*
 * Controller block of a multi-block launcher. Placing it fills every footprint cell with a
 * DEFENSE_LAUNCHER_PART_BLOCK that is linked back to the controller position. Replacing it with
 * another block removes its command-network entry and any parts that still point at it. The
 * footprint comes from footprintOffsets, which subclasses such as Mim104LauncherBlock override
 * with state-dependent cells, so placement and removal walk the same list for a given state.
 * Interacting while holding a SAM_VL_MICA missile item loads one missile into the
 * DefenseLauncherBlockEntity.
 */
package me.lanralio.missiles.block;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.DefenseLauncherBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.command.CommandNetworkData;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.item.MissileItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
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

public class DefenseLauncherBlock extends BaseEntityBlock {
    private static final VoxelShape SHAPE = m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);
    /**
     * Built once at class load by createPartOffsets and shared by every instance that does not
     * override footprintOffsets.
     */
    private static final List<BlockPos> PART_OFFSETS = createPartOffsets();

    public DefenseLauncherBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A controller with no DefenseLauncherBlockEntity at pos ignores interaction and returns
        // PASS.
        if (!(level.m_7702_(pos) instanceof DefenseLauncherBlockEntity launcher)) return InteractionResult.PASS;
        ItemStack stack = player.m_21120_(hand);
        // Only a MissileItem whose variant is SAM_VL_MICA can reload; any other stack gives PASS.
        if (!(stack.m_41720_() instanceof MissileItem item) || item.variant() != MissileVariant.SAM_VL_MICA) return InteractionResult.PASS;
        // Reloading, stack consumption and messages happen only when level.f_46443_ is false; the
        // returned result is built from the same flag through m_19078_.
        if (!level.f_46443_) {
            // reloadOne decides whether there is room; when it returns false the stack is left
            // untouched and the full message is shown.
            if (launcher.reloadOne()) {
                // One item is taken from the held stack unless the player's m_150110_().f_35937_
                // flag is set.
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                // The message carries visibleMissileCount and missileCapacity as its two
                // arguments, for example 3 and 4.
                player.m_5661_(Component.m_237110_("message.missiles.defense_loaded", launcher.visibleMissileCount(), launcher.missileCapacity()), true);
            } else player.m_5661_(Component.m_237115_("message.missiles.defense_full"), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Parts are placed only after the superclass has run, and only when level.f_46443_ is
        // false.
        if (level.f_46443_) return;
        // The first pass checks every footprint cell with m_247087_ before anything is placed. One
        // failing cell makes it call level.m_46953_ on the controller position and return, so no
        // parts are placed.
        for (BlockPos offset : footprintOffsets(state)) {
            BlockPos part = pos.m_121955_(offset);
            if (!level.m_8055_(part).m_247087_()) {
                level.m_46953_(pos, true, placer);
                return;
            }
        }
        // The second pass places a default-state DEFENSE_LAUNCHER_PART_BLOCK in each cell with
        // flags 3 and records pos as its controller. DefenseLauncherPartBlock later reads that
        // controller position to forward interaction, breaking and shape queries.
        for (BlockPos offset : footprintOffsets(state)) {
            BlockPos part = pos.m_121955_(offset);
            level.m_7731_(part, MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get().m_49966_(), 3);
            if (level.m_7702_(part) instanceof DefenseLauncherPartBlockEntity partEntity) partEntity.setController(pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Cleanup is skipped when state.m_60713_ accepts newState's block, and runs only while
        // level.f_46443_ is false.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            // The network entry is keyed by SystemControl.id for this level and position.
            if (level instanceof ServerLevel server) CommandNetworkData.get(server).remove(SystemControl.id(server, pos));
            // Walks the footprint of the outgoing state, not the new one.
            for (BlockPos offset : footprintOffsets(state)) {
                BlockPos part = pos.m_121955_(offset);
                // A cell is removed only if it still holds a part block whose controllerPos equals
                // pos, so parts linked to another controller stay in place.
                if (level.m_8055_(part).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())
                        && level.m_7702_(part) instanceof DefenseLauncherPartBlockEntity partEntity
                        && partEntity.controllerPos().equals(pos)) level.m_7471_(part, false);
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
        return 0;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // RenderShape.INVISIBLE means no block model is drawn for the controller cell.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DefenseLauncherBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The expected entity type is MIM104_LAUNCHER_BLOCK_ENTITY for a Mim104LauncherBlock and
        // DEFENSE_LAUNCHER_BLOCK_ENTITY otherwise. Both route to
        // DefenseLauncherBlockEntity.serverTick, and no ticker is returned when level.f_46443_ is
        // true.
        return level.f_46443_ ? null : m_152132_(type, state.m_60734_() instanceof Mim104LauncherBlock ? MissilesMod.MIM104_LAUNCHER_BLOCK_ENTITY.get() : MissilesMod.DEFENSE_LAUNCHER_BLOCK_ENTITY.get(), (tickLevel, tickPos, tickState, blockEntity) -> DefenseLauncherBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity));
    }

    /**
     * Static access to the base footprint, independent of any state or subclass override.
     */
    public static List<BlockPos> partOffsets() {
        return PART_OFFSETS;
    }

    /**
     * The base version ignores state, while Mim104LauncherBlock overrides it with cells rotated by
     * FACING.
     */
    public List<BlockPos> footprintOffsets(BlockState state) {
        return PART_OFFSETS;
    }

    /**
     * Loops y from 0 to 2 and x and z from -1 to 1, skipping (0,0,0). That gives 27 cells minus
     * the controller, or 26, running from (-1,0,-1) to (1,2,1) with the controller at the bottom
     * centre. List.copyOf makes the result unmodifiable.
     */
    private static List<BlockPos> createPartOffsets() {
        List<BlockPos> offsets = new ArrayList<>();
        for (int y = 0; y <= 2; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    if (x != 0 || y != 0 || z != 0) {
                        offsets.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        return List.copyOf(offsets);
    }
}
