// Stand-in for Minecraft 1.20.1, the host: Component, only what the mod uses.
package net.minecraft.network.chat;

public interface Component {
}
