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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Draws the world for a frame with the registered renderers, each placed relative to the camera. */
public class GameRenderer {
  /**
   * The game's renderLevel takes a finish time and pose stack and, through the level renderer,
   * also draws terrain, sky and particles; this stub draws only block entities and entities and
   * returns a count.
   */
  private final Camera camera = new Camera();
  private final Map<Object, Object> renderers = new HashMap<>();

  public Camera m_109153_() { return camera; }

  /**
   * Draws the client level's block entities and entities with the renderers registered for their
   * types into the client's buffers; returns how many were drawn.
   */
  public int renderLevel(float partialTick) {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91073_ == null) return 0;
    int drawn = 0;
    for (BlockEntity entity : minecraft.f_91073_.blockEntities()) {
      if (renderBlockEntity(entity, partialTick)) drawn++;
    }
    for (Entity entity : minecraft.f_91073_.entities()) {
      if (renderEntity(entity, partialTick)) drawn++;
    }
    return drawn;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public boolean renderEntity(Entity entity, float partialTick) {
    EntityRenderer renderer = (EntityRenderer) renderers.computeIfAbsent(entity.m_6095_(),
        type -> EntityRenderers.create(entity.m_6095_()));
    if (renderer == null) return false;
    Minecraft minecraft = Minecraft.m_91087_();
    Vec3 at = entity.m_20318_(partialTick).m_82546_(camera.m_90583_());
    PoseStack pose = new PoseStack();
    pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
    // The game passes the yaw interpolated with partialTick here; this stub passes the entity's
    // current yaw unchanged.
    renderer.m_7392_(entity, entity.m_146908_(), partialTick, pose, minecraft.m_91269_().m_110104_(),
        LevelRenderer.m_109541_(entity.m_9236_(), BlockPos.m_274446_(entity.m_20182_())));
    return true;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public boolean renderBlockEntity(BlockEntity entity, float partialTick) {
    BlockEntityRenderer renderer = (BlockEntityRenderer) renderers.computeIfAbsent(entity.m_58903_(),
        type -> BlockEntityRenderers.create(entity.m_58903_()));
    if (renderer == null) return false;
    Minecraft minecraft = Minecraft.m_91087_();
    BlockPos pos = entity.m_58899_();
    Vec3 eye = camera.m_90583_();
    PoseStack pose = new PoseStack();
    pose.m_85837_(pos.m_123341_() - eye.f_82479_, pos.m_123342_() - eye.f_82480_, pos.m_123343_() - eye.f_82481_);
    renderer.m_6922_(entity, partialTick, pose, minecraft.m_91269_().m_110104_(),
        LevelRenderer.m_109541_(entity.m_58904_(), pos), OverlayTexture.f_118083_);
    return true;
  }
}
