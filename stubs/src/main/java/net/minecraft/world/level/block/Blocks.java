// Stand-in for Minecraft 1.20.1, the host: Blocks, only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla blocks the mod names, plus air and a redstone block for the host. */
public class Blocks {
  /** AIR */
  public static final Block f_50016_ = named("air", new Block(Properties.m_284310_().m_280574_().m_60910_()));
  /** STONE */
  public static final Block f_50069_ = named("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
  /** GRASS_BLOCK */
  public static final Block f_50440_ = named("grass_block", new Block(Properties.m_284310_().m_60978_(0.6F)));
  /** DIRT */
  public static final Block f_50493_ = named("dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
  /** SAND */
  public static final Block f_49992_ = named("sand", new Block(Properties.m_284310_().m_60978_(0.5F)));
  /** BEDROCK */
  public static final Block f_50752_ = named("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
  /** REDSTONE_BLOCK: powers its six neighbours at 15. */
  public static final Block f_50330_ = named("redstone_block", new Block(Properties.m_284310_().m_60913_(5.0F, 6.0F)) {
    @Override public int signal(BlockState state) { return 15; }
  });

  static {
    Block.tag(BlockTags.f_144274_, f_50440_, f_50493_);
    Block.tag(BlockTags.f_13029_, f_49992_);
  }

  private static Block named(String name, Block block) {
    block.name = "minecraft:" + name;
    return block;
  }
}
