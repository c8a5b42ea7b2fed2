// Stand-in for Forge 47, the mod loader host: DeferredRegister, only what the mod uses.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
