// Stand-in for Minecraft 1.20.1, the host: CompoundTag, only what the mod uses.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}
