// Stand-in for Minecraft 1.20.1, the host: FriendlyByteBuf, only what the mod uses.
package net.minecraft.network;

public class FriendlyByteBuf {
}
