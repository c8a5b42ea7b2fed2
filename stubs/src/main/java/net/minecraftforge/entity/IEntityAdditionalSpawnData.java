// Stand-in for Forge 47, the mod loader host: IEntityAdditionalSpawnData, only what the mod uses.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

/** Extra data an entity sends with its spawn to the client. */
public interface IEntityAdditionalSpawnData {
  void writeSpawnData(FriendlyByteBuf buffer);

  void readSpawnData(FriendlyByteBuf buffer);
}
