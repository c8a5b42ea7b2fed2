/*
 * Immutable snapshot of one command-network entry, such as a block system, a truck or a missile
 * contact, with its position, range, ammunition and state.
 */
package me.lanralio.missiles.command;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record SystemNode(UUID id, UUID network, ResourceLocation dimension, Kind kind, Vec3 position, int entityId, double range, int ammunition, boolean enabled, boolean online, String status){
  /**
   * Each kind carries a display label; launcher() is true only for OFFENSIVE and SX2190, and
   * contact() only for THREAT and FRIENDLY_MISSILE.
   */
  public enum Kind { SEARAM("SeaRAM"),PATRIOT("MIM-104 Patriot"),CRAM("Centurion C-RAM"),RADAR("Radar station"),OFFENSIVE("Strike launcher"),SX2190("SX2190"),RENAULT("Renault radar"),MK4B("MK-4B Arbiter"),CONSOLE("ISD bridge console"),THREAT("Incoming missile"),FRIENDLY_MISSILE("Friendly missile"); private final String label; Kind(final String label){this.label=label;} public String label(){return label;} public boolean launcher(){return this==OFFENSIVE||this==SX2190;} public boolean contact(){return this==THREAT||this==FRIENDLY_MISSILE;} }
  /**
   * Turns the stored Vec3 back into a block position so SystemControl.matches can look up the
   * block entity again.
   */
  public BlockPos blockPos(){return BlockPos.m_274446_(position);}
}
