// Stand-in for Minecraft 1.20.1, the host: FriendlyByteBuf on a Netty ByteBuf, only what the mod uses.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
  private final ByteBuf buf;

  public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }
  public FriendlyByteBuf() { this(Unpooled.buffer()); }

  public int readableBytes() { return buf.readableBytes(); }

  public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
  public FriendlyByteBuf writeByte(int v) { buf.writeByte(v); return this; }
  public FriendlyByteBuf writeShort(int v) { buf.writeShort(v); return this; }
  public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }
  public FriendlyByteBuf writeLong(long v) { buf.writeLong(v); return this; }
  public FriendlyByteBuf writeFloat(float v) { buf.writeFloat(v); return this; }
  public FriendlyByteBuf writeDouble(double v) { buf.writeDouble(v); return this; }
  public boolean readBoolean() { return buf.readBoolean(); }
  public byte readByte() { return buf.readByte(); }
  public short readUnsignedByte() { return buf.readUnsignedByte(); }
  public short readShort() { return buf.readShort(); }
  public int readInt() { return buf.readInt(); }
  public long readLong() { return buf.readLong(); }
  public float readFloat() { return buf.readFloat(); }
  public double readDouble() { return buf.readDouble(); }

  public FriendlyByteBuf m_130130_(int v) { // writeVarInt: 7 bits a byte, high bit set while more follow
    while ((v & ~0x7F) != 0) { buf.writeByte(v & 0x7F | 0x80); v >>>= 7; }
    buf.writeByte(v);
    return this;
  }
  public int m_130242_() { // readVarInt
    int v = 0;
    for (int shift = 0; ; shift += 7) {
      if (shift >= 35) throw new RuntimeException("VarInt too big");
      byte b = buf.readByte();
      v |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return v;
    }
  }

  public FriendlyByteBuf m_130072_(String s, int max) { // writeUtf
    // Throws IllegalArgumentException here, where Minecraft throws Netty's EncoderException.
    if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    m_130130_(bytes.length);
    buf.writeBytes(bytes);
    return this;
  }
  public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); } // writeUtf
  public String m_130136_(int max) { // readUtf
    int n = m_130242_();
    // Bad lengths throw IllegalArgumentException here, where Minecraft throws Netty's
    // DecoderException.
    if (n < 0 || n > max * 3) throw new IllegalArgumentException("String length " + n + " out of bounds (max " + max + ")");
    byte[] bytes = new byte[n];
    buf.readBytes(bytes);
    String s = new String(bytes, StandardCharsets.UTF_8);
    if (s.length() > max) throw new IllegalArgumentException("String too long (" + s.length() + " > " + max + ")");
    return s;
  }

  public FriendlyByteBuf m_130064_(BlockPos p) { buf.writeLong(p.m_121878_()); return this; } // writeBlockPos
  public BlockPos m_130135_() { return BlockPos.m_122022_(buf.readLong()); } // readBlockPos
  public FriendlyByteBuf m_130077_(UUID id) { // writeUUID
    buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); return this;
  }
  public UUID m_130259_() { return new UUID(buf.readLong(), buf.readLong()); } // readUUID
  public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); } // writeResourceLocation
  public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); } // readResourceLocation
  public FriendlyByteBuf m_130068_(Enum<?> v) { return m_130130_(v.ordinal()); } // writeEnum
  public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; } // readEnum
}
