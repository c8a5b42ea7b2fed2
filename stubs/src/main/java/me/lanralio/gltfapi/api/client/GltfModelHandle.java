// Stand-in for the glTF model renderer that the mod draws its models with: GltfModelHandle, only what the mod uses.
package me.lanralio.gltfapi.api.client;

public class GltfModelHandle {
}
