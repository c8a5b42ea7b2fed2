// Stand-in for Minecraft 1.20.1, the host: LevelChunk, only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A chunk as a handle: its level and position (the blocks stay in the level's map). */
public class LevelChunk {
  private final Level level;
  private final ChunkPos pos;

  public LevelChunk(Level level, ChunkPos pos) {
    this.level = level;
    this.pos = pos;
  }

  /** getLevel */
  public Level m_62953_() { return level; }

  /** getPos */
  public ChunkPos m_7697_() { return pos; }
}
