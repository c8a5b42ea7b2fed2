// Stand-in for Minecraft 1.20.1, the host: ItemEntity, only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped item stack (what Entity.spawnAtLocation makes): it falls, and a player who touches it picks it up. */
public class ItemEntity extends Entity {
  private ItemStack stack = ItemStack.f_41583_;
  private int pickupDelay = 10;

  public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

  public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
    this(EntityType.f_20461_, level);
    m_6034_(x, y, z);
    this.stack = stack;
  }

  /** getItem / setItem */
  public ItemStack m_32055_() { return stack; }

  @Override public void m_8119_() {
    super.m_8119_();
    if (!m_20096_()) {
      // The game also damps motion by 0.98 a tick and discards items after 6000 ticks.
      m_20334_(0, Math.max(-2, m_20184_().f_82480_ - 0.04), 0);
      m_6478_(MoverType.SELF, m_20184_());
    }
    if (m_9236_().f_46443_ || pickupDelay > 0 && --pickupDelay > 0) return;
    for (Player player : m_9236_().m_6443_(Player.class, m_20191_().m_82377_(1, 0.5, 1), Player::m_6084_)) {
      player.m_150109_().m_36054_(stack);
      if (stack.m_41619_()) { m_146870_(); return; }
    }
  }

  @Override protected void m_8097_() {}
  @Override protected void m_7378_(CompoundTag tag) {}
  @Override protected void m_7380_(CompoundTag tag) {}

  @Override public String toString() { return "ItemEntity[" + stack + "]"; }
}
