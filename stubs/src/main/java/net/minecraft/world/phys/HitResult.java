// Stand-in for Minecraft 1.20.1, the host: HitResult, only what the mod uses.
package net.minecraft.world.phys;

public abstract class HitResult {
  public enum Type { MISS, BLOCK, ENTITY }

  protected final Vec3 f_82445_; // location

  protected HitResult(Vec3 location) { f_82445_ = location; }

  public abstract Type m_6662_(); // getType
  public Vec3 m_82450_() { return f_82445_; } // getLocation
}
