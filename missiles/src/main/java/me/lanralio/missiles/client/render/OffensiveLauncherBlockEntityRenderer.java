/*
 * Renders an offensive launcher block entity. It draws the launcher glTF model with its turret
 * nodes turned by the block entity's interpolated yaw and pitch offsets. It draws a missile model
 * at the tube exit of each loaded slot, and shows an ammo counter while the player looks at the
 * launcher. Each launcher has its own node-offset object in a weak map; the offsets are rewritten
 * every frame. Light is raised first by sampling nearby positions and is then used for every model
 * drawn.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfNodeRotationOffsets;
import me.lanralio.gltfapi.api.client.GltfRenderContext;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class OffensiveLauncherBlockEntityRenderer implements BlockEntityRenderer<OffensiveLauncherBlockEntity> {
  private static final GltfModelHandle MODEL = GltfApi.model(
      ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/offense_launcher/scene.gltf"));
  /**
   * Loaded at class init with one handle for each MissileVariant, so a lookup by any slot's
   * variant finds a model.
   */
  private static final Map<MissileVariant, GltfModelHandle> MISSILE_MODELS = missileModels();

  /**
   * Weak keys let an entry disappear once its launcher block entity is no longer referenced; the
   * same offsets object is reused across frames for one launcher.
   */
  private final Map<OffensiveLauncherBlockEntity, GltfNodeRotationOffsets> rotations = new WeakHashMap<>();
  private final Font font;

  public OffensiveLauncherBlockEntityRenderer(final BlockEntityRendererProvider.Context context) {
    font = context.m_173586_();
  }

  @Override
  public void m_6922_(
      final OffensiveLauncherBlockEntity launcher,
      final float partialTick,
      final PoseStack poseStack,
      final MultiBufferSource buffers,
      final int packedLight,
      final int packedOverlay) {
    final int light = correctedLight(launcher, packedLight);
    final GltfNodeRotationOffsets offsets =
        rotations.computeIfAbsent(launcher, ignored -> new GltfNodeRotationOffsets());
    // Yaw turns node PlatTank_3 about Y and pitch turns GunPost_1 about X; both are replaced each
    // frame, so no rotation builds up.
    offsets.set("PlatTank_3", new Quaternionf().rotateY(launcher.yawOffsetRadians(partialTick)));
    offsets.set("GunPost_1", new Quaternionf().rotateX(launcher.pitchOffsetRadians(partialTick)));
    // Identity rotation: the turret turns only through the node offsets, while the whole model
    // gets the block entity's fixed translation and scale.
    final GltfRenderOptions options = new GltfRenderOptions(
        vector(OffensiveLauncherBlockEntity.MODEL_TRANSLATION),
        new Quaternionf(),
        new Vector3f(OffensiveLauncherBlockEntity.MODEL_SCALE),
        null,
        0.0F).withNodeRotationOffsets(offsets);
    GltfApi.renderBuffered(
        MODEL,
        new GltfRenderContext(poseStack, buffers, light, packedOverlay, options));
    renderLoadedMissiles(launcher, partialTick, poseStack, buffers, light, packedOverlay);
    // The level check comes first because the hover test reads block entities from the level; the
    // label reads loaded count over SLOT_COUNT, 6.2 blocks up.
    if (launcher.m_58904_() != null && LauncherAmmoDisplay.isHovered(launcher.m_58904_(), launcher.m_58899_())) {
      LauncherAmmoDisplay.render(
          font,
          launcher.loadedMissileCount() + "/" + OffensiveLauncherBlockEntity.SLOT_COUNT,
          6.2F,
          poseStack,
          buffers);
    }
  }

  private void renderLoadedMissiles(
      final OffensiveLauncherBlockEntity launcher,
      final float partialTick,
      final PoseStack poseStack,
      final MultiBufferSource buffers,
      final int packedLight,
      final int packedOverlay) {
    // Yaw, pitch and direction are computed once per frame and shared by every slot, so all
    // missiles point the same way.
    final float yaw = launcher.renderedYaw(partialTick);
    final float pitch = launcher.renderedPitch(partialTick);
    final Vec3 directionValue = launcher.renderedDirection(yaw, pitch);
    final Vector3f direction = vector(directionValue);
    for (int slot = 0; slot < OffensiveLauncherBlockEntity.SLOT_COUNT; slot++) {
      if (!launcher.loaded(slot)) {
        continue;
      }
      final MissileVariant variant = launcher.variant(slot);
      // The tube exit is turned by the launcher's yaw and pitch in model space, then scaled and
      // translated the same way as the launcher model, so it matches the drawn tube.
      Vec3 origin = launcher.transformedModelPosition(
              OffensiveLauncherBlockEntity.tubeExit(slot),
              yaw,
              pitch)
          .m_82490_(OffensiveLauncherBlockEntity.MODEL_SCALE)
          .m_82549_(OffensiveLauncherBlockEntity.MODEL_TRANSLATION);
      final Vector3f modelAxis = variant.yAxis() ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(0.0F, 0.0F, 1.0F);
      final Quaternionf rotation = new Quaternionf().rotationTo(modelAxis, direction);
      // Both branches move the position back along the direction by halfLength*scale (e.g. 0.75
      // for 1.5 at 0.5): Z-axis variants on the Vec3, Y-axis variants on the float vector.
      if (!variant.yAxis()) {
        origin = origin.m_82546_(directionValue.m_82490_(variant.halfLength() * variant.scale()));
      }
      final Vector3f position = vector(origin);
      if (variant.yAxis()) {
        position.add(new Vector3f(direction).mul(-variant.halfLength() * variant.scale()));
      }
      final GltfRenderOptions options = new GltfRenderOptions(position, rotation, new Vector3f(variant.scale()), null, 0.0F);
      GltfApi.renderBuffered(
          MISSILE_MODELS.get(variant),
          new GltfRenderContext(poseStack, buffers, packedLight, packedOverlay, options));
    }
  }

  private static Map<MissileVariant, GltfModelHandle> missileModels() {
    final Map<MissileVariant, GltfModelHandle> models = new EnumMap<>(MissileVariant.class);
    for (final MissileVariant variant : MissileVariant.values()) {
      models.put(
          variant,
          GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/" + variant.modelPath())));
    }
    return models;
  }

  private static Vector3f vector(final Vec3 value) {
    return new Vector3f((float) value.f_82479_, (float) value.f_82480_, (float) value.f_82481_);
  }

  /**
   * Without a level the given light is returned unchanged. Otherwise block light and sky light are
   * maximised separately over six nearby positions, so the result is never darker than the input:
   * e.g. packed block 4 and sky 15, with one sample at block 12, gives block 12 and sky 15.
   */
  private static int correctedLight(final OffensiveLauncherBlockEntity launcher, final int packedLight) {
    final Level level = launcher.m_58904_();
    if (level == null) {
      return packedLight;
    }
    final BlockPos position = launcher.m_58899_();
    int block = LightTexture.m_109883_(packedLight);
    int sky = LightTexture.m_109894_(packedLight);
    for (final BlockPos sample : new BlockPos[] {
        position.m_7494_(),
        position.m_6630_(4),
        position.m_122013_(2),
        position.m_122020_(2),
        position.m_122030_(2),
        position.m_122025_(2)
    }) {
      final int sampled = LevelRenderer.m_109541_(level, sample);
      block = Math.max(block, LightTexture.m_109883_(sampled));
      sky = Math.max(sky, LightTexture.m_109894_(sampled));
    }
    return LightTexture.m_109885_(block, sky);
  }

  @Override
  public boolean m_5932_(final OffensiveLauncherBlockEntity launcher) {
    return true;
  }

  @Override
  public int m_142163_() {
    return 192;
  }
}
