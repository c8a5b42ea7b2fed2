/*
 * Supplies render settings for the item from the same glTF model the truck entity uses. It picks a
 * scale by display context, applies a fixed tilt, adds an offset that centres the model, and
 * chooses a scene from the stack's Loaded flag.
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

public final class Sx2190ItemRenderer extends GltfItemRenderer {
    public Sx2190ItemRenderer() {
        super(GltfApi.model(ResourceLocation.fromNamespaceAndPath(
                "missiles",
                "models/gltf/sx2190/model.gltf"
        )));
    }

    @Override
    protected GltfRenderOptions renderOptions(ItemStack stack, ItemDisplayContext context) {
        // The GUI context draws slightly smaller, at 0.09 against 0.1 everywhere else.
        float scale = context == ItemDisplayContext.GUI ? 0.09F : 0.1F;
        Quaternionf rotation = new Quaternionf().rotateY(0.7F).rotateX(-0.15F);

        /* Shift the model so its rotated, scaled centre lands at the middle
           of the item cube. */
        Vector3f center = rotation.transform(new Vector3f(0F, 1.90F, 0F).mul(scale));

        // Defaults to loaded. Only a stack whose m_41782_ check passes, whose tag has a Loaded key
        // and whose Loaded value reads false shows the empty scene.
        boolean loaded = !stack.m_41782_() || !stack.m_41783_().m_128441_("Loaded")
                || stack.m_41783_().m_128471_("Loaded");
        // With scale 0.1 the rotated centre is about (-0.018, 0.188, -0.022), so the translation
        // comes to about (0.518, 0.312, 0.522).
        return new GltfRenderOptions(
                new Vector3f(0.5F).sub(center),
                rotation,
                new Vector3f(scale),
                null,
                0F
        ).withScene(loaded ? "loaded" : "empty");
    }
}
