// Stand-in for Minecraft 1.20.1, the host: StateDefinition, only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/** Every combination of an owner's property values, one shared state object per combination. */
public class StateDefinition<O, S> {
  public interface Factory<O, S> {
    S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
  }

  private final O owner;
  private final List<Property<?>> properties;
  private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

  protected StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
    this.owner = owner;
    this.properties = List.copyOf(properties);
    List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
    combos.add(new LinkedHashMap<>());
    for (Property<?> property : this.properties) {
      List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
      for (Map<Property<?>, Comparable<?>> combo : combos) {
        for (Comparable<?> value : property.m_6908_()) {
          Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
          extended.put(property, value);
          next.add(extended);
        }
      }
      combos = next;
    }
    for (Map<Property<?>, Comparable<?>> combo : combos) {
      Map<Property<?>, Comparable<?>> values = java.util.Collections.unmodifiableMap(combo);
      states.put(values, factory.create(owner, values, this));
    }
  }

  /** any: the state with every property at its first value. */
  public S m_61090_() { return states.values().iterator().next(); }




  /** The shared state holding exactly these values. */
  S lookup(Map<Property<?>, Comparable<?>> values) {
    S state = states.get(values);
    if (state == null) throw new IllegalArgumentException("No state of " + owner + " with " + values);
    return state;
  }

  public static class Builder<O, S> {
    private final O owner;
    private final List<Property<?>> properties = new ArrayList<>();

    public Builder(O owner) { this.owner = owner; }

    /** add */
    public Builder<O, S> m_61104_(Property<?>... added) {
      for (Property<?> property : added) {
        // A duplicate is caught here only when it is the same property object, and nothing else is
        // checked, where Minecraft matches properties by name and also refuses badly formed names
        // and a property with fewer than two values.
        if (properties.contains(property)) throw new IllegalArgumentException("Duplicate property " + property);
        properties.add(property);
      }
      return this;
    }

    /** create */
    public StateDefinition<O, S> m_61101_(Factory<O, S> factory) {
      return new StateDefinition<>(owner, properties, factory);
    }
  }
}
