// Stand-in for Minecraft 1.20.1, the host: BlockEntityType, only what the mod uses.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
  public static class Builder<T extends BlockEntity> {}
  public interface BlockEntitySupplier<T extends BlockEntity> {}
}
