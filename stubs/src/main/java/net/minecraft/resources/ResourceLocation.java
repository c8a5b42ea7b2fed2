// Stand-in for Minecraft 1.20.1, the host: ResourceLocation, only what the mod uses.
package net.minecraft.resources;

public class ResourceLocation {
}
