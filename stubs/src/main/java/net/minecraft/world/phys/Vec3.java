// Stand-in for Minecraft 1.20.1, the host: Vec3, only what the mod uses.
package net.minecraft.world.phys;

public class Vec3 {
}
