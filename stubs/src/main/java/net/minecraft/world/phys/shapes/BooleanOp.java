// Stand-in for Minecraft 1.20.1, the host: BooleanOp, only what the mod uses.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
  BooleanOp f_82695_ = (a, b) -> a || b; // OR
  BooleanOp AND = (a, b) -> a && b;

  boolean m_82701_(boolean a, boolean b); // apply
}
