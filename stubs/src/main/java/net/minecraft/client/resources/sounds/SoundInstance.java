// Stand-in for Minecraft 1.20.1, the host: SoundInstance, only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound as the client plays it; the getters are for a run or test to read. */
public interface SoundInstance {
  enum Attenuation { NONE, LINEAR }

  ResourceLocation location();
  float volume();
  float pitch();
  double x();
  double y();
  double z();
  boolean looping();
  Attenuation attenuation();
}
