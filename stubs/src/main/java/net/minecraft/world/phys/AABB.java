// Stand-in for Minecraft 1.20.1, the host: AABB, only what the mod uses.
package net.minecraft.world.phys;

public class AABB {
}
