/*
 * Registers a client item extension whose getCustomRenderer lazily builds one RadarItemRenderer
 * and then keeps returning it.
 */
package me.lanralio.missiles.item;

import java.util.function.Consumer;

import me.lanralio.missiles.client.render.RadarItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Block item of the radar, drawn in hand and in the inventory by its glTF renderer.
 */
public final class RadarBlockItem extends BlockItem {
    public RadarBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The null check makes the first call build the renderer and every later call
                // reuse it. No renderer exists until the item is first drawn.
                if (renderer == null) {
                    renderer = new RadarItemRenderer();
                }
                return renderer;
            }
        });
    }
}
