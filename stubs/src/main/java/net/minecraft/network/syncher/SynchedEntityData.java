// Stand-in for Minecraft 1.20.1, the host: SynchedEntityData, only what the mod uses.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
