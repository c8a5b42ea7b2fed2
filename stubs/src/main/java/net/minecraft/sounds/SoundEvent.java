// Stand-in for Minecraft 1.20.1, the host: SoundEvent, only what the mod uses.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
  private final ResourceLocation location;
  private final float range; // 0 for a variable range

  private SoundEvent(ResourceLocation location, float range) { this.location = location; this.range = range; }

  public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location, 0); } // createVariableRangeEvent

  public ResourceLocation m_11660_() { return location; } // getLocation
  @Override public String toString() { return location.toString(); }
}
