// Stand-in for the glTF model renderer that the mod draws its models with: GltfRenderOptions, only what the mod uses.
package me.lanralio.gltfapi.api.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** How to place a model (translate, rotate, scale), which scene to draw and node rotations. */
public final class GltfRenderOptions {
  public static final GltfRenderOptions DEFAULT =
      new GltfRenderOptions(new Vector3f(), new Quaternionf(), new Vector3f(1.0F), null, 0.0F);

  public final Vector3f translation;
  public final Quaternionf rotation;
  public final Vector3f scale;
  public final String animation;
  public final float animationTime;
  /** Null draws the model's default scene. */
  public final String scene;
  public final GltfNodeRotationOffsets nodeRotationOffsets;

  public GltfRenderOptions(Vector3f translation, Quaternionf rotation, Vector3f scale, String animation, float animationTime) {
    this(translation, rotation, scale, animation, animationTime, null, null);
  }

  private GltfRenderOptions(Vector3f translation, Quaternionf rotation, Vector3f scale, String animation,
      float animationTime, String scene, GltfNodeRotationOffsets nodeRotationOffsets) {
    this.translation = new Vector3f(translation);
    this.rotation = new Quaternionf(rotation);
    this.scale = new Vector3f(scale);
    this.animation = animation;
    this.animationTime = animationTime;
    this.scene = scene;
    this.nodeRotationOffsets = nodeRotationOffsets;
  }

  public GltfRenderOptions withScene(String scene) {
    return new GltfRenderOptions(translation, rotation, scale, animation, animationTime, scene, nodeRotationOffsets);
  }

  public GltfRenderOptions withNodeRotationOffsets(GltfNodeRotationOffsets offsets) {
    return new GltfRenderOptions(translation, rotation, scale, animation, animationTime, scene, offsets);
  }
}
