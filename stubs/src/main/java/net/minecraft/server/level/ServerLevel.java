// Stand-in for Minecraft 1.20.1, the host: ServerLevel, only what the mod uses.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {
}
