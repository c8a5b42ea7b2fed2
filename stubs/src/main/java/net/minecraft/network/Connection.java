// Stand-in for Minecraft 1.20.1, the host: Connection, only what the mod uses.
package net.minecraft.network;

public class Connection {
}
