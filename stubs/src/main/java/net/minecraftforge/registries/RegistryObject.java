// Stand-in for Forge 47, the mod loader host: RegistryObject, only what the mod uses.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
  private final ResourceLocation id;
  private T value;

  RegistryObject(ResourceLocation id) { this.id = id; }

  /** Bound when the host fires the register step; before that there is nothing to get. */
  @Override
  public T get() {
    if (value == null) throw new IllegalStateException("Registry Object not present: " + id);
    return value;
  }

  public ResourceLocation getId() { return id; }

  public boolean isPresent() { return value != null; }

  @SuppressWarnings("unchecked")
  void bind(Object value) { this.value = (T) value; }
}
