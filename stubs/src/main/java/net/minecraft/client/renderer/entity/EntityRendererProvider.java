// Stand-in for Minecraft 1.20.1, the host: EntityRendererProvider, only what the mod uses.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
  public static class Context {}
}
