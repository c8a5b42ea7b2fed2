/*
 * Holds the mk4b launcher geometry, loaded once from EquipmentGeometry data: a pitch pivot,
 * missile slot points and boxes grouped as base, cannon or other parts. A point is first pitched
 * about the pivot around the x axis, then yawed with CramGeometry, and finally shifted to
 * block-centred coordinates. The shapes method builds per-block voxel shapes for one pose.
 * createOffsets sweeps many poses to collect every block the launcher can occupy.
 */
package me.lanralio.missiles.block;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.StreamSupport;

import me.lanralio.missiles.command.EquipmentGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Mk4bGeometry {
    /**
     * Static fields initialise in declaration order, so DATA must come first and PARTS must
     * precede OFFSETS, which reads PARTS during class initialisation.
     */
    private static final JsonObject DATA = EquipmentGeometry.load("mk4b");
    public static final Vec3 PIVOT = EquipmentGeometry.vector(DATA.getAsJsonArray("pitchPivot"));
    public static final List<Vec3> SLOTS = StreamSupport.stream(DATA.getAsJsonArray("slots").spliterator(), false)
            .map(value -> EquipmentGeometry.vector(value.getAsJsonArray())).toList();
    private static final List<EquipmentGeometry.Part> PARTS = EquipmentGeometry.parts(DATA);
    private static final List<BlockPos> OFFSETS = createOffsets();

    private Mk4bGeometry() {}

    /**
     * Rotates the point about PIVOT in the y-z plane by pitch degrees and leaves x unchanged; with
     * the pivot at the origin, (0, 1, 0) pitched by 90 becomes (0, 0, -1).
     */
    public static Vec3 pitch(Vec3 point, float pitch) {
        Vec3 value = point.m_82546_(PIVOT);
        double radians = Math.toRadians(pitch);
        return new Vec3(value.f_82479_,
                value.f_82480_ * Math.cos(radians) + value.f_82481_ * Math.sin(radians),
                -value.f_82480_ * Math.sin(radians) + value.f_82481_ * Math.cos(radians)).m_82549_(PIVOT);
    }

    /**
     * Pitch is applied before yaw, so the tilt happens in the launcher's own frame and then the
     * whole result turns.
     */
    public static Vec3 transform(Vec3 point, float yaw, float pitch) {
        return CramGeometry.rotateYaw(pitch(point, pitch), yaw);
    }

    public static Vec3 slot(int index, float yaw, float pitch, BlockPos origin) {
        // index must lie within SLOTS; slot points are relative to the block's horizontal centre
        // and floor, hence +0.5 on x and z only.
        return transform(SLOTS.get(index), yaw, pitch)
                .m_82520_(origin.m_123341_() + 0.5, origin.m_123342_(), origin.m_123343_() + 0.5);
    }

    public static Map<BlockPos, VoxelShape> shapes(Direction facing, float yaw, float pitch) {
        List<AABB> boxes = PARTS.stream().map(part -> EquipmentGeometry.transform(part.box(), point -> {
            // Base parts turn by the negated facing.m_122435_(), cannon parts take both pitch and
            // yaw, and every other group takes yaw only.
            if (part.group().equals("base")) {
                point = CramGeometry.rotateYaw(point, -facing.m_122435_());
            } else if (part.group().equals("cannon")) {
                point = transform(point, yaw, pitch);
            } else {
                point = CramGeometry.rotateYaw(point, yaw);
            }
            return point.m_82520_(0.5, 0, 0.5);
        })).toList();
        return EquipmentGeometry.shapes(boxes.stream()
                .map(box -> new AABB(box.f_82288_, Math.max(0, box.f_82289_), box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_)).toList());
    }

    // Collects every block the launcher can reach across its yaw and pitch range.
    private static List<BlockPos> createOffsets() {
        Set<BlockPos> positions = new HashSet<>();
        // Yaw is sampled in 10-degree steps (36 values) and pitch from -5 to 85 in 10-degree steps
        // (10 values), giving 360 poses for each part.
        for (int yaw = 0; yaw < 360; yaw += 10) {
            for (int pitch = -5; pitch <= 85; pitch += 10) {
                int finalYaw = yaw;
                int finalPitch = pitch;
                for (EquipmentGeometry.Part part : PARTS) {
                    // Unlike shapes, base boxes stay unrotated here, and every box grows by 0.12
                    // on each side as a margin around the sampled poses.
                    AABB box = EquipmentGeometry.transform(part.box(), point ->
                            (part.group().equals("base") ? point
                                    : part.group().equals("cannon")
                                    ? transform(point, finalYaw, finalPitch)
                                    : CramGeometry.rotateYaw(point, finalYaw))
                                    .m_82520_(0.5, 0, 0.5)).m_82400_(0.12);
                    // Every cell the box overlaps is added; a box spanning x = 0.3 to 1.2 gives x
                    // = 0 and x = 1.
                    for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); ++x) {
                        for (int y = Math.max(0, (int) Math.floor(box.f_82289_)); y < Math.ceil(box.f_82292_); ++y) {
                            for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); ++z) {
                                positions.add(new BlockPos(x, y, z));
                            }
                        }
                    }
                }
            }
        }
        // The origin is dropped because it holds the launcher block itself, not a footprint block.
        positions.remove(BlockPos.f_121853_);
        // Sorting by the long from m_121878_ gives a fixed order that does not depend on HashSet
        // iteration.
        return positions.stream().sorted(Comparator.comparingLong(BlockPos::m_121878_)).toList();
    }

    public static List<BlockPos> offsets() {
        return OFFSETS;
    }
}
