// Stand-in for Minecraft 1.20.1, the host: BlockBehaviour, only what the mod uses.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does; every method here is one the mod overrides or the level calls. */
public abstract class BlockBehaviour {
  protected final Properties f_60439_;

  protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

  /** use: right-click on the block. */
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    return InteractionResult.PASS;
  }

  /** neighborChanged */
  public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {}

  /** onRemove: the block entity goes when the block itself changes. */
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
    if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
  }

  /** getShape: the outline, a full cube unless overridden. */
  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return Shapes.m_83144_();
  }

  /** getCollisionShape: the outline for solid blocks, nothing for blocks without collision. */
  public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    // This passes on the caller's context, while the host asks for the outline with an empty
    // context.
    return f_60439_.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
  }

  /** getLightBlock (no lighting here; kept for the overrides). */
  public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) { return f_60439_.canOcclude ? 15 : 0; }

  /** propagatesSkylightDown */
  public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return !f_60439_.canOcclude; }

  /** getShadeBrightness */
  public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1.0F; }

  /** getRenderShape */
  public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

  /** rotate */
  public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

  /** mirror */
  public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

  public static class Properties {
    public float destroyTime;
    public float explosionResistance;
    public SoundType soundType = SoundType.f_56742_;
    public boolean canOcclude = true;
    public boolean hasCollision = true;
    public boolean drops = true;
    public boolean air;
    public boolean replaceable;

    /** of */
    public static Properties m_284310_() { return new Properties(); }

    /** strength(destroyTime, explosionResistance) */
    public Properties m_60913_(float destroyTime, float explosionResistance) {
      this.destroyTime = destroyTime;
      this.explosionResistance = Math.max(0, explosionResistance);
      return this;
    }

    /** strength(both) */
    public Properties m_60978_(float strength) { return m_60913_(strength, strength); }

    /** sound */
    public Properties m_60918_(SoundType soundType) { this.soundType = soundType; return this; }

    /** noOcclusion */
    public Properties m_60955_() { this.canOcclude = false; return this; }

    /** noCollission */
    public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }

    /** noLootTable: breaking it drops nothing. */
    public Properties m_222994_() { this.drops = false; return this; }

    /** air */
    public Properties m_280574_() { this.air = true; return this; }

  }
}
