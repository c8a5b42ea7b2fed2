// Stand-in for Minecraft 1.20.1, the host: BlockTags, only the ones the mod uses (members are set by the level's Blocks).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
  public static final TagKey<Block> f_144274_ = create("dirt");
  public static final TagKey<Block> f_13029_ = create("sand");

  private static TagKey<Block> create(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name)); }
}
