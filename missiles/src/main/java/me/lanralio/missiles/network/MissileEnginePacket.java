/*
 * Carries a single missile entity id from server to client. On a physical client the handler
 * passes it to ClientPacketHandlers.handleMissileEngine on the main thread.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.client.ClientPacketHandlers;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a missile within hearing range whose engine loop should be playing.
 */
public record MissileEnginePacket(int missileId) {
    public static void encode(MissileEnginePacket packet, FriendlyByteBuf buffer) {
        // m_130130_ here and m_130242_ in decode must stay paired, since the id is the whole body.
        buffer.m_130130_(packet.missileId);
    }

    public static MissileEnginePacket decode(FriendlyByteBuf buffer) {
        return new MissileEnginePacket(buffer.m_130242_());
    }

    public static void handle(MissileEnginePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Queued with enqueueWork so the client handler runs on the main thread, not the network
        // thread. The double supplier keeps client classes off a server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleMissileEngine(packet)));
        context.setPacketHandled(true);
    }
}
