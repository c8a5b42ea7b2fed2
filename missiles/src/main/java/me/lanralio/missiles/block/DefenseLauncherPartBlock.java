/*
 * Filler cell of a launcher or another multi-block, holding a DefenseLauncherPartBlockEntity that
 * records its controller's position. Interactions on a part are replayed on the controller, with
 * the hit retargeted to the controller cell. m_5707_ on a part hands the controller position to
 * level.m_46953_. The part's shape is taken from whatever kind of controller it has, so each cell
 * supplies its own slice of the structure's outline.
 */
package me.lanralio.missiles.block;

import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;
import me.lanralio.missiles.block.entity.RadarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class DefenseLauncherPartBlock extends BaseEntityBlock {
    private static final VoxelShape SHAPE = m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public DefenseLauncherPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With no part entity, or with a controller that is neither an OffensiveLauncherBlock nor
        // a DefenseLauncherBlock, the result is PASS. Mim104LauncherBlock matches the
        // DefenseLauncherBlock check because it is a subclass.
        if (level.m_7702_(pos) instanceof DefenseLauncherPartBlockEntity part) {
            BlockPos controllerPos = part.controllerPos();
            BlockState controllerState = level.m_8055_(controllerPos);
            if (controllerState.m_60734_() instanceof OffensiveLauncherBlock offensive) {
                // The hit is rebuilt with controllerPos as its block position while its other
                // three values are kept, so the controller's handler sees a hit on its own cell.
                return offensive.m_6227_(controllerState, level, controllerPos, player, hand, new BlockHitResult(hit.m_82450_(), hit.m_82434_(), controllerPos, hit.m_82436_()));
            }
            if (controllerState.m_60734_() instanceof DefenseLauncherBlock defense) {
                return defense.m_6227_(controllerState, level, controllerPos, player, hand, new BlockHitResult(hit.m_82450_(), hit.m_82434_(), controllerPos, hit.m_82436_()));
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Acts only while level.f_46443_ is false and a part entity is present; the superclass
        // call below still runs in every case.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof DefenseLauncherPartBlockEntity part) {
            level.m_46953_(part.controllerPos(), true, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Controller kinds are tried in this order: Mk4bBlockEntity, CommandConsoleBlock,
        // CramBlockEntity, then Mim104LauncherBlock. The first match decides the shape.
        if (level.m_7702_(pos) instanceof DefenseLauncherPartBlockEntity part) {
            if (level.m_7702_(part.controllerPos()) instanceof Mk4bBlockEntity battery) return battery.shapeAt(pos);
            if (level.m_8055_(part.controllerPos()).m_60734_() instanceof CommandConsoleBlock) {
                // CommandConsoleBlock and Mim104LauncherGeometry receive the part's offset from
                // the controller, computed with pos.m_121996_ and controllerPos.
                return CommandConsoleBlock.shape(level.m_8055_(part.controllerPos()), pos.m_121996_(part.controllerPos()));
            }
            if (level.m_7702_(part.controllerPos()) instanceof CramBlockEntity cram) return cram.shapeAt(pos);
            BlockState controller = level.m_8055_(part.controllerPos());
            if (controller.m_60734_() instanceof Mim104LauncherBlock) {
                // A Mim104 cell that has no entry in the rotated geometry gets an empty shape from
                // Mim104LauncherGeometry.shape.
                return Mim104LauncherGeometry.shape(controller.m_61143_(Mim104LauncherBlock.FACING), pos.m_121996_(part.controllerPos()));
            }
        }
        // Radar parts without a rotating hitbox at this position have no shape.
        if (level.m_7702_(pos) instanceof DefenseLauncherPartBlockEntity part && level.m_7702_(part.controllerPos()) instanceof RadarBlockEntity radar && !radar.hasRotatingHitboxAt(pos)) {
            return Shapes.m_83040_();
        }
        // The full cube also covers parts whose controller entity is missing or of another kind,
        // and radar cells that do have a rotating hitbox.
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Delegates, so both shape queries on a part return the same shape.
        return m_5940_(state, level, pos, context);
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

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DefenseLauncherPartBlockEntity(pos, state);
    }
}
