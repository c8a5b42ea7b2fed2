/*
 * Sets the scale, rotation and translation of a binocular glTF item model for each display
 * context, placing the model's center point on an anchor inside the item's unit cube.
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

public final class BinocularItemRenderer extends GltfItemRenderer {
    /**
     * Given in model units and multiplied by the context's scale before use.
     */
    private static final Vector3f MODEL_CENTER = new Vector3f(-1.44756F, 105.9287F, 14.61310F);

    public BinocularItemRenderer() {
        super(GltfApi.model(
                ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/binocular/scene.gltf")));
    }

    protected GltfRenderOptions renderOptions(ItemStack stack, ItemDisplayContext displayContext) {
        float scale = switch (displayContext) {
            case GUI -> 0.001650F;
            case GROUND -> 0.000700F;
            case FIXED -> 0.001100F;
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> 0.001300F;
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> 0.000900F;
            default -> 0.000900F;
        };

        Quaternionf rotation = new Quaternionf();
        if (displayContext == ItemDisplayContext.GUI) {
            // JOML post-multiplies, so vectors are turned about Z first and then about Y; only the
            // GUI view is rotated.
            rotation.rotateY((float) Math.toRadians(55.0D)).rotateZ((float) Math.toRadians(-18.0D));
        }

        // Example for FIXED: with no rotation and a scale of 0.0011 the center becomes about
        // (-0.0016, 0.1165, 0.0161), so the translation is about (0.5016, 0.3835, 0.4839).
        Vector3f transformedCenter = rotation.transform(new Vector3f(MODEL_CENTER).mul(scale));
        Vector3f anchor = switch (displayContext) {
            // The two first-person anchors mirror each other around x = 0.5.
            case FIRST_PERSON_LEFT_HAND -> new Vector3f(0.88F, 0.76F, 0.62F);
            case FIRST_PERSON_RIGHT_HAND -> new Vector3f(0.12F, 0.76F, 0.62F);
            default -> new Vector3f(0.5F, 0.5F, 0.5F);
        };
        Vector3f translation = anchor.sub(transformedCenter);

        return new GltfRenderOptions(
                translation,
                rotation,
                new Vector3f(scale),
                null,
                0.0F);
    }
}
