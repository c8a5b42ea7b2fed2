/*
 * Relays a client's drive input (forward, steering and brake) to a vehicle on the server. The
 * queued handler resolves the id in the sender's level and tries an Sx2190Entity first, then a
 * RenaultRadarEntity. setControls is called only when that entity's m_6688_ returns the sender.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.entity.RenaultRadarEntity;
import me.lanralio.missiles.entity.Sx2190Entity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record VehicleDrivePacket(int entityId, float forward, float steering, boolean brake) {
    public static void encode(VehicleDrivePacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.entityId);
        buffer.writeFloat(packet.forward);
        buffer.writeFloat(packet.steering);
        buffer.writeBoolean(packet.brake);
    }

    public static VehicleDrivePacket decode(FriendlyByteBuf buffer) {
        return new VehicleDrivePacket(buffer.readInt(), buffer.readFloat(), buffer.readFloat(), buffer.readBoolean());
    }

    public static void handle(VehicleDrivePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // The return stops a matched truck from also reaching the radar lookup below.
                if (player.m_9236_().m_6815_(packet.entityId) instanceof Sx2190Entity truck && truck.m_6688_() == player) {
                    truck.setControls(packet.forward, packet.steering, packet.brake);
                    return;
                }
            }

            // The null check is repeated because the truck branch above falls through to here when
            // the sender is null.
            if (player == null) return;
            if (player.m_9236_().m_6815_(packet.entityId) instanceof RenaultRadarEntity radar && radar.m_6688_() == player) {
                radar.setControls(packet.forward, packet.steering, packet.brake);
            }
        });
        context.setPacketHandled(true);
    }
}
