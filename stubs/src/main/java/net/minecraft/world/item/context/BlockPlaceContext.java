// Stand-in for Minecraft 1.20.1, the host: BlockPlaceContext, only what the mod uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;

/** Where a block item puts its block: the clicked block if replaceable, else the one next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
  private final BlockPos placePos;
  private final boolean replaceClicked;

  public BlockPlaceContext(UseOnContext context) {
    super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
    BlockHitResult hit = context.m_43718_();
    BlockPos clicked = hit.m_82425_();
    Direction face = hit.m_82434_();
    // Context-free replace test here; Minecraft asks the block with this context.
    replaceClicked = context.m_43725_().m_8055_(clicked).m_247087_();
    placePos = replaceClicked ? clicked : clicked.m_7918_(face.m_122429_(), face.m_122430_(), face.m_122431_());
  }

  @Override public BlockPos m_8083_() { return placePos; }

  /** canPlace: the target position holds a replaceable block (air counts). */
  public boolean m_7059_() { return m_43725_().m_8055_(placePos).m_247087_(); }

}
