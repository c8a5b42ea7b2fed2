// Stand-in for Minecraft 1.20.1, the host: BlockEntityRenderers, only what the mod uses.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The renderer providers registered per block entity type, kept so a run can count and create them. */
public class BlockEntityRenderers {
  public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

  public static <T extends BlockEntity> void m_173590_(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
    PROVIDERS.put(type, provider);
  }

  @SuppressWarnings("unchecked")
  public static <T extends BlockEntity> BlockEntityRenderer<T> create(BlockEntityType<? extends T> type) {
    BlockEntityRendererProvider<T> provider = (BlockEntityRendererProvider<T>) PROVIDERS.get(type);
    // A new renderer is built on every call; Minecraft builds one per type on each resource
    // reload.
    return provider == null ? null : provider.m_173570_(new BlockEntityRendererProvider.Context());
  }
}
