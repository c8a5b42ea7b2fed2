// Stand-in for Minecraft 1.20.1, the host: BooleanOp, only what the mod uses.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
}
