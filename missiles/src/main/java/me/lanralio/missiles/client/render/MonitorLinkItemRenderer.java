/*
 * Supplies glTF render options for the monitor link item, choosing scale, rotation and anchor
 * point from the display context alone; the stack is not read. The GUI and every hand view turn
 * the model -90 degrees about X. The GUI adds a small Y and Z tilt on top. First-person hands move
 * the anchor toward the matching side.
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

public final class MonitorLinkItemRenderer extends GltfItemRenderer {
  public MonitorLinkItemRenderer() {
    super(GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/monitor_link/scene.gltf")));
  }

  @Override
  protected GltfRenderOptions renderOptions(final ItemStack stack, final ItemDisplayContext displayContext) {
    // Ground drops use the largest scale (10.5) and first-person hands use 8; every other context,
    // including the explicit GUI, fixed and third-person cases, gets 5.2.
    final float scale = switch (displayContext) {
      case GUI -> 5.2F;
      case GROUND -> 10.5F;
      case FIXED -> 5.2F;
      case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> 8.0F;
      case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> 5.2F;
      default -> 5.2F;
    };
    final var rotation = new Quaternionf();
    if (displayContext == ItemDisplayContext.GUI) {
      rotation.rotateX((float) Math.toRadians(-90.0)).rotateY((float) Math.toRadians(18.0))
          .rotateZ((float) Math.toRadians(-12.0));
    } else if (displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
        || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
        || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
        || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
      rotation.rotateX((float) Math.toRadians(-90.0));
    }
    // The right hand moves the anchor to x 0.55 and the left to 0.45, both at y 0.42 and z 0.54;
    // all other contexts use the item centre 0.5, 0.5, 0.5.
    final var anchor = switch (displayContext) {
      case FIRST_PERSON_RIGHT_HAND -> new Vector3f(0.55F, 0.42F, 0.54F);
      case FIRST_PERSON_LEFT_HAND -> new Vector3f(0.45F, 0.42F, 0.54F);
      default -> new Vector3f(0.5F, 0.5F, 0.5F);
    };
    return new GltfRenderOptions(anchor, rotation, new Vector3f(scale), null, 0.0F);
  }
}
