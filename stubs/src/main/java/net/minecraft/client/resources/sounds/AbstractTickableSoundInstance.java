// Stand-in for Minecraft 1.20.1, the host: AbstractTickableSoundInstance, only what the mod uses.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance extends net.minecraft.client.resources.sounds.AbstractSoundInstance implements net.minecraft.client.resources.sounds.TickableSoundInstance {
}
