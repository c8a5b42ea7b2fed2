// Stand-in for Minecraft 1.20.1, the host: InteractionResultHolder, only what the mod uses.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
