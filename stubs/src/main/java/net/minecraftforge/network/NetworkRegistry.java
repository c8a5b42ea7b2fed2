// Stand-in for Forge 47, the mod loader host: NetworkRegistry, only what the mod uses.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
  /** Both sides are this process, so the version check always agrees with itself. */
  public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
      Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
    String v = version.get();
    if (!clientAccepts.test(v) || !serverAccepts.test(v))
      throw new IllegalStateException("Channel " + name + " refuses its own version " + v);
    return new SimpleChannel(name);
  }
}
