// Stand-in for Minecraft 1.20.1, the host: ClientLevel, only what the mod uses.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
