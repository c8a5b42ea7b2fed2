// Stand-in for Minecraft 1.20.1, the host: GameRenderer, only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
  private final Camera camera = new Camera();
  private final Map<Object, Object> renderers = new HashMap<>();

  public Camera m_109153_() { return camera; }

  /**
   * Draws the level's block entities and entities with the renderers registered for their types,
   * each placed relative to the camera, into the client's buffers. Returns how many were drawn.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public int renderLevel(float partialTick) {
    Minecraft minecraft = Minecraft.m_91087_();
    Level level = minecraft.f_91073_;
    if (level == null) return 0;
    MultiBufferSource buffers = minecraft.m_91269_().m_110104_();
    Vec3 eye = camera.m_90583_();
    PoseStack pose = new PoseStack();
    int drawn = 0;
    for (BlockEntity entity : new java.util.ArrayList<BlockEntity>()) { // TODO level.blockEntities()
      BlockEntityRenderer renderer = (BlockEntityRenderer) renderers.computeIfAbsent(entity.m_58903_(),
          type -> BlockEntityRenderers.create(entity.m_58903_()));
      if (renderer == null) continue;
      BlockPos pos = entity.m_58899_();
      pose.m_85836_();
      pose.m_85837_(pos.m_123341_() - eye.f_82479_, pos.m_123342_() - eye.f_82480_, pos.m_123343_() - eye.f_82481_);
      renderer.m_6922_(entity, partialTick, pose, buffers, LevelRenderer.m_109541_(level, pos), OverlayTexture.f_118083_);
      pose.m_85849_();
      drawn++;
    }
    for (Entity entity : level.entities()) {
      EntityRenderer renderer = (EntityRenderer) renderers.computeIfAbsent(entity.m_6095_(),
          type -> EntityRenderers.create(entity.m_6095_()));
      if (renderer == null) continue;
      Vec3 at = entity.m_20318_(partialTick).m_82546_(eye);
      pose.m_85836_();
      pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
      renderer.m_7392_(entity, entity.m_146908_(), partialTick, pose, buffers,
          LevelRenderer.m_109541_(level, BlockPos.m_274446_(entity.m_20182_())));
      pose.m_85849_();
      drawn++;
    }
    return drawn;
  }
}
