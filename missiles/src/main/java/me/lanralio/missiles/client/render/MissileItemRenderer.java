/*
 * Supplies render options for a missile item drawn with its variant's glTF model, scaled so longer
 * missiles still fit and tilted only in the GUI.
 */
package me.lanralio.missiles.client.render;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.gltfapi.api.client.render.GltfItemRenderer;
import me.lanralio.missiles.MissileVariant;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MissileItemRenderer extends GltfItemRenderer {
  private final MissileVariant variant;

  public MissileItemRenderer(final MissileVariant variant) {
    super(GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/" + variant.modelPath())));
    this.variant = variant;
  }

  @Override
  protected GltfRenderOptions renderOptions(final ItemStack stack, final ItemDisplayContext displayContext) {
    float scale = displayContext == ItemDisplayContext.GUI ? 0.28F : 0.32F;
    // Divides by the half length, but never by less than 1: halfLength 2 in the GUI gives 0.28 / 2
    // = 0.14, while 0.6 leaves 0.28.
    scale /= Math.max(variant.halfLength(), 1.0F);
    // Z-axis models turn -90 degrees about X, which maps their Z axis onto +Y, so both kinds stand
    // the same way before the GUI tilt.
    final var rotation =
        variant.yAxis() ? new Quaternionf() : new Quaternionf().rotateX((float) (-Math.PI / 2.0));
    if (displayContext == ItemDisplayContext.GUI) {
      rotation.rotateZ((float) Math.toRadians(-38.0)).rotateY((float) Math.toRadians(28.0));
    }
    final var translation = new Vector3f(0.5F, 0.5F, 0.5F);
    return new GltfRenderOptions(translation, rotation, new Vector3f(scale), null, 0.0F);
  }
}
