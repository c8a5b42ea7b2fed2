// Stand-in for Forge 47, the mod loader host: NetworkHooks, only what the mod uses.
package net.minecraftforge.network;

public class NetworkHooks {
}
