// Stand-in for Minecraft 1.20.1, the host: TooltipFlag, only what the mod uses.
package net.minecraft.world.item;

public interface TooltipFlag {
  TooltipFlag f_256752_ = () -> false;
  TooltipFlag f_256730_ = () -> true;

  /** isAdvanced (F3+H) */
  boolean m_7050_();
}
