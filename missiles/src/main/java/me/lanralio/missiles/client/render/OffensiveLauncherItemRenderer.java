/*
 * Supplies glTF render options for the offensive launcher item, shrinking the launcher model and
 * placing one chosen model point at the centre of the item space.
 */
package me.lanralio.missiles.client.render;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.gltfapi.api.client.render.GltfItemRenderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class OffensiveLauncherItemRenderer extends GltfItemRenderer {
  public OffensiveLauncherItemRenderer() {
    super(GltfApi.model(
        ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/offense_launcher/scene.gltf")));
  }

  @Override
  protected GltfRenderOptions renderOptions(final ItemStack stack, final ItemDisplayContext displayContext) {
    final float scale = displayContext == ItemDisplayContext.GUI ? 0.16F : 0.18F;
    final Quaternionf rotation = new Quaternionf();
    if (displayContext == ItemDisplayContext.GUI) {
      rotation.rotateY((float) Math.toRadians(30.0)).rotateX((float) Math.toRadians(-15.0));
    }
    // The model point (0, 1.15, 0.1), scaled and turned along with the model, is subtracted from
    // 0.5, 0.5, 0.5 so that point lands at the item centre; at GUI scale 0.16 it is (0, 0.184,
    // 0.016) before the 30 degree Y turn and the -15 degree X turn.
    final Vector3f center = rotation.transform(new Vector3f(0.0F, 1.15F, 0.1F).mul(scale));
    return new GltfRenderOptions(new Vector3f(0.5F, 0.5F, 0.5F).sub(center), rotation, new Vector3f(scale), null, 0.0F);
  }
}
