// Stand-in for Forge 47, the mod loader host: SimpleChannel, only what the mod uses.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
