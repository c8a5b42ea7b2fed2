// Stand-in for Minecraft 1.20.1, the host: LocalPlayer, only what the mod uses.
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
}
