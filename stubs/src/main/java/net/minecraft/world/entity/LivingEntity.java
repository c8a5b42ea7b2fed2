// Stand-in for Minecraft 1.20.1, the host: LivingEntity, only what the mod uses.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
