// Stand-in for Minecraft 1.20.1, the host: EntityType, only what the mod uses.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
  public static class Builder<T extends Entity> {}
  public interface EntityFactory<T extends Entity> {}
}
