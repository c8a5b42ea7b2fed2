// Stand-in for Minecraft 1.20.1, the host: Tag, only what the mod uses.
package net.minecraft.nbt;

public interface Tag {
}
