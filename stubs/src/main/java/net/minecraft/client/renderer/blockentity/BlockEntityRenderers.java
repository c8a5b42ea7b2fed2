// Stand-in for Minecraft 1.20.1, the host: BlockEntityRenderers, only what the mod uses.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderers {
}
