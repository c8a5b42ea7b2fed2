// Stand-in for Minecraft 1.20.1, the host: SoundType, only what the mod uses.
package net.minecraft.world.level.block;

/** A block's sound set, named only: no audio here. */
public class SoundType {
  /** STONE */
  public static final SoundType f_56742_ = new SoundType("stone", 1.0F, 1.0F);
  /** METAL */
  public static final SoundType f_56743_ = new SoundType("metal", 1.0F, 1.5F);

  public final String name;
  public final float volume;
  public final float pitch;

  public SoundType(String name, float volume, float pitch) {
    this.name = name;
    this.volume = volume;
    this.pitch = pitch;
  }

  @Override public String toString() { return name; }
}
