/*
 * Sets up one Forge SimpleChannel for the mod and puts a static helper in front of every send.
 * register must run once on both sides, giving five message types ids 0 to 4 in call order. Three
 * travel from server to client (explosion, flare and engine effects) and two from client to server
 * (launcher target save and binocular fire). Server code calls the effect senders with a
 * ServerLevel, while client code calls sendLauncherTarget and sendBinocularFire.
 */
package me.lanralio.missiles.network;

import java.util.Optional;

import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    private static final String VERSION = "1";

    /**
     * The channel offers version "1", and both the client and server predicates accept only that
     * exact string, so a peer reporting any other version fails the check.
     */
    private static final SimpleChannel CHANNEL =
        NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("missiles", "main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals
        );

    private ModNetwork() {}

    public static void register() {
        // Ids come from registration order, so inserting or reordering a call shifts the id of
        // every later message; both sides must run the same sequence or a packet is decoded as the
        // wrong type.
        int id = 0;

        CHANNEL.registerMessage(
            id++,
            ExplosionVisualPacket.class,
            ExplosionVisualPacket::encode,
            ExplosionVisualPacket::decode,
            ExplosionVisualPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(
            id++,
            MissileFlarePacket.class,
            MissileFlarePacket::encode,
            MissileFlarePacket::decode,
            MissileFlarePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(
            id++,
            MissileEnginePacket.class,
            MissileEnginePacket::encode,
            MissileEnginePacket::decode,
            MissileEnginePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(
            id++,
            SaveLauncherTargetPacket.class,
            SaveLauncherTargetPacket::encode,
            SaveLauncherTargetPacket::decode,
            SaveLauncherTargetPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );

        CHANNEL.registerMessage(
            id,
            BinocularFirePacket.class,
            BinocularFirePacket::encode,
            BinocularFirePacket::decode,
            BinocularFirePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );
    }

    public static void sendLauncherTarget(SaveLauncherTargetPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendBinocularFire(BlockPos target) {
        CHANNEL.sendToServer(new BinocularFirePacket(target));
    }

    public static void sendExplosionVisual(
        ServerLevel level,
        Vec3 position,
        long seed,
        float scale
    ) {
        // Goes to every player in the level's dimension, regardless of distance from the
        // explosion.
        CHANNEL.send(
            PacketDistributor.DIMENSION.with(level::m_46472_),
            new ExplosionVisualPacket(
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                seed,
                scale
            )
        );
    }

    public static void sendMissileFlare(
        ServerLevel level,
        GuidedMissileEntity missile,
        boolean active
    ) {
        // Also sent to the whole dimension; the packet carries the value of m_19879_ and the
        // missile's three coordinates alongside the active flag.
        CHANNEL.send(
            PacketDistributor.DIMENSION.with(level::m_46472_),
            new MissileFlarePacket(
                missile.m_19879_(),
                missile.m_20185_(),
                missile.m_20186_(),
                missile.m_20189_(),
                active
            )
        );
    }

    public static void sendMissileEngine(
        ServerLevel level,
        GuidedMissileEntity missile
    ) {
        // Only players near the missile get engine packets. The squared distance is compared with
        // 128 squared (16384), so a player 100 blocks away (10000) receives one and a player 130
        // away (16900) does not, with no square root taken.
        double rangeSquared = 128.0d * 128.0d;

        for (ServerPlayer player : level.m_6907_())
            if (player.m_20280_(missile) <= rangeSquared)
                CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new MissileEnginePacket(missile.m_19879_())
                );
    }
}
