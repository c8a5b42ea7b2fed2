// Stand-in for Minecraft 1.20.1, the host: BlockEntity, only what the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Data and behaviour kept at one block position, created by its EntityBlock. */
public abstract class BlockEntity {
  private final BlockEntityType<?> type;
  protected Level f_58857_;
  protected final BlockPos f_58858_;
  protected boolean f_58859_;
  private BlockState blockState;
  /** How often setChanged was called; a run or test can read it. */
  public int changes;

  public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    this.type = type;
    this.f_58858_ = pos.m_7949_();
    this.blockState = state;
  }

  /** getLevel */
  public Level m_58904_() { return f_58857_; }

  /** setLevel */
  public void m_142339_(Level level) { f_58857_ = level; }


  /** getBlockPos */
  public BlockPos m_58899_() { return f_58858_; }

  /** getBlockState */
  public BlockState m_58900_() { return blockState; }

  /** setBlockState: the level keeps it in step with the block. */
  public void m_155250_(BlockState state) { blockState = state; }

  /** getType */
  public BlockEntityType<?> m_58903_() { return type; }

  /** setChanged: marks the data to be saved. */
  public void m_6596_() { changes++; }

  /** isRemoved */
  public boolean m_58901_() { return f_58859_; }

  /** setRemoved */
  public void m_7651_() { f_58859_ = true; }

  /** clearRemoved */
  public void m_6339_() { f_58859_ = false; }

  /** saveAdditional: subclasses write their fields. */
  protected void m_183515_(CompoundTag tag) {}

  /** load: subclasses read their fields. */
  public void m_142466_(CompoundTag tag) {}

  /** saveWithoutMetadata */
  public CompoundTag m_187482_() {
    CompoundTag tag = new CompoundTag();
    m_183515_(tag);
    return tag;
  }

  /** saveWithFullMetadata: the data plus the position. */
  public CompoundTag m_187480_() {
    // Only x, y and z are added here; vanilla also writes the block entity type's id.
    CompoundTag tag = m_187482_();
    tag.m_128405_("x", f_58858_.m_123341_());
    tag.m_128405_("y", f_58858_.m_123342_());
    tag.m_128405_("z", f_58858_.m_123343_());
    return tag;
  }

  /** getUpdateTag: what a client receives with the chunk; empty unless overridden. */
  public CompoundTag m_5995_() { return new CompoundTag(); }

  /** getUpdatePacket: what a client receives on a block update; none unless overridden. */
  public Packet<ClientGamePacketListener> m_58483_() { return null; }

  /** Forge: a client receives the update packet. */
  public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
    CompoundTag tag = packet.m_131708_();
    if (tag != null) m_142466_(tag);
  }

  /** Forge: a client receives the update tag. */
  public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

  /** Forge: the box the renderer culls by. */
  public AABB getRenderBoundingBox() { return new AABB(f_58858_); }
}
