/*
 * Sends a missile's entity id, position and an active flag from server to client. On a physical
 * client the handler forwards the packet, on the main thread, to
 * ClientPacketHandlers.handleMissileFlare.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.client.ClientPacketHandlers;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a missile's position for the distant flare, and whether its motor still burns.
 */
public record MissileFlarePacket(int missileId, double x, double y, double z, boolean active) {
    /**
     * Order is id, x, y, z, active, and decode reads the same order. A new field must be appended
     * to both.
     */
    public static void encode(MissileFlarePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.missileId);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        // In the flare test, a false flag sent right after a true one leaves no flare drawn on the
        // next tick.
        buffer.writeBoolean(packet.active);
    }

    public static MissileFlarePacket decode(FriendlyByteBuf buffer) {
        return new MissileFlarePacket(buffer.m_130242_(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readBoolean());
    }

    public static void handle(MissileFlarePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The handler runs on the main thread and only on Dist.CLIENT. A server copy of the packet
        // does nothing.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleMissileFlare(packet)));
        context.setPacketHandled(true);
    }
}
