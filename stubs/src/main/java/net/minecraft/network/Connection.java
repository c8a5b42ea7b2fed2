// Stand-in for Minecraft 1.20.1, the host: Connection, only as the parameter type the mod names (no real networking).
package net.minecraft.network;

public class Connection {
}
