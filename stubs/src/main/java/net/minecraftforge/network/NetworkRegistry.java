// Stand-in for Forge 47, the mod loader host: NetworkRegistry, only what the mod uses.
package net.minecraftforge.network;

public class NetworkRegistry {
}
