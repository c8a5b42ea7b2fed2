// Stand-in for Minecraft 1.20.1, the host: SynchedEntityData as a plain map of accessors to values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
  private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
  private final Entity entity;
  private final Map<Integer, Object> values = new LinkedHashMap<>();
  private final Map<Integer, EntityDataAccessor<?>> keys = new HashMap<>();
  private boolean dirty;

  public SynchedEntityData(Entity entity) { this.entity = entity; }

  /** defineId: ids count on from the highest id of the superclasses, one per call. */
  public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> type, EntityDataSerializer<T> serializer) {
    int id = -1;
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      Integer last = LAST_ID.get(c);
      if (last != null) { id = last; break; }
    }
    id++;
    if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
    LAST_ID.put(type, id);
    return serializer.m_135021_(id);
  }

  public <T> void m_135372_(EntityDataAccessor<T> key, T value) { // define
    if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
    values.put(key.m_135015_(), value);
    keys.put(key.m_135015_(), key);
  }
  public boolean has(EntityDataAccessor<?> key) { return values.containsKey(key.m_135015_()); }

  @SuppressWarnings("unchecked")
  public <T> T m_135370_(EntityDataAccessor<T> key) { // get
    if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Could not find data value for id " + key.m_135015_() + " in " + entity);
    return (T) values.get(key.m_135015_());
  }
  public <T> void m_135381_(EntityDataAccessor<T> key, T value) { m_276349_(key, value, false); } // set
  public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) { // set
    if (force || !Objects.equals(m_135370_(key), value)) {
      values.put(key.m_135015_(), value);
      dirty = true;
      if (entity != null) entity.m_7350_(key);
    }
  }
  /** Host: a client copy takes the values of the server's entity that differ, each set here (so m_7350_ runs). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void assignFrom(SynchedEntityData server) {
    // Equal values are skipped, so m_7350_ runs only for changes; Minecraft's client applies every
    // received value and calls the hook for each.
    server.values.forEach((id, value) -> { if (keys.containsKey(id)) m_135381_((EntityDataAccessor) keys.get(id), value); });
  }
}
