/*
 * Single Forge SimpleChannel for the mod, with message registration and per-direction send
 * helpers. Client and server must report exactly the same VERSION string, so a change to message
 * ids or formats needs a new value. register assigns ids in call order, making that order part of
 * the wire format on both sides. Client-to-server helpers forward to sendToServer, while
 * server-to-client helpers choose recipients: one player, a whole dimension, or players near a
 * point.
 */
package me.lanralio.missiles.network;

import java.util.Optional;

import me.lanralio.missiles.effects.AirburstProfile;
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
    private static final String VERSION = "6";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("missiles", "main"),
            () -> VERSION,
            version -> VERSION.equals(version),
            version -> VERSION.equals(version));

    private ModNetwork() {
    }

    public static void register() {
        // Ids are handed out by post-increment, from 0 for ExplosionVisualPacket up to 11 for
        // CameraImpulsePacket, which takes the final value without incrementing.
        int id = 0;
        CHANNEL.registerMessage(id++, ExplosionVisualPacket.class, ExplosionVisualPacket::encode,
                ExplosionVisualPacket::decode, ExplosionVisualPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MissileFlarePacket.class, MissileFlarePacket::encode,
                MissileFlarePacket::decode, MissileFlarePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MissileEnginePacket.class, MissileEnginePacket::encode,
                MissileEnginePacket::decode, MissileEnginePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SaveLauncherTargetPacket.class, SaveLauncherTargetPacket::encode,
                SaveLauncherTargetPacket::decode, SaveLauncherTargetPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BinocularFirePacket.class, BinocularFirePacket::encode,
                BinocularFirePacket::decode, BinocularFirePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VehicleDrivePacket.class, VehicleDrivePacket::encode,
                VehicleDrivePacket::decode, VehicleDrivePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VehicleCommandPacket.class, VehicleCommandPacket::encode,
                VehicleCommandPacket::decode, VehicleCommandPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Actions go to the server and snapshots come back, forming the request/reply pair used by
        // CommandMenu.
        CHANNEL.registerMessage(id++, CommandActionPacket.class,CommandActionPacket::encode,CommandActionPacket::decode,CommandActionPacket::handle,Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CommandSnapshotPacket.class,CommandSnapshotPacket::encode,CommandSnapshotPacket::decode,CommandSnapshotPacket::handle,Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, WeaponDebrisPacket.class,WeaponDebrisPacket::encode,WeaponDebrisPacket::decode,WeaponDebrisPacket::handle,Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++,AirburstVisualPacket.class,AirburstVisualPacket::encode,AirburstVisualPacket::decode,AirburstVisualPacket::handle,Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id,CameraImpulsePacket.class,CameraImpulsePacket::encode,CameraImpulsePacket::decode,CameraImpulsePacket::handle,Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
    /**
     * Targets exactly one player, as needed for per-menu snapshots.
     */
    public static void sendCommandSnapshot(ServerPlayer player,CommandSnapshotPacket packet){CHANNEL.send(PacketDistributor.PLAYER.with(()->player),packet);}
    public static void sendCommandAction(CommandActionPacket packet){CHANNEL.sendToServer(packet);}
    /**
     * Only players within 96 of the position, in the level's dimension, receive debris.
     */
    public static void sendDebris(ServerLevel level,Vec3 position,Vec3 velocity,int cap,float yaw,float pitch,BlockPos controller){CHANNEL.send(PacketDistributor.NEAR.with(()->new PacketDistributor.TargetPoint(position.f_82479_,position.f_82480_,position.f_82481_,96,level.m_46472_())),new WeaponDebrisPacket(position,velocity,cap,yaw,pitch,controller));}
    public static void sendVehicleDrive(VehicleDrivePacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendVehicleCommand(VehicleCommandPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendLauncherTarget(SaveLauncherTargetPacket packet) {
        CHANNEL.sendToServer(packet);
    }
    /**
     * Builds the BinocularFirePacket here, unlike the other client senders, which take a ready
     * packet.
     */
    public static void sendBinocularFire(BlockPos target){CHANNEL.sendToServer(new BinocularFirePacket(target));}

    /**
     * Goes to every player in the level's dimension regardless of distance.
     */
    public static void sendExplosionVisual(ServerLevel level, Vec3 position, long seed, float scale) {
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_),
                new ExplosionVisualPacket(position.f_82479_, position.f_82480_, position.f_82481_, seed, scale));
    }
    /**
     * The recipient radius is the same range the packet carries, and the seed is drawn once from
     * the level's f_46441_, so every receiver gets the same value.
     */
    public static void sendCameraImpulse(ServerLevel level,Vec3 position,float strength,int duration,double range){CHANNEL.send(PacketDistributor.NEAR.with(()->new PacketDistributor.TargetPoint(position.f_82479_,position.f_82480_,position.f_82481_,range,level.m_46472_())),new CameraImpulsePacket(position,strength,duration,range,level.f_46441_.m_188505_()));}
    /**
     * The radius comes from AirburstProfile.RANGE, while the seed is supplied by the caller.
     */
    public static void sendAirburstVisual(ServerLevel level,Vec3 position,long seed,float scale){CHANNEL.send(PacketDistributor.NEAR.with(()->new PacketDistributor.TargetPoint(position.f_82479_,position.f_82480_,position.f_82481_,AirburstProfile.RANGE,level.m_46472_())),new AirburstVisualPacket(position.f_82479_,position.f_82480_,position.f_82481_,seed,scale));}
    /**
     * Dimension-wide like the explosion visual, sending the missile's entity id, coordinates and
     * active flag.
     */
    public static void sendMissileFlare(ServerLevel level, GuidedMissileEntity missile, boolean active) {
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_),
                new MissileFlarePacket(missile.m_19879_(), missile.m_20185_(), missile.m_20186_(), missile.m_20189_(), active));
    }
    /**
     * Filters players by hand rather than through a NEAR target point. Each player whose m_20280_
     * value to the missile is at most 128*128 = 16384 gets a separate packet with the missile's
     * entity id.
     */
    public static void sendMissileEngine(ServerLevel level, GuidedMissileEntity missile) {
        double rangeSquared = 128 * 128;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20280_(missile) <= rangeSquared) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MissileEnginePacket(missile.m_19879_()));
            }
        }
    }
}
