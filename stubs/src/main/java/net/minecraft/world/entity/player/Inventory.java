// Stand-in for Minecraft 1.20.1, the host: Inventory, only what the mod uses.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0..8 the hotbar), the selected hotbar slot and the off hand. */
public class Inventory {
  public final Player f_35978_;
  public final List<ItemStack> f_35974_ = new ArrayList<>();
  public final List<ItemStack> f_35976_ = new ArrayList<>();
  public int f_35977_;

  public Inventory(Player player) {
    this.f_35978_ = player;
    for (int i = 0; i < 36; i++) f_35974_.add(ItemStack.f_41583_);
    f_35976_.add(ItemStack.f_41583_);
  }

  /** getSelected */
  public ItemStack m_36056_() { return f_35974_.get(f_35977_); }


  /** add: merges into stacks of the same untagged item, then fills empty slots; false if some is left. */
  public boolean m_36054_(ItemStack stack) {
    for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
      ItemStack held = f_35974_.get(i);
      // The game merges stacks with equal tags; here any tag keeps them apart.
      if (!held.m_41619_() && held.m_41720_() == stack.m_41720_() && !held.m_41782_() && !stack.m_41782_()) {
        int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
        if (moved > 0) { held.m_41769_(moved); stack.m_41774_(moved); }
      }
    }
    for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
      if (f_35974_.get(i).m_41619_()) {
        f_35974_.set(i, stack.m_41777_());
        stack.m_41764_(0);
      }
    }
    return stack.m_41619_();
  }
}
