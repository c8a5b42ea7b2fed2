// Stand-in for Minecraft 1.20.1, the host: AbstractSoundInstance, only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Only the getters a run reads are here; the game's instance also resolves its sound through the
 * sound manager before it plays.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
  protected final ResourceLocation f_119572_;
  protected final SoundSource f_119571_;
  protected final RandomSource f_226545_;
  protected float f_119573_ = 1.0F;
  protected float f_119574_ = 1.0F;
  protected double f_119575_, f_119576_, f_119577_;
  protected boolean f_119578_;
  protected int f_119579_;
  protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
  protected boolean f_119582_;

  protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
    this(sound.m_11660_(), source, random);
  }

  protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
    this.f_119572_ = location;
    this.f_119571_ = source;
    this.f_226545_ = random;
  }

  @Override public ResourceLocation location() { return f_119572_; }
  @Override public float volume() { return f_119573_; }
  @Override public float pitch() { return f_119574_; }
  @Override public double x() { return f_119575_; }
  @Override public double y() { return f_119576_; }
  @Override public double z() { return f_119577_; }
  @Override public boolean looping() { return f_119578_; }
  @Override public SoundInstance.Attenuation attenuation() { return f_119580_; }

  @Override
  public String toString() {
    return f_119572_ + " at " + Math.round(f_119575_) + "," + Math.round(f_119576_) + "," + Math.round(f_119577_);
  }
}
