// Stand-in for Minecraft 1.20.1, the host: EntityRenderers, only what the mod uses.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer providers registered per entity type, kept so a run can count and create them. */
public class EntityRenderers {
  public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

  public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
    PROVIDERS.put(type, provider);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Entity> EntityRenderer<T> create(EntityType<? extends T> type) {
    EntityRendererProvider<T> provider = (EntityRendererProvider<T>) PROVIDERS.get(type);
    // A new renderer is built on every call; Minecraft builds one per type on each resource
    // reload.
    return provider == null ? null : provider.m_174009_(new EntityRendererProvider.Context());
  }
}
