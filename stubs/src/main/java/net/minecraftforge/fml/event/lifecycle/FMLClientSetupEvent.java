// Stand-in for Forge 47, the mod loader host: FMLClientSetupEvent, only what the mod uses.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
