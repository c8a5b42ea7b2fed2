// Stand-in for Minecraft 1.20.1, the host: EntityDataAccessor, only what the mod uses.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
