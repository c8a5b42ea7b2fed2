// Stand-in for Minecraft 1.20.1, the host: DimensionDataStorage, only what the mod uses.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's SavedData by name; save() keeps the dirty ones as tags that later loads read. */
public class DimensionDataStorage {
  private final Map<String, SavedData> cache = new LinkedHashMap<>();
  /** The saved tags by name (the stand-in for the data files). */
  public final Map<String, CompoundTag> files = new LinkedHashMap<>();

  /** computeIfAbsent: the loaded data, else loaded from its saved tag, else made new. */
  @SuppressWarnings("unchecked")
  public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
    SavedData data = cache.get(name);
    if (data == null) {
      CompoundTag saved = files.get(name);
      data = saved != null ? load.apply(saved) : factory.get();
      cache.put(name, data);
    }
    return (T) data;
  }



  /** save: writes every dirty data to its tag. */
  public void m_78151_() {
    cache.forEach((name, data) -> {
      if (data.m_77764_()) {
        files.put(name, data.m_7176_(new CompoundTag()));
        data.m_77760_(false);
      }
    });
  }

  /** Forgets the loaded objects, as a restart would; the saved tags stay. */
  public void unload() { cache.clear(); }
}
