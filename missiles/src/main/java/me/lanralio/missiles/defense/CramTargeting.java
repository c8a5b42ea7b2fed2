/*
 * Fire-control math for the C-RAM turret. It decides which guided missiles are hostile and inside
 * its 160-block planar coverage, then predicts an intercept point from the bullet speed. It
 * iteratively aims the muzzle at that point, tests whether the gun points closely enough to fire,
 * and traces a line of sight that ignores the turret's own blocks. Time is counted in the same
 * steps as the target velocity, and the bullet covers BULLET_SPEED per step.
 */
package me.lanralio.missiles.defense;

import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.block.CramGeometry;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CramTargeting {
    public static final double RANGE=160, BULLET_SPEED=8, FUSE_RADIUS=.75, SHOT_SPREAD=.01;
    public static final int MAX_FLIGHT_TICKS=30, HITS_TO_INTERCEPT=4; public static final float MISS_CHANCE=.25f;
    private CramTargeting(){}
    /**
     * A missile is hostile only while m_6084_ holds, it has a target, and it is neither a defense
     * interceptor nor a SAM_VL_MICA. It must also not belong to the given network; a null network
     * excludes nobody.
     */
    public static boolean hostile(final GuidedMissileEntity missile, final UUID network){return missile.m_6084_()&&missile.hasTarget()&&!missile.isDefenseInterceptor()&&missile.missileVariant()!=MissileVariant.SAM_VL_MICA&&(network==null||!network.equals(missile.defenseNetworkId()));}
    /**
     * Coverage is the vertical cylinder of DefenseCoverage, so altitude never limits engagement.
     */
    public static boolean threatening(final GuidedMissileEntity missile, final Vec3 turret, final UUID network){return hostile(missile,network)&&DefenseCoverage.contains(turret,missile.m_20182_(),RANGE);}
    /**
     * Solves (|v|²-s²)t² + 2(r·v)t + |r|² = 0 for the earliest positive t. A degenerate case
     * (target as fast as the bullet), no real root or no positive root falls back to straight
     * distance divided by bullet speed. Example: a stationary target 80 away gives a=-64, b=0,
     * c=6400 and roots 10 and -10, so t=10 and the lead point is the target.
     */
    public static Vec3 lead(final Vec3 muzzle, final Vec3 target, final Vec3 velocity){final Vec3 r=target.m_82546_(muzzle); final double a=velocity.m_82556_()-BULLET_SPEED*BULLET_SPEED,b=2*r.m_82526_(velocity),c=r.m_82556_(),discriminant=b*b-4*a*c,straightTime=Math.sqrt(c)/BULLET_SPEED; double time=straightTime;
        // Clamps the lead time to 0..27, so a far or slow solution never leads past the flight
        // window.
        if(Math.abs(a)>1e-6&&discriminant>=0){final double minusRoot=(-b-Math.sqrt(discriminant))/(2*a),plusRoot=(-b+Math.sqrt(discriminant))/(2*a); if(minusRoot>0||plusRoot>0)time=Math.min(minusRoot>0?minusRoot:Double.POSITIVE_INFINITY,plusRoot>0?plusRoot:Double.POSITIVE_INFINITY);} return target.m_82549_(velocity.m_82490_(Mth.m_14008_(time,0,MAX_FLIGHT_TICKS-3)));}
    /**
     * Ticks to reach the target plus a 3-tick margin: 100 blocks gives ceil(12.5)=13, plus 3 is
     * 16. The clamp caps the result at 30.
     */
    public static int fuseTicks(final double targetDistance){return Mth.m_14045_((int)Math.ceil(targetDistance/BULLET_SPEED),0,MAX_FLIGHT_TICKS-3)+3;}
    /**
     * Fraction 0..1 of one velocity step at which a point moving from position comes closest to
     * the origin, -(p·v)/|v|² clamped; a near-zero velocity gives 0.
     */
    public static double closestTime(final Vec3 position, final Vec3 velocity){return velocity.m_82556_()<1e-9?0:Mth.m_14008_(-position.m_82526_(velocity)/velocity.m_82556_(),0,1);}
    /**
     * A zero-length target vector has no direction, so it never counts as aligned.
     */
    public static boolean aligned(final Vec3 gun, final Vec3 target){if(target.m_82556_()<1e-9)return false;
        // Allowed angular error: at most 0.65 degrees, narrowing with distance to a fixed lateral offset.
        final double acceptanceHalfAngle=Math.min(Math.toRadians(.65),Math.atan2(0.48750000000000004,target.m_82553_()));
        // Compares cosines of unit vectors. At 100 blocks, atan2(0.4875,100) ≈ 0.28 degrees is
        // below 0.65, so the 0.65 cap applies only within about 43 blocks.
        return gun.m_82541_().m_82526_(target.m_82541_())>=Math.cos(acceptanceHalfAngle);}
    public static record Aim(float yaw,float pitch){}
    /**
     * The muzzle moves with yaw and pitch, so each of six passes recomputes the muzzle for the
     * last angles, leads from there and derives new angles. Yaw is atan2(x,z), and pitch is held
     * to -5..85.
     */
    public static Aim aim(final BlockPos origin,float yaw,float pitch,final Vec3 target,final Vec3 velocity){for(int i=0;i<6;i++){final Vec3 muzzle=CramGeometry.transform(CramGeometry.MUZZLE,yaw,pitch).m_82520_(origin.m_123341_()+.5,origin.m_123342_(),origin.m_123343_()+.5); final Vec3 direction=lead(muzzle,target,velocity).m_82546_(muzzle); yaw=(float)Math.toDegrees(Math.atan2(direction.f_82479_,direction.f_82481_)); pitch=Mth.m_14036_((float)Math.toDegrees(Math.atan2(direction.f_82480_,direction.m_165924_())),-5,85);}return new Aim(yaw,pitch);}
    /**
     * Ignores the owning turret's body, but returns the first cover encountered.
     */
    public static Vec3 obstruction(final Level level,final Vec3 muzzle,final Vec3 target,final BlockPos controller){
        // Traces collision shapes only, ignoring fluids, with no entity passed to the context.
        final BlockHitResult hit=level.m_45547_(new ClipContext(muzzle,target,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,null){
            // The controller block and its own launcher parts are treated as empty.
            @Override public VoxelShape m_45694_(BlockState s,BlockGetter g,BlockPos p){
                if(p.equals(controller)) return Shapes.m_83040_();
                if(g.m_7702_(p) instanceof DefenseLauncherPartBlockEntity part&&part.controllerPos().equals(controller)) return Shapes.m_83040_();
                return super.m_45694_(s,g,p);
            }
        });
        // Null means nothing blocks the segment; otherwise this is the hit location of the first
        // blocking shape.
        return hit.m_6662_()==HitResult.Type.MISS?null:hit.m_82450_();
    }
}
