// Stand-in for Minecraft 1.20.1, the host: FeatureFlags, only what the mod uses.
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlags {
  /** VANILLA_SET */
  public static final FeatureFlagSet f_244332_ = new FeatureFlagSet(Set.of("minecraft:vanilla"));
}
