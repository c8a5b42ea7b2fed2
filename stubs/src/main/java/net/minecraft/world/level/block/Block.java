// Stand-in for Minecraft 1.20.1, the host: Block, only what the mod uses.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
  private static final Map<TagKey<Block>, Set<Block>> TAGS = new HashMap<>();

  protected final StateDefinition<Block, BlockState> f_49792_;
  private BlockState defaultState;
  String name;

  public Block(BlockBehaviour.Properties properties) {
    super(properties);
    StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
    m_7926_(builder);
    f_49792_ = builder.m_61101_(BlockState::new);
    m_49959_(f_49792_.m_61090_());
  }

  /** box: a shape from pixel coordinates (0..16). */
  public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
    return Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
  }

  /** createBlockStateDefinition: subclasses add their properties. */
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

  /** registerDefaultState */
  protected final void m_49959_(BlockState state) { defaultState = state; }

  /** defaultBlockState */
  public final BlockState m_49966_() { return defaultState; }


  /** getStateForPlacement; null refuses the placement. */
  public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

  /** setPlacedBy: after a player placed the block. */
  public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

  /** playerWillDestroy: before a player breaks the block. */
  public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

  /** getExplosionResistance */
  public float m_7325_() { return f_60439_.explosionResistance; }

  /** asItem */
  @Override public Item m_5456_() { return Item.m_41439_(this); }

  /** Redstone power this block gives each neighbour (0..15); the redstone block gives 15. */
  public int signal(BlockState state) { return 0; }

  public boolean isAirBlock() { return f_60439_.air; }

  public boolean isReplaceableBlock() { return f_60439_.replaceable || f_60439_.air; }

  public boolean dropsItself() { return f_60439_.drops; }

  /** Puts blocks into a block tag (the host's tag data). */
  public static void tag(TagKey<Block> tag, Block... blocks) {
    TAGS.computeIfAbsent(tag, key -> new HashSet<>()).addAll(java.util.List.of(blocks));
  }

  public static boolean inTag(Block block, TagKey<Block> tag) {
    return TAGS.getOrDefault(tag, Set.of()).contains(block);
  }

  @Override public String toString() {
    Object id = name != null ? name : net.minecraftforge.registries.DeferredRegister.idOf(this);
    return "Block{" + (id != null ? id : getClass().getSimpleName()) + "}";
  }
}
