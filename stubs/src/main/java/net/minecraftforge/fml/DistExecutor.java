// Stand-in for Forge 47, the mod loader host: DistExecutor, only what the mod uses.
package net.minecraftforge.fml;

public class DistExecutor {
}
