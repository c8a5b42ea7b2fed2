// Stand-in for Forge 47, the mod loader host: DeferredRegister, only what the mod uses.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
  /** Host record: registry key -> (id -> registered value), in registration order. */
  public static final Map<ResourceKey<?>, Map<ResourceLocation, Object>> REGISTERED = new LinkedHashMap<>();
  /** Host: every registry some DeferredRegister was created for, in creation order. */
  public static final Set<ResourceKey<?>> KEYS = new LinkedHashSet<>();
  private static final Map<Object, ResourceLocation> IDS = new IdentityHashMap<>();

  private record Entry(RegistryObject<?> object, Supplier<?> supplier) {}

  private final ResourceKey<?> registryKey;
  private final String modid;
  private final Map<ResourceLocation, Entry> entries = new LinkedHashMap<>();
  private boolean onBus;
  private boolean fired;

  private DeferredRegister(ResourceKey<?> registryKey, String modid) {
    this.registryKey = registryKey;
    this.modid = modid;
    KEYS.add(registryKey);
  }

  public static <B> DeferredRegister<B> create(ResourceKey<?> registryKey, String modid) {
    return new DeferredRegister<>(registryKey, modid);
  }

  /** The supplier runs in the register step, not now. */
  public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
    if (fired) throw new IllegalStateException("Cannot register " + name + " after the register step");
    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modid, name);
    RegistryObject<I> object = new RegistryObject<>(id);
    if (entries.putIfAbsent(id, new Entry(object, supplier)) != null)
      throw new IllegalArgumentException("Duplicate registration " + id);
    return object;
  }

  public void register(IEventBus bus) {
    if (onBus) throw new IllegalStateException("DeferredRegister for " + registryKey + " is already on a bus");
    onBus = true;
    bus.addListener(RegisterEvent.class, this::onRegister);
  }

  private void onRegister(RegisterEvent event) {
    if (!event.getRegistryKey().equals(registryKey)) return;
    fired = true;
    // Values land only in this static map, where Forge puts them into the game registry.
    Map<ResourceLocation, Object> registry = REGISTERED.computeIfAbsent(registryKey, k -> new LinkedHashMap<>());
    for (Map.Entry<ResourceLocation, Entry> e : entries.entrySet()) {
      Object value = e.getValue().supplier().get();
      if (value == null) throw new IllegalStateException("Supplier of " + e.getKey() + " returned null");
      if (registry.putIfAbsent(e.getKey(), value) != null)
        throw new IllegalStateException("Duplicate registration " + e.getKey() + " in " + registryKey);
      IDS.put(value, e.getKey());
      e.getValue().object().bind(value);
    }
  }

  /** Host: the id a value was registered under, or null. */
  public static ResourceLocation idOf(Object value) { return IDS.get(value); }

  /** Host: the value registered under id in the given registry, or null. */
  public static Object byId(ResourceKey<?> registryKey, ResourceLocation id) {
    Map<ResourceLocation, Object> registry = REGISTERED.get(registryKey);
    return registry == null ? null : registry.get(id);
  }
}
