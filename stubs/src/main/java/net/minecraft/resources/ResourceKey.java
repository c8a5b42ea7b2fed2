// Stand-in for Minecraft 1.20.1, the host: ResourceKey, only what the mod uses.
package net.minecraft.resources;

public class ResourceKey<T> {
}
