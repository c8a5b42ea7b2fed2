// Stand-in for Forge 47, the mod loader host: ViewportEvent, only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;

public class ViewportEvent extends net.minecraftforge.eventbus.api.Event {
  private final Camera camera;
  private final double partialTick;

  public ViewportEvent(Camera camera, double partialTick) {
    this.camera = camera;
    this.partialTick = partialTick;
  }

  public Camera getCamera() { return camera; }
  public double getPartialTick() { return partialTick; }

  /** Lets listeners turn the camera (degrees) before the frame is drawn. */
  public static class ComputeCameraAngles extends ViewportEvent {
    private float yaw, pitch, roll;

    public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
      super(camera, partialTick);
      this.yaw = yaw;
      this.pitch = pitch;
      this.roll = roll;
    }

    public float getYaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public float getRoll() { return roll; }
    public void setRoll(float roll) { this.roll = roll; }
  }

  /** Lets listeners change the field of view (degrees). */
  public static class ComputeFov extends ViewportEvent {
    private double fov;

    public ComputeFov(Camera camera, double partialTick, double fov) {
      super(camera, partialTick);
      this.fov = fov;
    }

    public double getFOV() { return fov; }
    public void setFOV(double fov) { this.fov = fov; }
  }
}
