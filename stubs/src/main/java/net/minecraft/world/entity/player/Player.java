// Stand-in for Minecraft 1.20.1, the host: Player, only what the mod uses.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A player: inventory, abilities, item cooldowns, the open menu, and the messages and sounds sent
 * to them (kept in lists a run or test reads). The host's actions (useItemOn, useItem, interactOn,
 * attack) run a click the way the game does.
 */
public abstract class Player extends LivingEntity {
  /** A message shown to the player: in chat, or above the hotbar when actionBar. */
  public record Message(Component text, boolean actionBar) {
    @Override public String toString() { return (actionBar ? "[action bar] " : "") + text.getString(); }
  }

  /** A sound played only to this player. */
  public record HeardSound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

  private final Inventory inventory = new Inventory(this);
  private final Abilities abilities = new Abilities();
  private final ItemCooldowns cooldowns = new ItemCooldowns();
  private final List<Message> messages = new ArrayList<>();
  private final List<HeardSound> sounds = new ArrayList<>();
  private final String name;
  /** containerMenu: the menu open now, null when none is. */
  public AbstractContainerMenu f_36096_;

  protected Player(Level level, String name) {
    super(EntityType.f_20532_, level);
    this.name = name;
  }

  public String name() { return name; }
  public Inventory m_150109_() { return inventory; }
  public Abilities m_150110_() { return abilities; }
  public ItemCooldowns m_36335_() { return cooldowns; }

  /** Host: creative mode (items are not used up, no damage). */
  public void setCreative(boolean creative) { abilities.f_35937_ = creative; abilities.f_35934_ = creative; }

  /**
   * Creative blocks every source here; the game still lets sources that bypass invulnerability,
   * such as the void, through.
   */
  @Override public boolean m_6673_(DamageSource source) { return abilities.f_35934_; }
  /** die: a player stays in the level (no respawn here); a run reads health 0. */
  @Override public void m_6667_(DamageSource source) { m_8127_(); }

  @Override public float m_20192_() { return m_6144_() ? 1.27F : 1.62F; }

  @Override public ItemStack m_21120_(InteractionHand hand) {
    return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
  }

  @Override public void m_21008_(InteractionHand hand, ItemStack stack) {
    if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
    else inventory.f_35976_.set(0, stack);
  }

  // ---- what the player is told

  /** displayClientMessage */
  public void m_5661_(Component message, boolean actionBar) { messages.add(new Message(message, actionBar)); }
  /** playNotifySound: a sound only this player hears. */
  public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    sounds.add(new HeardSound(sound, source, volume, pitch));
  }

  public List<Message> messages() { return messages; }
  public List<HeardSound> heardSounds() { return sounds; }
  /** The text of the last message, or null. */
  public String lastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1).text().getString(); }

  // ---- menus

  /** closeContainer */
  public void m_6915_() {
    if (f_36096_ != null) f_36096_.m_6877_(this);
    // The game falls back to the player's own inventory menu rather than null.
    f_36096_ = null;
  }

  @Override public void m_8119_() {
    super.m_8119_();
    cooldowns.m_41518_();
  }

  // ---- the host's part: a player's clicks

  /** Host: right-click on a block face: the block's use first (skipped when sneaking with an item), then the item's useOn. */
  public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
    Vec3 location = new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5,
        pos.m_123343_() + 0.5 + face.m_122431_() * 0.5);
    BlockHitResult hit = new BlockHitResult(location, face, pos, false);
    Level level = m_9236_();
    ItemStack stack = m_21120_(hand);
    boolean holding = !m_21205_().m_41619_() || !m_21206_().m_41619_();
    if (!(m_6144_() && holding)) {
      BlockState state = level.m_8055_(pos);
      InteractionResult used = state.m_60734_().m_6227_(state, level, pos, this, hand, hit);
      if (used.m_19077_()) return used;
    }
    if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
    return stack.m_41720_().m_6225_(new UseOnContext(this, hand, hit));
  }

  /** Host: right-click in the air with the hand's item. */
  public InteractionResult useItem(InteractionHand hand) {
    ItemStack stack = m_21120_(hand);
    if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
    InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
    // In creative the game puts back the stack's count and damage after use; this stub keeps what
    // the item left.
    if (result.m_19095_() != stack) m_21008_(hand, result.m_19095_());
    return result.m_19089_();
  }

  /** Host: right-click on an entity: interactAt at its centre, then interact. */
  public InteractionResult interactOn(Entity entity, InteractionHand hand) {
    Vec3 centre = entity.m_20191_().m_82399_().m_82546_(entity.m_20182_());
    InteractionResult result = entity.m_7111_(this, centre, hand);
    return result.m_19077_() ? result : entity.m_6096_(this, hand);
  }

  /** Host: left-click on an entity with a bare-hand hit of 1. */
  public boolean attack(Entity entity) { return entity.m_6469_(DamageSource.playerAttack(this), 1.0F); }

  @Override public String toString() { return "Player[" + name + "]"; }
}
