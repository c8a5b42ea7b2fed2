/*
 * Draws the mim104_patriot glTF model as an item. In GUI use it has scale 0.12 and is tilted 40°
 * about Y and then -16° about X; every other display context uses scale 0.15 with no rotation. The
 * translation is (0.5, 0.5, 0.5) minus the point at height 2.3869 after scaling and rotation.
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

public final class Mim104LauncherItemRenderer extends GltfItemRenderer {

    private static final GltfModelHandle MODEL =
            GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/mim104_patriot/model.gltf"));

    public Mim104LauncherItemRenderer() {
        super(MODEL);
    }

    @Override
    protected GltfRenderOptions renderOptions(ItemStack stack, ItemDisplayContext context) {
        // The scale and the tilt are chosen by the same GUI test, so only GUI rendering is both
        // smaller and turned.
        float scale = context == ItemDisplayContext.GUI ? 0.12F : 0.15F;
        Quaternionf rotation = new Quaternionf();
        if (context == ItemDisplayContext.GUI) {
            rotation.rotateY((float) Math.toRadians(40)).rotateX((float) Math.toRadians(-16));
        }
        // For example, outside the GUI this point is (0, 0.358, 0), which gives a translation of
        // (0.5, 0.142, 0.5).
        Vector3f center = rotation.transform(new Vector3f(0.0F, 2.3869F, 0.0F).mul(scale));
        return new GltfRenderOptions(new Vector3f(0.5F).sub(center), rotation, new Vector3f(scale), null, 0.0F);
    }
}
