/*
 * Sends one block position from client to server. The handler queues work on the server thread and
 * passes the position, with the sending player, to BinocularItem.fireAtTarget.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.item.BinocularItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the block a zoomed binocular is looking at; the server makes every check.
 */
public record BinocularFirePacket(BlockPos target) {
    public static void encode(BinocularFirePacket packet, FriendlyByteBuf buffer) {
        // This write and the read in decode must stay a matching pair, or the position arrives
        // corrupted.
        buffer.m_130064_(packet.target);
    }

    public static BinocularFirePacket decode(FriendlyByteBuf buffer) {
        return new BinocularFirePacket(buffer.m_130135_());
    }

    public static void handle(BinocularFirePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A null sender means no server player sent the packet, so nothing is fired.
            if (sender != null) BinocularItem.fireAtTarget(sender, packet.target);
        });
        context.setPacketHandled(true);
    }
}
