// Stand-in for Minecraft 1.20.1, the host: SimpleSoundInstance, only what the mod uses.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance extends net.minecraft.client.resources.sounds.AbstractSoundInstance {
}
