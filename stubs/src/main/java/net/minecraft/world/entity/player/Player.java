// Stand-in for Minecraft 1.20.1, the host: Player, only what the mod uses.
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
}
