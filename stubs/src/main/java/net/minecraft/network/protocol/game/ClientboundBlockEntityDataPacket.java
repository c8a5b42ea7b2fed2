// Stand-in for Minecraft 1.20.1, the host: ClientboundBlockEntityDataPacket, only what the mod uses.
package net.minecraft.network.protocol.game;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Holds no block entity type and cannot be written, read or handled, while Minecraft's packet also
 * carries the type.
 */
public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
  private final BlockPos pos;
  private final CompoundTag tag;

  private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) { this.pos = pos; this.tag = tag; }

  public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) { return m_195642_(be, BlockEntity::m_5995_); } // create
  public static ClientboundBlockEntityDataPacket m_195642_(BlockEntity be, Function<BlockEntity, CompoundTag> tag) { // create
    CompoundTag t = tag.apply(be);
    return new ClientboundBlockEntityDataPacket(be.m_58899_(), t == null || t.m_128456_() ? null : t);
  }

  public BlockPos m_131703_() { return pos; } // getPos
  public CompoundTag m_131708_() { return tag; } // getTag
}
