// Stand-in for Minecraft 1.20.1, the host: CreativeModeTab, only what the mod uses.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
  public record ItemDisplayParameters(boolean hasPermissions) {}

  @FunctionalInterface
  public interface Output {
    void m_246342_(ItemStack stack);
    default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
  }

  @FunctionalInterface
  public interface DisplayItemsGenerator {
    void m_257865_(ItemDisplayParameters parameters, Output output);
  }

  public static class Builder {
    private Component title = Component.m_237119_();
    private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
    private DisplayItemsGenerator generator = (parameters, output) -> {};

    /** title / icon / displayItems / build */
    public Builder m_257941_(Component title) { this.title = title; return this; }
    public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
    public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
    public CreativeModeTab m_257652_() { return new CreativeModeTab(title, icon, generator); }
  }

  private final Component title;
  private final Supplier<ItemStack> icon;
  private final DisplayItemsGenerator generator;

  private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
    this.title = title;
    this.icon = icon;
    this.generator = generator;
  }

  /** Forge's builder entry point. */
  public static Builder builder() { return new Builder(); }


  /** Host: the tab's entries in order, built by running the tab's generator now. */
  public List<ItemStack> displayItems() {
    List<ItemStack> items = new ArrayList<>();
    // Entries go straight into the list: unlike the game's tab builder, a repeated stack or a
    // count other than 1 does not throw, and the generator always sees no permissions.
    generator.m_257865_(new ItemDisplayParameters(false), items::add);
    return items;
  }
}
