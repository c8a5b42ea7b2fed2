// Stand-in for Forge 47, the mod loader host: PartEntity, only what the mod uses.
package net.minecraftforge.entity;

public abstract class PartEntity<T extends net.minecraft.world.entity.Entity> extends net.minecraft.world.entity.Entity {
}
