// Stand-in for Minecraft 1.20.1, the host: EntityDataSerializers, only what the mod uses.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
