// Stand-in for Minecraft 1.20.1, the host: ProjectileUtil, only what the mod uses.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
