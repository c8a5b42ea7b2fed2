/*
 * Draws an item from the glTF model at models/gltf/<model>/model.gltf, turned 35° about Y and then
 * -12° about X, with one uniform scale. The translation is (0.5, 0.5, 0.5) minus the point (0,
 * centerHeight, 0) after that point has been scaled and rotated.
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

public final class EquipmentItemRenderer extends GltfItemRenderer {

    private final float centerHeight;
    private final float scale;

    public EquipmentItemRenderer(String model, float centerHeight, float scale) {
        super(GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/" + model + "/model.gltf")));
        this.centerHeight = centerHeight;
        this.scale = scale;
    }

    @Override
    protected GltfRenderOptions renderOptions(ItemStack stack, ItemDisplayContext context) {
        Quaternionf rotation = new Quaternionf()
                .rotateY((float) Math.toRadians(35))
                .rotateX((float) Math.toRadians(-12));
        // For example, centerHeight 2 and scale 0.25 give (0, 0.5, 0) before rotation. The same
        // rotation and offset are used for every display context.
        Vector3f center = rotation.transform(new Vector3f(0.0F, centerHeight, 0.0F).mul(scale));
        return new GltfRenderOptions(
                new Vector3f(0.5F, 0.5F, 0.5F).sub(center),
                rotation,
                new Vector3f(scale),
                null,
                0.0F
        );
    }
}
