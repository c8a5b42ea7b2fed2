// Stand-in for Forge 47, the mod loader host: FMLCommonSetupEvent, only what the mod uses.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
