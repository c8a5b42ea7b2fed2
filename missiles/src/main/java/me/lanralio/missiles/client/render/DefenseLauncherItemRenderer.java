/*
 * Places the defense launcher glTF model, the same resource the block entity renderer draws, in
 * item views: scale 0.21 in the GUI and 0.24 elsewhere, a tilt only in the GUI, and a translation
 * that puts the model's center at the middle of the unit cube.
 */
package me.lanralio.missiles.client.render;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.gltfapi.api.client.render.GltfItemRenderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class DefenseLauncherItemRenderer extends GltfItemRenderer {
    private static final GltfModelHandle MODEL = GltfApi.model(
            ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/defense_launcher/launcher.gltf"));
    private static final Vector3f MODEL_CENTER = new Vector3f(0.0F, 1.32F, 0.0F);

    public DefenseLauncherItemRenderer() {
        super(MODEL);
    }

    protected GltfRenderOptions renderOptions(ItemStack stack, ItemDisplayContext displayContext) {
        float scale = displayContext == ItemDisplayContext.GUI ? 0.210F : 0.240F;
        Quaternionf rotation = new Quaternionf();
        if (displayContext == ItemDisplayContext.GUI) {
            // With Y before X in the call chain, vectors are turned about X first and then about
            // Y.
            rotation.rotateY((float) Math.toRadians(32.0D)).rotateX((float) Math.toRadians(-18.0D));
        }
        Vector3f transformedCenter = rotation.transform(new Vector3f(MODEL_CENTER).mul(scale));
        // Outside the GUI this is (0.5, 0.5 - 1.32 × 0.24, 0.5) = (0.5, 0.1832, 0.5).
        Vector3f translation = new Vector3f(0.5F, 0.5F, 0.5F).sub(transformedCenter);

        return new GltfRenderOptions(
                translation,
                rotation,
                new Vector3f(scale),
                null,
                0.0F);
    }
}
