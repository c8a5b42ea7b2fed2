// Stand-in for Forge 47, the mod loader host: IEntityAdditionalSpawnData, only what the mod uses.
package net.minecraftforge.entity;

public interface IEntityAdditionalSpawnData {
}
