// Stand-in for Minecraft 1.20.1, the host: EntityRenderer, only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
  protected final EntityRenderDispatcher f_114476_;
  protected float f_114477_ = 0.5F;

  protected EntityRenderer(EntityRendererProvider.Context context) {
    this.f_114476_ = context.m_174022_();
  }

  /** The base draw would add a name tag; nothing is drawn here. */
  public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {}

  public abstract ResourceLocation m_5478_(T entity);
}
