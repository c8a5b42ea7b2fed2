// Stand-in for Minecraft 1.20.1, the host: ParticleType, only what the mod uses.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
  private final boolean overrideLimiter;
  private String name; // the id, when known (vanilla types; the host may set it on registering)

  protected ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

  public String name() { return name; }
  public ParticleType<T> name(String id) { this.name = id; return this; }
  @Override public String toString() { return name != null ? name : super.toString(); }
}
