package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.client.ClientWeaponDebris;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: tells clients where debris from a weapon appears and how it moves.
 */
public record WeaponDebrisPacket(Vec3 position, Vec3 velocity, int cap, float yaw, float pitch,
                                 BlockPos controller) {
    /**
     * Velocity is narrowed to float while position keeps double precision; decode must read the
     * same widths in the same order.
     */
    public static void encode(WeaponDebrisPacket p, FriendlyByteBuf b) {
        b.writeDouble(p.position.f_82479_);
        b.writeDouble(p.position.f_82480_);
        b.writeDouble(p.position.f_82481_);
        b.writeFloat((float) p.velocity.f_82479_);
        b.writeFloat((float) p.velocity.f_82480_);
        b.writeFloat((float) p.velocity.f_82481_);
        b.m_130130_(p.cap);
        b.writeFloat(p.yaw);
        b.writeFloat(p.pitch);
        b.m_130064_(p.controller);
    }

    public static WeaponDebrisPacket decode(FriendlyByteBuf b) {
        return new WeaponDebrisPacket(new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                new Vec3(b.readFloat(), b.readFloat(), b.readFloat()), b.m_130242_(), b.readFloat(),
                b.readFloat(), b.m_130135_());
    }

    /**
     * Handling runs only on the physical client, so a dedicated server never loads the client
     * debris class.
     */
    public static void handle(WeaponDebrisPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context c = supplier.get();
        // The nested supplier defers touching the client class until the distribution check
        // passes.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientWeaponDebris.cap(p)));
        c.setPacketHandled(true);
    }
}
