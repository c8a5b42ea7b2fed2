// Stand-in for Minecraft 1.20.1, the host: SavedData, only what the mod uses.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
