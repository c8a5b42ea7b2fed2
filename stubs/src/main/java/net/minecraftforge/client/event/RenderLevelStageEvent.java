// Stand-in for Forge 47, the mod loader host: RenderLevelStageEvent, only what the mod uses.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;

public class RenderLevelStageEvent extends net.minecraftforge.eventbus.api.Event {
  private final Stage stage;
  private final PoseStack poseStack;
  private final Camera camera;
  private final float partialTick;

  public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera, float partialTick) {
    this.stage = stage;
    this.poseStack = poseStack;
    this.camera = camera;
    this.partialTick = partialTick;
  }

  public Stage getStage() { return stage; }
  public PoseStack getPoseStack() { return poseStack; }
  public Camera getCamera() { return camera; }
  public float getPartialTick() { return partialTick; }

  /** A point in drawing the world, in the order the host reaches them. */
  public static final class Stage {
    public static final Stage AFTER_ENTITIES = new Stage("after_entities");
    public static final Stage AFTER_PARTICLES = new Stage("after_particles");
    private final String name;

    private Stage(String name) { this.name = name; }

    @Override public String toString() { return name; }
  }
}
