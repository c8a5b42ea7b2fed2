// Stand-in for Minecraft 1.20.1, the host: EntityRenderer, only what the mod uses.
package net.minecraft.client.renderer.entity;

public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
}
