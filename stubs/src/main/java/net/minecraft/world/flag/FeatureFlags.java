// Stand-in for Minecraft 1.20.1, the host: FeatureFlags, only what the mod uses.
package net.minecraft.world.flag;

public class FeatureFlags {
}
