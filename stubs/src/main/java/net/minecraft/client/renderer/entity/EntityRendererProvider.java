// Stand-in for Minecraft 1.20.1, the host: EntityRendererProvider, only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
  EntityRenderer<T> m_174009_(Context context);

  /**
   * Carries only the dispatcher and font, fewer than the game's context.
   */
  class Context {
    private final EntityRenderDispatcher dispatcher;
    private final Font font;

    public Context() {
      this(Minecraft.m_91087_().m_91290_(), Minecraft.m_91087_().f_91062_);
    }

    public Context(EntityRenderDispatcher dispatcher, Font font) {
      this.dispatcher = dispatcher;
      this.font = font;
    }

    public EntityRenderDispatcher m_174022_() { return dispatcher; }
  }
}
