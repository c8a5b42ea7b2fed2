// Stand-in for Forge 47, the mod loader host: FMLJavaModLoadingContext, only what the mod uses.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
  /**
   * One context for every mod, unlike Forge's one per mod.
   */
  private static final FMLJavaModLoadingContext CONTEXT = new FMLJavaModLoadingContext();
  private final IEventBus modEventBus = new EventBus();

  /** One mod is loaded, so there is one context. */
  public static FMLJavaModLoadingContext get() { return CONTEXT; }

  public IEventBus getModEventBus() { return modEventBus; }
}
