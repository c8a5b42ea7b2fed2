/*
 * Item renderer for the turret model. It scales the model down, tilts it only in the GUI context,
 * and shifts it so a fixed model center lands at the middle of the item's unit space.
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

public final class CramItemRenderer extends GltfItemRenderer {
    public CramItemRenderer() {
        super(GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/centurion_cram/model.gltf")));
    }

    @Override
    protected GltfRenderOptions renderOptions(ItemStack stack, ItemDisplayContext context) {
        float scale = context == ItemDisplayContext.GUI ? 0.22F : 0.25F;
        Quaternionf rotation = new Quaternionf();
        if (context == ItemDisplayContext.GUI) {
            rotation.rotateY(0.55F).rotateX(-0.16F);
        }

        Vector3f asymmetricModelCenter = new Vector3f(-0.25F, 1.875F, 0.35F);
        // Both mul and transform change asymmetricModelCenter in place. Outside the GUI the scaled
        // center is (-0.0625, 0.46875, 0.0875), so the translation becomes (0.5625, 0.03125,
        // 0.4125).
        Vector3f transformedCenter = rotation.transform(asymmetricModelCenter.mul(scale));
        return new GltfRenderOptions(
                new Vector3f(0.5F).sub(transformedCenter),
                rotation,
                new Vector3f(scale),
                null,
                0.0F
        );
    }
}
