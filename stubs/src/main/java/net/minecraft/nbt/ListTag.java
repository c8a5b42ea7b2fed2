// Stand-in for Minecraft 1.20.1, the host: ListTag, only what the mod uses.
package net.minecraft.nbt;

public class ListTag implements Tag {
}
