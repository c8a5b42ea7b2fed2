// Stand-in for Minecraft 1.20.1, the host: AbstractSoundInstance, only what the mod uses.
package net.minecraft.client.resources.sounds;

public abstract class AbstractSoundInstance implements net.minecraft.client.resources.sounds.SoundInstance {
}
