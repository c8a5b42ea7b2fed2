// Stand-in for Minecraft 1.20.1, the host: ParticleTypes, only the ones the mod uses.
package net.minecraft.core.particles;

public class ParticleTypes {
  public static final SimpleParticleType f_123744_ = simple("flame");
  public static final SimpleParticleType f_123747_ = simple("flash");
  public static final SimpleParticleType f_123756_ = simple("lava");
  public static final SimpleParticleType f_123762_ = simple("smoke");
  public static final SimpleParticleType f_123778_ = simple("campfire_signal_smoke");
  public static final SimpleParticleType f_175830_ = simple("small_flame");
  public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<BlockParticleOption>(false) {}.name("minecraft:block");
  public static final ParticleType<DustParticleOptions> DUST = new ParticleType<DustParticleOptions>(false) {}.name("minecraft:dust");

  /**
   * Types here carry only a name; Minecraft registers each particle type in its registry and gives
   * it a codec.
   */
  private static SimpleParticleType simple(String name) {
    SimpleParticleType t = new SimpleParticleType(false);
    t.name("minecraft:" + name);
    return t;
  }
}
