// Stand-in for Minecraft 1.20.1, the host: LivingEntity, only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health, hands, a head and body that turn, and an item in use. */
public abstract class LivingEntity extends Entity {
  private float health = 20, maxHealth = 20;
  private float yHeadRot, yBodyRot;
  private ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;
  private ItemStack useItem = ItemStack.f_41583_;
  private InteractionHand usedHand = InteractionHand.MAIN_HAND;
  private int useItemRemaining;

  protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

  @Override protected void m_8097_() {}
  @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }
  @Override protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

  public void m_21153_(float value) { health = Math.max(0, Math.min(maxHealth, value)); }

  @Override public boolean m_6084_() { return !m_213877_() && health > 0; }
  @Override public boolean m_6087_() { return !m_213877_(); }

  /** hurt: takes the damage from health; dies at zero. */
  @Override public boolean m_6469_(DamageSource source, float amount) {
    // No armor and no hurt-time window: each call takes the full amount, unlike the game.
    if (m_6673_(source) || m_9236_().f_46443_ || !m_6084_() || amount <= 0) return false;
    m_21153_(health - amount);
    if (health <= 0) m_6667_(source);
    return true;
  }

  /** die: the entity is killed and removed. */
  public void m_6667_(DamageSource source) { m_142687_(RemovalReason.KILLED); }

  @Override public void m_5616_(float yaw) { yHeadRot = yaw; }
  public float yBodyRot() { return yBodyRot; }
  @Override public void m_5618_(float yaw) { yBodyRot = yaw; }

  /** getItemInHand / setItemInHand / getMainHandItem / getOffhandItem */
  public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
  public void m_21008_(InteractionHand hand, ItemStack stack) {
    if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
  }
  public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
  public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

  /** startUsingItem: holds the use key with the hand's item (a spyglass view, eating...). */
  public void m_6672_(InteractionHand hand) {
    ItemStack stack = m_21120_(hand);
    if (stack.m_41619_() || m_6117_()) return;
    useItem = stack;
    usedHand = hand;
    useItemRemaining = stack.m_41720_().m_8105_(stack);
  }

  /** isUsingItem / getUseItem / getUsedItemHand / getUseItemRemainingTicks */
  public boolean m_6117_() { return !useItem.m_41619_(); }
  public ItemStack m_21211_() { return useItem; }


  /** stopUsingItem */
  public void m_5810_() {
    useItem = ItemStack.f_41583_;
    useItemRemaining = 0;
  }

  @Override public void m_8119_() {
    super.m_8119_();
    if (!m_6117_()) return;
    // The game keeps going while the hand holds the same item, even as another stack object.
    if (m_21120_(usedHand) != useItem) { m_5810_(); return; }
    if (--useItemRemaining <= 0) {
      ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
      m_5810_();
      if (result != m_21120_(usedHand)) m_21008_(usedHand, result);
    }
  }

  @Override protected void onDismount(Entity vehicle) { m_146884_(vehicle.m_7688_(this)); }
}
