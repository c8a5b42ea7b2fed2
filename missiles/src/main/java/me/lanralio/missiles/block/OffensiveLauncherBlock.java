/*
 * Runs an invisible, full-cube controller for an offensive launcher. On placement it fills a
 * stepped stack of part blocks around itself and links each part back to its position. Using it
 * with a missile other than SAM_VL_MICA or a nuclear variant loads that missile into the
 * OffensiveLauncherBlockEntity, and an empty hand opens the entity's screen. Neighbour changes
 * feed a powered flag to the entity. Removal deletes the controller's command-network entry and
 * the parts it owns.
 */
package me.lanralio.missiles.block;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.command.CommandNetworkData;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.item.MissileItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public final class OffensiveLauncherBlock extends BaseEntityBlock {
    private static final VoxelShape SHAPE = m_49796_(0, 0, 0, 16, 16, 16);
    private static final List<BlockPos> PART_OFFSETS = createPartOffsets();

    public OffensiveLauncherBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Any position without the expected entity passes the interaction on.
        if (!(level.m_7702_(pos) instanceof OffensiveLauncherBlockEntity launcher)) return InteractionResult.PASS;
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof MissileItem missile) {
            // SAM_VL_MICA and nuclear variants are not loaded here; passing leaves the stack
            // untouched.
            if (missile.variant() == MissileVariant.SAM_VL_MICA || missile.variant().isNuclear()) {
                return InteractionResult.PASS;
            }
            if (!level.f_46443_) {
                // A false result from loadMissile is reported as full. The stack shrinks only
                // after a successful load, and never for players whose f_35937_ flag is set.
                if (launcher.loadMissile(missile.variant())) {
                    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                    // The message pairs the entity's loaded count with SLOT_COUNT.
                    player.m_5661_(Component.m_237110_("message.missiles.offensive_loaded",
                            launcher.loadedMissileCount(), OffensiveLauncherBlockEntity.SLOT_COUNT), true);
                } else {
                    player.m_5661_(Component.m_237115_("message.missiles.offensive_full"), true);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Other non-empty stacks pass, so only an empty hand reaches the screen.
        if (!stack.m_41619_()) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // The screen opens only for a ServerPlayer where f_46443_ is false, and pos is sent
            // along as extra data.
            NetworkHooks.openScreen(serverPlayer, launcher, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor,
            BlockPos changedPos, boolean moving) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof OffensiveLauncherBlockEntity launcher) {
            // On every neighbour change the entity receives the current value of
            // level.m_276867_(pos), so it follows the signal both on and off.
            launcher.setPowered(level.m_276867_(pos));
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
            @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (level.f_46443_) return;
        // All offsets are checked before any part is set, so a blocked footprint leaves no partial
        // structure; the controller is removed through m_46953_ instead.
        for (BlockPos offset : PART_OFFSETS) {
            if (!level.m_8055_(pos.m_121955_(offset)).m_247087_()) {
                level.m_46953_(pos, true, placer);
                return;
            }
        }
        for (BlockPos offset : PART_OFFSETS) {
            BlockPos partPos = pos.m_121955_(offset);
            // Each part gets the default state of the shared defense launcher part block, with
            // flag 3 so neighbours update and clients are sent the change.
            level.m_7731_(partPos, MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get().m_49966_(), 3);
            if (level.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part) {
                // This link is what lets removal recognise which parts belong to this controller.
                part.setController(pos);
            }
        }
        if (level.m_7702_(pos) instanceof OffensiveLauncherBlockEntity launcher) {
            // Power is also read right after placement, not only on later neighbour changes.
            launcher.setPowered(level.m_276867_(pos));
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Cleanup runs only when the block is replaced by a different block, not on a mere state
        // change, and only where f_46443_ is false.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            if (level instanceof ServerLevel serverLevel) {
                // The controller's command-network entry is keyed by SystemControl.id for this
                // level and position.
                CommandNetworkData.get(serverLevel).remove(SystemControl.id(serverLevel, pos));
            }
            for (BlockPos offset : PART_OFFSETS) {
                BlockPos partPos = pos.m_121955_(offset);
                // Only parts whose controller is this position are removed, so a part linked to
                // another controller stays.
                if (level.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part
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
    public RenderShape m_7514_(BlockState state) {
        // Nothing is drawn from the block model itself.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new OffensiveLauncherBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The ticker is attached only where f_46443_ is false and only for the registered
        // offensive launcher entity type.
        return level.f_46443_ ? null : m_152132_(type, MissilesMod.OFFENSIVE_LAUNCHER_BLOCK_ENTITY.get(),
                (tickLevel, pos, tickState, launcher) -> OffensiveLauncherBlockEntity.serverTick(tickLevel, pos, tickState,
                        launcher));
    }

    public static List<BlockPos> partOffsets() {
        return PART_OFFSETS;
    }

    private static List<BlockPos> createPartOffsets() {
        List<BlockPos> offsets = new ArrayList<>();
        for (int y = 0; y <= 5; ++y) {
            // The radius is 2 at y = 0 and at y = 2 to 4, and 1 at y = 1 and y = 5. That gives 24
            // + 9 + 75 + 9 = 117 offsets once the origin is skipped.
            int radius = y == 0 || y >= 2 && y <= 4 ? 2 : 1;
            for (int x = -radius; x <= radius; ++x) {
                for (int z = -radius; z <= radius; ++z) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    offsets.add(new BlockPos(x, y, z));
                }
            }
        }
        // The returned list is unmodifiable and is shared with callers through partOffsets.
        return List.copyOf(offsets);
    }
}
