// Stand-in for Minecraft 1.20.1, the host: UseOnContext, only what the mod uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A right-click of an item on a block face. */
public class UseOnContext {
  private final Level level;
  private final Player player;
  private final InteractionHand hand;
  private final ItemStack stack;
  private final BlockHitResult hit;

  public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
    this(player.m_9236_(), player, hand, player.m_21120_(hand), hit);
  }

  public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
    this.level = level;
    this.player = player;
    this.hand = hand;
    this.stack = stack;
    this.hit = hit;
  }

  protected BlockHitResult m_43718_() { return hit; }

  /** getClickedPos / getClickedFace / getClickLocation / isInside */
  public BlockPos m_8083_() { return hit.m_82425_(); }
  public Direction m_43719_() { return hit.m_82434_(); }
  public Vec3 m_43720_() { return hit.m_82450_(); }

  /** getItemInHand / getPlayer / getHand / getLevel */
  public ItemStack m_43722_() { return stack; }
  public Player m_43723_() { return player; }
  public InteractionHand m_43724_() { return hand; }
  public Level m_43725_() { return level; }

  /** getHorizontalDirection: the way the player faces, north when there is no player. */
  public Direction m_8125_() {
    if (player == null) return Direction.NORTH;
    int quarter = (int) Math.floor(player.m_146908_() / 90.0 + 0.5) & 3;
    return switch (quarter) { case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST; };
  }


  /** getRotation: the player's yaw. */
  public float m_7074_() { return player == null ? 0 : player.m_146908_(); }
}
