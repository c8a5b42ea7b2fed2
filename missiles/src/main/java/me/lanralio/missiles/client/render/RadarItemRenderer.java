/*
 * Supplies the glTF render settings for the radar item, using the same model file as the placed
 * radar. In GUI slots the model is shrunk to 0.38, turned 32 degrees about Y and then tipped -14
 * degrees about X. Every other display context uses scale 0.44 with no rotation.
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

public final class RadarItemRenderer extends GltfItemRenderer {
    private static final GltfModelHandle MODEL = GltfApi.model(
            ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/radar/radarfixed.gltf"));

    public RadarItemRenderer() {
        super(MODEL);
    }

    @Override
    protected GltfRenderOptions renderOptions(ItemStack stack, ItemDisplayContext displayContext) {
        float scale = displayContext == ItemDisplayContext.GUI ? 0.38F : 0.44F;
        Quaternionf rotation = new Quaternionf();
        if (displayContext == ItemDisplayContext.GUI) {
            // Both rotations are chained on one quaternion in this order, and swapping them would
            // give a different view.
            rotation.rotateY((float) Math.toRadians(32.0D)).rotateX((float) Math.toRadians(-14.0D));
        }
        return new GltfRenderOptions(new Vector3f(0.5F, 0.5F, 0.5F), rotation, new Vector3f(scale), null, 0.0F);
    }
}
