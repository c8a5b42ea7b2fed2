// Stand-in for Minecraft 1.20.1, the host: SoundInstance, only what the mod uses.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
  public enum Attenuation { NONE, LINEAR }
}
