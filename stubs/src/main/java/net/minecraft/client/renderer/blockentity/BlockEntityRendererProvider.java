// Stand-in for Minecraft 1.20.1, the host: BlockEntityRendererProvider, only what the mod uses.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
  BlockEntityRenderer<T> m_173570_(Context context);

  /**
   * Carries only the font, far less than the game's context.
   */
  class Context {
    private final Font font;

    public Context() { this(Minecraft.m_91087_().f_91062_); }

    public Context(Font font) { this.font = font; }

    public Font m_173586_() { return font; }
  }
}
