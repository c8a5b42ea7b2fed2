/*
 * Registers a client item extension whose getCustomRenderer creates an
 * OffensiveLauncherItemRenderer on first call and returns that same instance afterwards.
 */
package me.lanralio.missiles.item;

import java.util.function.Consumer;

import me.lanralio.missiles.client.render.OffensiveLauncherItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Block item of the offensive launcher, drawn in hand and in the inventory by its glTF renderer.
 */
public final class OffensiveLauncherBlockItem extends BlockItem {
    public OffensiveLauncherBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request, not in initializeClient, which only hands the extension
                // to the consumer. Nothing is built until the client first asks to draw this item.
                if (renderer == null) {
                    renderer = new OffensiveLauncherItemRenderer();
                }
                return renderer;
            }
        });
    }
}
