// Stand-in for Minecraft 1.20.1, the host: BlockPlaceContext, only what the mod uses.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
}
