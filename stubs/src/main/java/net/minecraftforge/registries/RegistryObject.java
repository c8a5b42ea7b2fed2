// Stand-in for Forge 47, the mod loader host: RegistryObject, only what the mod uses.
package net.minecraftforge.registries;

public class RegistryObject<T> {
}
