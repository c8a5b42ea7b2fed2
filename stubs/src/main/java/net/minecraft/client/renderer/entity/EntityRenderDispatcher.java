// Stand-in for Minecraft 1.20.1, the host: EntityRenderDispatcher, only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
  public final Camera camera;

  public EntityRenderDispatcher(Camera camera) { this.camera = camera; }

  public Quaternionf m_253208_() { return camera.m_253121_(); }

  public double m_114471_(Entity entity) { return entity.m_20182_().m_82557_(camera.m_90583_()); }
}
