// Stand-in for the glTF model renderer that the mod draws its models with: GltfModelHandle, only what the mod uses.
package me.lanralio.gltfapi.api.client;

import net.minecraft.resources.ResourceLocation;

/** A model named by its file under assets/; the file is looked up only when first drawn. */
public final class GltfModelHandle {
  private final ResourceLocation location;
  private boolean found;

  GltfModelHandle(ResourceLocation location) { this.location = location; }

  public ResourceLocation location() { return location; }

  void requireFile() {
    if (found) return;
    String[] parts = location.toString().split(":", 2);
    String path = "assets/" + parts[0] + "/" + parts[1];
    if (GltfModelHandle.class.getClassLoader().getResource(path) == null) {
      throw new IllegalStateException("glTF model not found on the classpath: " + path);
    }
    found = true;
  }

  @Override public String toString() { return location.toString(); }
}
