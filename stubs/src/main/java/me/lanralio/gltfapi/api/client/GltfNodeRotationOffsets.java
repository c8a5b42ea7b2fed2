// Stand-in for the glTF model renderer that the mod draws its models with: GltfNodeRotationOffsets, only what the mod uses.
package me.lanralio.gltfapi.api.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Quaternionf;

/** Extra rotations applied to named nodes of a model; unknown names are ignored when drawn. */
public final class GltfNodeRotationOffsets {
  private final Map<String, Quaternionf> rotations = new LinkedHashMap<>();

  public GltfNodeRotationOffsets set(String node, Quaternionf rotation) {
    rotations.put(node, new Quaternionf(rotation));
    return this;
  }

  /** A copy of the rotations by node name. */
  public Map<String, Quaternionf> snapshot() {
    Map<String, Quaternionf> copy = new LinkedHashMap<>();
    rotations.forEach((node, rotation) -> copy.put(node, new Quaternionf(rotation)));
    return copy;
  }
}
