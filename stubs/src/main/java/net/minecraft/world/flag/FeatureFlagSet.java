// Stand-in for Minecraft 1.20.1, the host: FeatureFlagSet, only what the mod uses.
package net.minecraft.world.flag;

import java.util.Set;

/** A set of enabled game features, by name. */
public final class FeatureFlagSet {
  private final Set<String> names;

  FeatureFlagSet(Set<String> names) { this.names = Set.copyOf(names); }

  public boolean contains(String name) { return names.contains(name); }

  @Override public String toString() { return "FeatureFlagSet" + names; }
}
