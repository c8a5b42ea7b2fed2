/*
 * Item that places a RenaultRadarEntity where it is used on a block, once the truck's hull passes
 * a set of fit checks. m_6225_ builds the entity, positions and rotates it, and hands it the stack
 * through restoreItem. It then tests hullBounds and hasClearance. Only when m_43725_().f_46443_ is
 * false is the entity added and the stack shrunk.
 */
package me.lanralio.missiles.item;

import java.util.function.Consumer;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.render.EquipmentItemRenderer;
import me.lanralio.missiles.entity.RenaultRadarEntity;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class RenaultRadarItem extends Item {
    public RenaultRadarItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        RenaultRadarEntity truck = new RenaultRadarEntity(MissilesMod.RENAULT_RADAR.get(), context.m_43725_());
        // Nudges the spawn point 0.05 out along the clicked face's normal; a top face with normal
        // (0, 1, 0) clicked at y 64.0 gives y 64.05.
        Vec3 location = context.m_43720_().m_82520_(
                context.m_43719_().m_122429_() * 0.05,
                context.m_43719_().m_122430_() * 0.05,
                context.m_43719_().m_122431_() * 0.05
        );
        truck.m_146922_(context.m_7074_());
        truck.m_146884_(location);
        truck.restoreItem(context.m_43722_());
        // The bounds are read only after the position and rotation are set, so the hull tested is
        // the placed one.
        AABB bounds = truck.hullBounds();
        // Any failed test returns FAIL before anything spawns: the world-border check, the hull
        // top against m_151558_, the hull bottom against m_141937_, the m_46832_ check over the
        // corner block positions, and hasClearance.
        if (!context.m_43725_().m_6857_().m_61935_(bounds)
                || bounds.f_82292_ > context.m_43725_().m_151558_()
                || bounds.f_82289_ < context.m_43725_().m_141937_()
                || !context.m_43725_().m_46832_(
                BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_),
                BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_)
        ) || !truck.hasClearance()) return InteractionResult.FAIL;
        if (!context.m_43725_().f_46443_) {
            // If the level refuses the entity, the stack keeps its item.
            if (!context.m_43725_().m_7967_(truck)) return InteractionResult.FAIL;
            if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // Reuses the EquipmentItemRenderer with a fixed model name, height 4.3 and
                    // scale 0.08.
                    renderer = new EquipmentItemRenderer("renault_radar", 4.3F, 0.08F);
                }
                return renderer;
            }
        });
    }
}
