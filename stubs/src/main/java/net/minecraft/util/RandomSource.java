// Stand-in for Minecraft 1.20.1, the host: RandomSource, only what the mod uses.
package net.minecraft.util;

public interface RandomSource {
}
