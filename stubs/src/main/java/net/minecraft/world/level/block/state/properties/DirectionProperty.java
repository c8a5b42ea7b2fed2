// Stand-in for Minecraft 1.20.1, the host: DirectionProperty, only what the mod uses.
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty {
}
