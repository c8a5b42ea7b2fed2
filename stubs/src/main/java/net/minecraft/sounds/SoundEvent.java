// Stand-in for Minecraft 1.20.1, the host: SoundEvent, only what the mod uses.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
  private final ResourceLocation location;
  private final float range; // 0 for a variable range

  private SoundEvent(ResourceLocation location, float range) { this.location = location; this.range = range; }

  public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location, 0); } // createVariableRangeEvent
  public static SoundEvent m_262856_(ResourceLocation location, float range) { return new SoundEvent(location, range); } // createFixedRangeEvent

  public ResourceLocation m_11660_() { return location; } // getLocation
  public float m_215668_(float volume) { return range > 0 ? range : volume > 1 ? 16 * volume : 16; } // getRange
  @Override public String toString() { return location.toString(); }
}
