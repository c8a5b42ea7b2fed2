// Stand-in for Minecraft 1.20.1, the host: Camera, only what the mod uses.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the viewer is and which way it looks; the host moves it to the player's eyes. */
public class Camera {
  private Vec3 position = Vec3.f_82478_;
  private final Quaternionf rotation = new Quaternionf();

  public void set(Vec3 position, float yaw, float pitch) {
    this.position = position;
    // The rotation that turns a quad facing +Z back toward the viewer.
    rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180F), -pitch * ((float) Math.PI / 180F), 0.0F);
  }

  public Vec3 m_90583_() { return position; }
  public Quaternionf m_253121_() { return rotation; }
}
