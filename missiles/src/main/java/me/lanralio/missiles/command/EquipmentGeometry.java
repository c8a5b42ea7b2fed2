/*
 * Reads equipment geometry JSON from the classpath and turns its "hitboxes" array into named,
 * grouped boxes. It can also find the axis-aligned bounds of a box after any point mapping,
 * through transform. shapes turns a list of boxes into block-sized VoxelShapes keyed by block
 * position, snapping them outward to sixteenths.
 */
package me.lanralio.missiles.command;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class EquipmentGeometry {
    public record Part(String name, String group, AABB box) {}

    private EquipmentGeometry() {}

    public static JsonObject load(String name) {
        // The resource path is built from name. A missing resource or a read failure becomes an
        // unchecked IllegalStateException.
        try (InputStream stream = EquipmentGeometry.class.getResourceAsStream("/data/missiles/" + name + "_geometry.json")) {
            if (stream == null) throw new IllegalStateException("Missing equipment geometry: " + name);
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) { throw new IllegalStateException("Unable to load equipment geometry", exception); }
    }

    public static Vec3 vector(JsonArray array) {
        // The array needs at least three numeric elements; any extra elements are ignored.
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    public static List<Part> parts(JsonObject geometry) {
        List<Part> parts = new ArrayList<>();
        for (JsonElement element : geometry.getAsJsonArray("hitboxes")) {
            JsonObject hitbox = element.getAsJsonObject();
            // Each hitbox needs name, group, min and max, or the lookup fails. The result list is
            // immutable.
            parts.add(new Part(hitbox.get("name").getAsString(), hitbox.get("group").getAsString(), new AABB(vector(hitbox.getAsJsonArray("min")), vector(hitbox.getAsJsonArray("max")))));
        }
        return List.copyOf(parts);
    }

    public static AABB transform(AABB box, UnaryOperator<Vec3> transform) {
        // Starting at the infinities lets the first corner set both bounds.
        Vec3 min = new Vec3(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY), max = new Vec3(Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY);
        for(int index=0;index<8;++index){
            // The three low bits of index choose min or max on each axis. Index 5, which is 101 in
            // binary, picks max x, min y and max z, so all eight corners are visited.
            Vec3 point = transform.apply(new Vec3((index&1)==0?box.f_82288_:box.f_82291_, (index&2)==0?box.f_82289_:box.f_82292_, (index&4)==0?box.f_82290_:box.f_82293_));
            min = new Vec3(Math.min(min.f_82479_,point.f_82479_),Math.min(min.f_82480_,point.f_82480_),Math.min(min.f_82481_,point.f_82481_));
            max = new Vec3(Math.max(max.f_82479_,point.f_82479_),Math.max(max.f_82480_,point.f_82480_),Math.max(max.f_82481_,point.f_82481_));
        }
        return new AABB(min,max);
    }

    /** Snaps boxes outward to the 1/16 grid and splits them into per-block voxel shapes. */
    public static Map<BlockPos, VoxelShape> shapes(List<AABB> boxes) {
        Map<BlockPos, VoxelShape> result = new HashMap<>();
        for (AABB source : boxes) {
            // The box is snapped outward to sixteenths. A min of 0.30 becomes floor(4.8)/16 =
            // 0.25, and a max of 1.30 becomes ceil(20.8)/16 = 1.3125.
            AABB box = new AABB(Math.floor(source.f_82288_*16)/16, Math.floor(source.f_82289_*16)/16, Math.floor(source.f_82290_*16)/16,
                    Math.ceil(source.f_82291_*16)/16, Math.ceil(source.f_82292_*16)/16, Math.ceil(source.f_82293_*16)/16);
            // Visits every block cell the snapped box overlaps. The x range 0.25 to 1.3125 covers
            // cells 0 and 1.
            for (int x=(int)Math.floor(box.f_82288_); x<Math.ceil(box.f_82291_); ++x)
                for (int y=(int)Math.floor(box.f_82289_); y<Math.ceil(box.f_82292_); ++y)
                    for (int z=(int)Math.floor(box.f_82290_); z<Math.ceil(box.f_82293_); ++z) {
                        // The box is cut down to the cell and expressed in block-local coordinates
                        // clipped to 0..1. Cell 1 in the example gets 0 to 0.3125.
                        VoxelShape shape = Shapes.m_83048_(Math.max(0,box.f_82288_-x), Math.max(0,box.f_82289_-y), Math.max(0,box.f_82290_-z),
                                Math.min(1,box.f_82291_-x), Math.min(1,box.f_82292_-y), Math.min(1,box.f_82293_-z));
                        // Pieces of different boxes that land in the same block are combined into
                        // one shape.
                        result.merge(new BlockPos(x,y,z), shape, (left,right)->Shapes.m_83148_(left,right,BooleanOp.f_82695_));
                    }
        }
        // Each shape is passed through m_83296_ once, after all boxes have been merged, and an
        // immutable copy is returned.
        result.replaceAll((pos,shape) -> shape.m_83296_());
        return Map.copyOf(result);
    }
}
