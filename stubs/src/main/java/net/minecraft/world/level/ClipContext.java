// Stand-in for Minecraft 1.20.1, the host: ClipContext, only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another and which block shapes stop it (BlockGetter.m_45547_ clip). */
public class ClipContext {
  public enum Block { COLLIDER, OUTLINE, VISUAL }
  public enum Fluid { NONE, SOURCE_ONLY, ANY }

  private final Vec3 from;
  private final Vec3 to;
  private final Block block;
  private final Fluid fluid;
  private final CollisionContext collisionContext;

  public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    this.from = from;
    this.to = to;
    this.block = block;
    this.fluid = fluid;
    this.collisionContext = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
  }

  /** getFrom */
  public Vec3 m_45702_() { return from; }

  /** getTo */
  public Vec3 m_45693_() { return to; }

  /** The fluid mode; this world has no fluids, so it changes nothing. */
  public Fluid fluid() { return fluid; }

  /** getBlockShape: the shape of the block at pos that the ray tests. */
  public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
    // VISUAL takes the collision shape here; Minecraft uses the block's visual shape.
    return block == Block.OUTLINE ? state.m_60651_(level, pos, collisionContext)
        : state.m_60742_(level, pos, collisionContext);
  }
}
