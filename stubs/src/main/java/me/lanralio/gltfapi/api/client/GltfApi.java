// Stand-in for the glTF model renderer that the mod draws its models with: GltfApi, only what the mod uses.
package me.lanralio.gltfapi.api.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Model handles and draws. No geometry is drawn: each draw is recorded in {@link #DRAWS}. */
public final class GltfApi {
  /** One recorded draw: the model, its scene (null: default), node rotations, and the final model matrix. */
  public record Draw(ResourceLocation model, String scene, Map<String, Quaternionf> nodeRotations,
      Matrix4f transform, int packedLight) {
    @Override
    public String toString() {
      return model + (scene == null ? "" : " scene " + scene) + (nodeRotations.isEmpty() ? "" : " nodes " + nodeRotations.keySet());
    }
  }

  public static final List<Draw> DRAWS = new ArrayList<>();

  private GltfApi() {}

  /** Lazy: only names the model; the file is checked when the model is first drawn. */
  public static GltfModelHandle model(ResourceLocation location) {
    return new GltfModelHandle(location);
  }

  public static void renderBuffered(GltfModelHandle model, GltfRenderContext context) {
    if (model == null) throw new IllegalArgumentException("No model to draw");
    model.requireFile();
    GltfRenderOptions options = context.options();
    Matrix4f transform = new Matrix4f(context.poseStack().m_85850_().m_252922_())
        .translate(options.translation).rotate(options.rotation).scale(options.scale);
    DRAWS.add(new Draw(model.location(), options.scene,
        options.nodeRotationOffsets == null ? Map.of() : options.nodeRotationOffsets.snapshot(),
        transform, context.packedLight()));
  }
}
