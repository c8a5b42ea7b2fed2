// Stand-in for Minecraft 1.20.1, the host: ServerPlayer, only what the mod uses.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
