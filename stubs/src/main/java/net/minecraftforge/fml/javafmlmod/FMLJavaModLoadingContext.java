// Stand-in for Forge 47, the mod loader host: FMLJavaModLoadingContext, only what the mod uses.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
