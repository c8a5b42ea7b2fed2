// Stand-in for Forge 47, the mod loader host: IClientItemExtensions, only what the mod uses.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
