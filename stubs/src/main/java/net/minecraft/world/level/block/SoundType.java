// Stand-in for Minecraft 1.20.1, the host: SoundType, only what the mod uses.
package net.minecraft.world.level.block;

public class SoundType {
}
