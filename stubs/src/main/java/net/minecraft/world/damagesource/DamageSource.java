// Stand-in for Minecraft 1.20.1, the host: DamageSource, only what the mod uses.
package net.minecraft.world.damagesource;

public class DamageSource {
}
