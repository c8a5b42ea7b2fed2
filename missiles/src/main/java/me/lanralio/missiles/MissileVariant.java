/*
 * Defines the missile types, each with a numeric id, a serialized name, a model path, a render
 * scale, a half length, an axis flag and a warhead mass. Per-type combat values (explosion power,
 * cruise speed, hits needed to shoot one down) come from switches over the constant. Lookups by id
 * or by name return EXOCET_MM40_B3 when nothing matches.
 */
package me.lanralio.missiles;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

public enum MissileVariant implements StringRepresentable {
    EXOCET_MM40_B3(1, "exocet_mm40_b3", "exocet_mm40_b3/model.gltf", 0.38f, 3.1037f, false, 165f),
    P800_YAKHONT(2, "p800_yakhont", "p800_yakhont/model.gltf", 0.25f, 4.88f, false, 200f),
    C802(3, "c802_missile", "c802_missile/model.gltf", 0.35f, 3.2807f, false, 165f),
    C705(4, "c705_missile", "c705_missile/model.gltf", 0.5f, 2.1969f, false, 110f),
    SAM_VL_MICA(5, "sam_vl_mica", "sam_vl_mica/model.gltf", 0.7f, 1.5557f, false, 12f),
    TETRAL_MISTRAL(6, "tetral_mistral", "tetral_mistral/model.gltf", 1.1f, 0.9384f, false, 3f),
    SX2190_NUCLEAR(7, "sx2190_nuclear_missile", "sx2190_nuclear_missile/model.gltf", 1.3f, 4.331441f, false, 2000f),
    /**
     * Reuses the sam_vl_mica model and half length, but at scale 0.45 instead of 0.7.
     */
    MK4B_INTERCEPTOR(8, "mk4b_interceptor", "sam_vl_mica/model.gltf", 0.45f, 1.5557f, false, 8f);

    private final int id;
    private final String serializedName;
    private final String modelPath;
    private final float scale;
    private final float halfLength;
    private final boolean yAxis;
    private final float warheadMassKg;

    MissileVariant(int id, String serializedName, String modelPath, float scale, float halfLength, boolean yAxis, float warheadMassKg) {
        this.id = id;
        this.serializedName = serializedName;
        this.modelPath = modelPath;
        this.scale = scale;
        this.halfLength = halfLength;
        this.yAxis = yAxis;
        this.warheadMassKg = warheadMassKg;
    }

    /**
     * Returns serializedName, the same string that bySerializedName matches against.
     */
    @Override
    public @NotNull String m_7912_() {
        return serializedName;
    }

    public String modelPath() { return modelPath; }
    public float scale() { return scale; }
    public float halfLength() { return halfLength; }
    public boolean yAxis() { return yAxis; }
    public int id() { return id; }
    public float warheadMassKg() { return warheadMassKg; }

    /**
     * This switch has no default, so any new constant needs its own case here or compilation
     * fails.
     */
    public float explosionPower() {
        return switch (this) {
            case EXOCET_MM40_B3 -> 6.0f;
            case P800_YAKHONT -> 7.2f;
            case C802 -> 5.6f;
            case C705 -> 4.8f;
            case SAM_VL_MICA -> 2.8f;
            case TETRAL_MISTRAL -> 2.8f;
            case MK4B_INTERCEPTOR -> 2.8f;
            case SX2190_NUCLEAR -> 24.0f;
        };
    }

    /**
     * The default branch gives 1.45 to EXOCET_MM40_B3, SAM_VL_MICA and MK4B_INTERCEPTOR.
     */
    public double cruiseSpeed() {
        return switch (this) {
            case P800_YAKHONT -> 1.85;
            case C802 -> 1.35;
            case C705 -> 1.20;
            case TETRAL_MISTRAL -> 2.20;
            case SX2190_NUCLEAR -> 1.70;
            default -> 1.45;
        };
    }

    /**
     * This switch has no default either, so it must cover every constant.
     */
    public int cramHitsRequired() {
        return switch (this) {
            case P800_YAKHONT -> 6;
            case EXOCET_MM40_B3, C802, SAM_VL_MICA, MK4B_INTERCEPTOR -> 4;
            case C705 -> 3;
            case TETRAL_MISTRAL -> 2;
            case SX2190_NUCLEAR -> 12;
        };
    }

    public boolean isNuclear() {
        return this == SX2190_NUCLEAR;
    }

    /**
     * Scales relative to Exocet's power of 6.0, so SX2190_NUCLEAR gives 24/6 = 4.0 and C705 gives
     * 0.8.
     */
    public float explosionVisualScale() {
        return explosionPower() / 6.0f;
    }

    /**
     * For example, C802 yields "MissileData_c802_missile".
     */
    public String nbtKey() {
        return "MissileData_" + serializedName;
    }

    /**
     * An unknown id such as 0 or 9 returns EXOCET_MM40_B3, never null.
     */
    public static MissileVariant byId(int id) {
        for (MissileVariant variant : values()) {
            if (variant.id == id) {
                return variant;
            }
        }
        return EXOCET_MM40_B3;
    }

    /**
     * A null or unmatched name falls through to EXOCET_MM40_B3, because equals(null) is false.
     */
    public static MissileVariant bySerializedName(String serializedName) {
        for (MissileVariant variant : values()) {
            if (variant.serializedName.equals(serializedName)) {
                return variant;
            }
        }
        return EXOCET_MM40_B3;
    }
}
