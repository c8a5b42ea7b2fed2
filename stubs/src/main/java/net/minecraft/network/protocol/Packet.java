// Stand-in for Minecraft 1.20.1, the host: Packet, only as the type the mod names.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
