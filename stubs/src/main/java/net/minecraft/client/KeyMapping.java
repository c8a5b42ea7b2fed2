// Stand-in for Minecraft 1.20.1, the host: KeyMapping, only what the mod uses.
package net.minecraft.client;

public class KeyMapping {
}
