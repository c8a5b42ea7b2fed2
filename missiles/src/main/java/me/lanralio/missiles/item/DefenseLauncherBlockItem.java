/*
 * Registers a client item extension that hands out one item renderer, chosen by the class of the
 * placed block: Mim104LauncherBlock is tested first, then CramBlock, and every other block falls
 * back to DefenseLauncherItemRenderer.
 */
package me.lanralio.missiles.item;

import java.util.function.Consumer;

import me.lanralio.missiles.block.CramBlock;
import me.lanralio.missiles.block.Mim104LauncherBlock;
import me.lanralio.missiles.client.render.CramItemRenderer;
import me.lanralio.missiles.client.render.DefenseLauncherItemRenderer;
import me.lanralio.missiles.client.render.Mim104LauncherItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Block item of the placed defence launchers; the renderer is picked by the block it places.
 */
public final class DefenseLauncherBlockItem extends BlockItem {
    public DefenseLauncherBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The anonymous extension keeps its renderer in a field, so it is built once on the first
        // request and that same instance is returned on every later call.
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    Block block = m_40614_();
                    // The outer item's m_40614_() is checked with instanceof, so a subclass of
                    // either block gets that block's renderer. Order counts only if a block were
                    // both types. Any block outside these two classes gets the generic defence
                    // launcher renderer and never fails.
                    renderer = block instanceof Mim104LauncherBlock ? new Mim104LauncherItemRenderer()
                            : block instanceof CramBlock ? new CramItemRenderer() : new DefenseLauncherItemRenderer();
                }
                return renderer;
            }
        });
    }
}
