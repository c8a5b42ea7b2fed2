// Stand-in for Minecraft 1.20.1, the host: ClientboundBlockEntityDataPacket, only what the mod uses.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
