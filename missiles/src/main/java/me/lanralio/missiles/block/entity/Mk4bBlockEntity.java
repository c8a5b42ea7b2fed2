/*
 * Runs a multi-tube interceptor launcher on the server. Each tick it prunes finished engagements,
 * picks and reserves a hostile guided missile through the defense network coordinator, turns
 * toward a lead point, pops a tube cap and, two ticks later, spawns an interceptor. Fields that
 * change state are pushed to tracking clients through sync(). The client then interpolates yaw and
 * pitch between packets for rendering. Collision shapes are rebuilt from the rounded turret
 * angles.
 */
package me.lanralio.missiles.block.entity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.CramGeometry;
import me.lanralio.missiles.block.Mk4bBlock;
import me.lanralio.missiles.block.Mk4bGeometry;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.defense.DefenseCoverage;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.ModNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

public final class Mk4bBlockEntity extends BlockEntity {
    public static final double RANGE=480,INTERCEPTOR_SPEED=3.6;
    public static final int INTERVAL=48,CAP_DELAY=2;
    /**
     * Stays within 0 to 13. The newest loaded tube is always index ammunition-1.
     */
    private int ammunition=13;
    private UUID networkId;
    private UUID target;
    private float yaw,pitch,previousYaw,previousPitch;
    /**
     * lastLaunch starts at -INTERVAL so the very first launch is not held back by the interval
     * check.
     */
    private long synced,lastLaunch=-INTERVAL,capPoppedAt;
    /**
     * Index of the tube whose cap is open, or -1. It only counts while it equals ammunition-1.
     */
    private int capSlot=-1;
    /**
     * Maps each engaged threat's UUID to the UUID of the interceptor sent at it. A threat listed
     * here is skipped when picking a new target.
     */
    private final Map<UUID,UUID> engagements=new HashMap<>();
    private Map<BlockPos,VoxelShape> shapes=Map.of();
    private int shapeYaw=Integer.MIN_VALUE,shapePitch=Integer.MIN_VALUE;
    public Mk4bBlockEntity(BlockPos pos,BlockState state){super(MissilesMod.MK4B_BLOCK_ENTITY.get(),pos,state);yaw=-state.m_61143_(Mk4bBlock.FACING).m_122435_();}
    public UUID networkId(){return networkId;}
    /**
     * Reservations held under the old network are released before the id is swapped, so the
     * coordinator is not left holding claims for a network this launcher no longer reports to.
     */
    public void setNetworkId(UUID value){if(f_58857_ instanceof ServerLevel server&&networkId!=null){for(UUID id:engagements.keySet())DefenseNetworkCoordinator.release(server,networkId,id,f_58858_);if(target!=null)DefenseNetworkCoordinator.release(server,networkId,target,f_58858_);}networkId=value;target=null;engagements.clear();SystemControl.report(this);sync();}
    public int ammunition(){return ammunition;}
    /**
     * Reloading changes the newest tube index, so any open cap is reset.
     */
    public boolean reload(){if(ammunition==13)return false;ammunition++;capSlot=-1;sync();return true;}
    /**
     * Example: with 13 rounds and capSlot 12, twelve caps are drawn, because the open tube's cap
     * is already gone.
     */
    public int visibleCapCount(){return ammunition-((capSlot==ammunition-1&&capSlot>=0)?1:0);}
    public boolean capReady(long now){return capSlot>=0&&capSlot==ammunition-1&&now-capPoppedAt>=CAP_DELAY;}
    public static void serverTick(Level level,BlockPos pos,BlockState state,Mk4bBlockEntity launcher){if(level instanceof ServerLevel server)launcher.tick(server);}
    /**
     * Excludes dead missiles, missiles without a target, interceptors, the SAM_VL_MICA variant,
     * missiles on this launcher's own network, and anything outside RANGE of the block centre.
     */
    private boolean hostile(GuidedMissileEntity missile){if(!missile.m_6084_()||!missile.hasTarget()||missile.isDefenseInterceptor()||missile.missileVariant()==MissileVariant.SAM_VL_MICA||networkId!=null&&networkId.equals(missile.defenseNetworkId())||!DefenseCoverage.contains(Vec3.m_82512_(f_58858_),missile.m_20182_(),RANGE))return false;return true;}
    private void tick(ServerLevel server){
        SystemControl.tick(this);
        long now=server.m_46467_();
        // Every 5 ticks, each engagement is kept only while the threat can still be engaged and
        // its interceptor still tracks it. A kept engagement refreshes its network claim; a
        // dropped one releases it.
        if(now%5==0)engagements.entrySet().removeIf(entry->{boolean alive=server.m_8791_(entry.getKey())instanceof GuidedMissileEntity missile&&canEngage(missile)&&server.m_8791_(entry.getValue())instanceof GuidedMissileEntity interceptor&&interceptor.isTrackingIntercept(missile);if(alive)DefenseNetworkCoordinator.refresh(server,networkId,entry.getKey(),f_58858_,entry.getValue(),now);else DefenseNetworkCoordinator.release(server,networkId,entry.getKey(),f_58858_);return !alive;});
        // Disabled, empty, or failing the level check at the base or at any footprint offset with
        // y 0: the current target is released and nothing else runs this tick.
        if(!SystemControl.enabled(this)||ammunition==0||server.m_276867_(f_58858_)||Mk4bGeometry.offsets().stream().anyMatch(offset->offset.m_123342_()==0&&server.m_276867_(f_58858_.m_121955_(offset)))){if(target!=null)DefenseNetworkCoordinator.release(server,networkId,target,f_58858_);target=null;return;}
        if(target!=null||!engagements.isEmpty())DefenseNetworkCoordinator.signalThreatGroup(server,networkId,f_58858_,now);
        GuidedMissileEntity active=target==null?null:(server.m_8791_(target) instanceof GuidedMissileEntity missile&&hostile(missile)?missile:null);
        // Searches are staggered by block position, so launchers do not all scan on the same tick.
        // Candidates are ordered by squared distance to their own target position, so the threat
        // nearest its aim point is tried first. Without a network, the first candidate is taken
        // with no reservation.
        if(active==null&&(now+f_58858_.m_121878_())%5==0){if(target!=null)DefenseNetworkCoordinator.release(server,networkId,target,f_58858_);target=null;for(GuidedMissileEntity candidate:server.m_6443_(GuidedMissileEntity.class,DefenseCoverage.search(Vec3.m_82512_(f_58858_),RANGE),this::hostile).stream().filter(missile->!engagements.containsKey(missile.m_20148_())).sorted(Comparator.comparingDouble(missile->missile.m_20182_().m_82557_(missile.targetPosition()))).toList()){if(networkId==null||DefenseNetworkCoordinator.tryReserve(server,networkId,candidate.m_20148_(),f_58858_,now)){active=candidate;target=candidate.m_20148_();if(DefenseNetworkCoordinator.signalThreatGroup(server,networkId,f_58858_,now))server.m_5594_(null,f_58858_,MissilesMod.MISSILE_DETECT_SOUND.get(),SoundSource.BLOCKS,5,1);break;}}}
        if(active==null)return;
        // A target whose reservation is lost to another launcher is dropped for this tick.
        if(networkId!=null&&!DefenseNetworkCoordinator.tryReserve(server,networkId,active.m_20148_(),f_58858_,now)){target=null;return;}
        DefenseNetworkCoordinator.refresh(server,networkId,active.m_20148_(),f_58858_,now);
        // lead the target along its velocity, at most 18 ticks ahead
        Vec3 predicted=active.m_20182_().m_82549_(active.m_20184_().m_82490_(Math.min(18,active.m_20182_().m_82554_(Vec3.m_82512_(f_58858_))/7.2))).m_82546_(Vec3.m_82512_(f_58858_).m_82520_(0,1.4,0));
        float wantedYaw=(float)Math.toDegrees(Math.atan2(predicted.f_82479_,predicted.f_82481_));
        // Pitch is limited to -5 to 85, the same range that load applies to stored pitch.
        float wantedPitch=Mth.m_14036_((float)Math.toDegrees(Math.atan2(predicted.f_82480_,Math.hypot(predicted.f_82479_,predicted.f_82481_))),-5,85);
        float oldYaw=yaw,oldPitch=pitch;
        // The turret moves toward the wanted angles with step limits of 7 for yaw and 4 for pitch.
        yaw=Mth.m_14148_(yaw,wantedYaw,7);
        pitch=Mth.m_14121_(pitch,wantedPitch,4);
        // Turning is sent only on even ticks. This matches the two-tick interpolation window in
        // progress().
        if((now&1)==0&&(yaw!=oldYaw||pitch!=oldPitch))sync();
        // Firing needs the interval to have passed and both the wrapped yaw error and the pitch
        // error to be under 4 degrees.
        if(!(now-lastLaunch>=INTERVAL&&Math.abs(Mth.m_14177_(wantedYaw-yaw))<4&&Math.abs(wantedPitch-pitch)<4))return;
        int newest=ammunition-1;
        // pop the cap of the next tube first; the missile leaves once the cap delay has passed
        if(capSlot!=newest){capSlot=newest;capPoppedAt=now;Vec3 aim=CramGeometry.direction(yaw,pitch),cap=Mk4bGeometry.slot(capSlot,yaw,pitch,f_58858_);ModNetwork.sendDebris(server,cap,aim.m_82490_(0.28).m_82520_(0,0.1,0),capSlot,yaw,pitch,f_58858_);server.m_5594_(null,f_58858_,MissilesMod.MISSILE_CAP_POP_SOUND.get(),SoundSource.BLOCKS,2,1);sync();}
        if(!capReady(now))return;
        // If the level refuses the new entity, the method returns before ammunition, capSlot or
        // lastLaunch change, so the same tube is tried again. After a successful launch the
        // engagement is recorded and confirmed with the coordinator, and target is cleared so the
        // next tick can pick a fresh threat.
        int slot=ammunition-1;Vec3 pos=Mk4bGeometry.slot(slot,yaw,pitch,f_58858_),aim=CramGeometry.direction(yaw,pitch);GuidedMissileEntity interceptor=new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(),server);interceptor.configureInterceptor(active);interceptor.configureVariant(MissileVariant.MK4B_INTERCEPTOR);interceptor.configureInterceptorProfile(INTERCEPTOR_SPEED,0.18F,0.86F);interceptor.configureDefenseNetwork(networkId);interceptor.m_146884_(pos.m_82549_(aim.m_82490_(0.8)));interceptor.initializeLauncherEjection(aim);if(!server.m_7967_(interceptor))return;ModNetwork.sendCameraImpulse(server,pos,0.6f,20,48);engagements.put(active.m_20148_(),interceptor.m_20148_());DefenseNetworkCoordinator.confirm(server,networkId,active.m_20148_(),f_58858_,interceptor.m_20148_(),server.m_46467_());ammunition--;capSlot=-1;target=null;lastLaunch=server.m_46467_();sync();server.m_5594_(null,f_58858_,MissilesMod.LAUNCH_SOUND.get(),SoundSource.BLOCKS,6,1.15f);server.m_8767_(MissilesMod.WHITE_MISSILE_SMOKE.get(),pos.f_82479_,pos.f_82480_,pos.f_82481_,24,0.12,0.12,0.12,0.05);}
    public boolean canEngage(GuidedMissileEntity missile){return hostile(missile)&&SystemControl.enabled(this)&&f_58857_!=null&&!f_58857_.m_276867_(f_58858_)&&Mk4bGeometry.offsets().stream().noneMatch(offset->offset.m_123342_()==0&&f_58857_.m_276867_(f_58858_.m_121955_(offset)));}
    /**
     * A launcher qualifies only if it has a round, is not already engaging this missile, holds no
     * other target, and has passed its launch interval.
     */
    public boolean canReserve(GuidedMissileEntity missile,long now){return ammunition>0&&canEngage(missile)&&!engagements.containsKey(missile.m_20148_())&&(target==null||target.equals(missile.m_20148_()))&&now-lastLaunch>=INTERVAL;}
    public float renderedYaw(float partialTick){return Mth.m_14189_(progress(partialTick),previousYaw,yaw);} public float renderedPitch(float partialTick){return Mth.m_14179_(progress(partialTick),previousPitch,pitch);}
    /**
     * Example: 1 tick after the last packet with partialTick 0, progress is 0.5. It reaches 1
     * after 2 ticks. On the server it is always 1.
     */
    private float progress(float partialTick){return f_58857_!=null&&f_58857_.f_46443_?Mth.m_14036_((f_58857_.m_46467_()-synced+partialTick)/2,0,1):1;}
    /**
     * Shapes are cached per 5-degree step. For example, yaw 37 rounds to step 7 and the shapes are
     * built for 35 degrees, so small turns do not rebuild them. An offset with no entry gets the
     * default shape from Shapes.
     */
    public VoxelShape shapeAt(BlockPos position){int nextYaw=Math.round(yaw/5),nextPitch=Math.round(pitch/5);if(nextYaw!=shapeYaw||nextPitch!=shapePitch){shapes=Mk4bGeometry.shapes(m_58900_().m_61143_(Mk4bBlock.FACING),nextYaw*5,nextPitch*5);shapeYaw=nextYaw;shapePitch=nextPitch;}return shapes.getOrDefault(position.m_121996_(f_58858_),Shapes.m_83040_());}
    private void sync(){m_6596_();if(f_58857_ instanceof ServerLevel server)PacketDistributor.TRACKING_CHUNK.with(()->server.m_46745_(f_58858_)).send(getUpdatePacket());}
    /**
     * These keys must match the ones read in the load method below.
     */
    @Override protected void m_183515_(CompoundTag tag){super.m_183515_(tag);tag.m_128405_("Ammunition",ammunition);tag.m_128350_("Yaw",yaw);tag.m_128350_("Pitch",pitch);tag.m_128356_("LastLaunch",lastLaunch);tag.m_128405_("OpenCapSlot",capSlot);tag.m_128356_("CapPoppedAt",capPoppedAt);if(networkId!=null)tag.m_128362_("DefenseNetwork",networkId);}
    /**
     * The rendered angles are captured before the fields are overwritten, so the client
     * interpolates from where the turret was drawn. The load method repairs values: it clamps
     * ammunition, keeps the cap slot only if it is the newest tube, and replaces non-finite angles
     * with 0.
     */
    @Override public void m_142466_(CompoundTag tag){previousYaw=renderedYaw(0);previousPitch=renderedPitch(0);super.m_142466_(tag);ammunition=Mth.m_14045_(tag.m_128441_("Ammunition")?tag.m_128451_("Ammunition"):13,0,13);capSlot=tag.m_128441_("OpenCapSlot")&&tag.m_128451_("OpenCapSlot")==ammunition-1&&ammunition>0?tag.m_128451_("OpenCapSlot"):-1;capPoppedAt=tag.m_128454_("CapPoppedAt");yaw=Float.isFinite(tag.m_128457_("Yaw"))?tag.m_128457_("Yaw"):0;pitch=Float.isFinite(tag.m_128457_("Pitch"))?Mth.m_14036_(tag.m_128457_("Pitch"),-5,85):0;lastLaunch=tag.m_128454_("LastLaunch");networkId=tag.m_128403_("DefenseNetwork")?tag.m_128342_("DefenseNetwork"):null;synced=f_58857_==null?0:f_58857_.m_46467_();}
    @Override public CompoundTag m_5995_(){return m_187482_();} public ClientboundBlockEntityDataPacket getUpdatePacket(){return ClientboundBlockEntityDataPacket.m_195640_(this);}
    /**
     * The packet payload goes through the same load path, which also resets the interpolation
     * start.
     */
    @Override public void onDataPacket(Connection connection,ClientboundBlockEntityDataPacket packet){if(packet.m_131708_()!=null)m_142466_(packet.m_131708_());}
    @Override public AABB getRenderBoundingBox(){return new AABB(f_58858_).m_82377_(4,5,4);}
    @Override public ClientboundBlockEntityDataPacket m_58483_(){return getUpdatePacket();}
}
