// Stand-in for Minecraft 1.20.1, the host: BlockHitResult, only what the mod uses.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
