// Stand-in for the glTF model renderer that the mod draws its models with: GltfItemRenderer, only what the mod uses.
package me.lanralio.gltfapi.api.client.render;

public class GltfItemRenderer extends net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer {
}
