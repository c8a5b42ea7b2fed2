// Stand-in for Minecraft 1.20.1, the host: Input, only what the mod uses.
package net.minecraft.client.player;

/** The movement keys as impulses: forward -1..1 (W/S), left -1..1 (A/D). */
public class Input {
  public float f_108566_;
  public float f_108567_;
}
