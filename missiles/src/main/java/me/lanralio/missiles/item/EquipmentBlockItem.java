/*
 * Block item that gives the client a custom item renderer built from the model name, height and
 * scale passed to its constructor. initializeClient registers an extension whose getCustomRenderer
 * makes one EquipmentItemRenderer on its first call and returns that same instance after that. The
 * three fields are fixed at construction and feed only that renderer.
 */
package me.lanralio.missiles.item;

import java.util.function.Consumer;

import me.lanralio.missiles.client.render.EquipmentItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class EquipmentBlockItem extends BlockItem {
    private final String model;
    private final float height;
    private final float scale;

    public EquipmentBlockItem(Block block, Item.Properties properties, String model, float height, float scale) {
        super(block, properties);
        this.model = model;
        this.height = height;
        this.scale = scale;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built lazily, so nothing is constructed until a renderer is first asked for.
                if (renderer == null) {
                    renderer = new EquipmentItemRenderer(model, height, scale);
                }
                return renderer;
            }
        });
    }
}
