// Stand-in for Minecraft 1.20.1, the host: Item, only what the mod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.DeferredRegister;

public class Item implements ItemLike {
  /** Block to its item, filled as BlockItems are made (Block.asItem reads it). */
  static final Map<Block, Item> BY_BLOCK = new HashMap<>();

  /**
   * maxDamage has no setter here, so it stays 0; Minecraft's stacksTo throws once durability is
   * set.
   */
  public static class Properties {
    int maxStackSize = 64;
    int maxDamage;
    boolean fireResistant;

    /** stacksTo */
    public Properties m_41487_(int size) { maxStackSize = size; return this; }
  }

  private final int maxStackSize;
  private final int maxDamage;
  private String id;

  public Item(Properties properties) {
    this.maxStackSize = properties.maxStackSize;
    this.maxDamage = properties.maxDamage;
  }

  /** byBlock: the item that places this block, air if none. */
  public static Item m_41439_(Block block) { return BY_BLOCK.getOrDefault(block, Items.f_41852_); }

  /** Host: the registry name ("missiles:binocular"), given when the register binds this item. */
  public void bindId(String namespacedId) { this.id = namespacedId; }

  /** The registry name, from bindId or else from the Forge register that holds this item; null if none. */
  public String id() {
    if (id == null) {
      ResourceLocation registered = DeferredRegister.idOf(this);
      if (registered != null) id = registered.toString();
    }
    return id;
  }

  public Item m_5456_() { return this; }

  /** getMaxStackSize / getMaxDamage */
  public int m_41459_() { return maxStackSize; }

  /** getDescriptionId: "item.namespace.path" */
  public String m_5524_() { return descriptionId("item"); }

  protected String descriptionId(String kind) {
    String name = id();
    return name == null ? kind + ".unregistered" : kind + "." + name.replace(':', '.');
  }


  /** useOn: right-click on a block. */
  public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

  /** use: right-click in the air. */
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    return InteractionResultHolder.m_19098_(player.m_21120_(hand));
  }

  /** getUseDuration / getUseAnimation / finishUsingItem / releaseUsing */
  public int m_8105_(ItemStack stack) { return 0; }
  public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
  public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }

  /** isFoil: the enchantment glint. */
  public boolean m_5812_(ItemStack stack) { return false; }

  /** appendHoverText */
  public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

  /** Forge: hands the client extensions (custom renderer) to the consumer; nothing by default. */
  public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

  /**
   * Gives the full namespaced id, unlike Minecraft, which gives only the registry path.
   */
  @Override public String toString() { return id() == null ? getClass().getSimpleName() : id(); }
}
