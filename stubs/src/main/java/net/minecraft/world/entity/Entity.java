// Stand-in for Minecraft 1.20.1, the host: Entity, only what the mod uses.
package net.minecraft.world.entity;

public abstract class Entity {
  public interface MoveFunction {}
  public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
