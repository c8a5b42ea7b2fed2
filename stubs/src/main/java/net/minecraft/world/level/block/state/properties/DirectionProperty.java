// Stand-in for Minecraft 1.20.1, the host: DirectionProperty, only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
  private final List<Direction> values;

  protected DirectionProperty(String name, Collection<Direction> values) {
    super(name, Direction.class);
    // A repeated direction stays in this list, where Minecraft keeps the values as a set.
    this.values = List.copyOf(values);
  }


  /** create(name, values) */
  public static DirectionProperty m_156003_(String name, Direction... values) {
    return new DirectionProperty(name, Arrays.asList(values));
  }

  @Override public Collection<Direction> m_6908_() { return values; }
}
