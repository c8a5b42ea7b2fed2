// Stand-in for Minecraft 1.20.1, the host: Packet, only what the mod uses.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
