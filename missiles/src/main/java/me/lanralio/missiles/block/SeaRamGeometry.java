/*
 * Loads the SeaRAM slot positions once, during class initialisation, from a bundled JSON resource
 * into an unmodifiable list of exactly 21 vectors.
 */
package me.lanralio.missiles.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class SeaRamGeometry {
    public static final List<Vec3> SLOTS = load();

    private SeaRamGeometry() {}

    private static List<Vec3> load() {
        try (InputStream input = SeaRamGeometry.class.getResourceAsStream("/data/missiles/searam_geometry.json")) {
            // A missing resource, an unreadable stream or a wrong count each throw
            // IllegalStateException and so abort class initialisation.
            if (input == null) throw new IllegalStateException("Missing SeaRAM geometry");
            JsonArray slots = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("slots");
            List<Vec3> result = new ArrayList<>();
            for (JsonElement value : slots) {
                JsonArray point = value.getAsJsonArray();
                // Each slot is read as [x, y, z], and any further array entries are ignored.
                result.add(new Vec3(point.get(0).getAsDouble(), point.get(1).getAsDouble(), point.get(2).getAsDouble()));
            }
            // Exactly 21 slots are required; any other count is rejected.
            if (result.size() != 21) throw new IllegalStateException("Invalid SeaRAM tube count");
            return List.copyOf(result);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to load SeaRAM geometry", exception);
        }
    }
}
