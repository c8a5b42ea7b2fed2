/*
 * Represents one missile as an item that carries a fixed MissileVariant, which is chosen at
 * construction. The variant selects the translation key and is passed to the item renderer, which
 * is created lazily.
 */
package me.lanralio.missiles.item;

import java.util.function.Consumer;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.client.render.MissileItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class MissileItem extends Item {
    private final MissileVariant variant;

    public MissileItem(Properties properties, MissileVariant variant) {
        super(properties);
        this.variant = variant;
    }

    public MissileVariant variant() {
        return variant;
    }

    @Override
    public String m_5524_() {
        // SAM_VL_MICA is the only variant that uses the shared defense missile key; every other
        // variant's key is built from its m_7912_ string.
        if (variant == MissileVariant.SAM_VL_MICA) {
            return "item.missiles.defense_missile";
        }
        return "item.missiles." + variant.m_7912_();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Each renderer is created on first request for this item's own variant and is then
        // reused.
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new MissileItemRenderer(variant);
                }
                return renderer;
            }
        });
    }
}
