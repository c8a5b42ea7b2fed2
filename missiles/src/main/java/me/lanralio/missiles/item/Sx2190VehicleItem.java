/*
 * Item that places an Sx2190Entity where it is used on a block. It follows the same steps and fit
 * checks as the radar item: offset from the clicked face, rotate, restoreItem from the stack, then
 * test hullBounds and hasClearance before adding the entity and shrinking the stack. Its tooltip
 * reports from the stack tag whether the item counts as loaded.
 */
package me.lanralio.missiles.item;

import java.util.List;
import java.util.function.Consumer;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.render.Sx2190ItemRenderer;
import me.lanralio.missiles.entity.Sx2190Entity;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class Sx2190VehicleItem extends Item {
    public Sx2190VehicleItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Sx2190Entity truck = new Sx2190Entity(MissilesMod.SX2190.get(), context.m_43725_());
        // An offset of 0.05 along the face normal; a side face with normal (-1, 0, 0) clicked at x
        // 10.0 spawns the truck at x 9.95.
        Vec3 location = context.m_43720_().m_82520_(
                context.m_43719_().m_122429_() * 0.05,
                context.m_43719_().m_122430_() * 0.05,
                context.m_43719_().m_122431_() * 0.05
        );
        truck.m_146922_(context.m_7074_());
        truck.m_146884_(location);
        truck.restoreItem(context.m_43722_());
        AABB bounds = truck.hullBounds();
        // Each test returns FAIL before spawning, so a hull that fails any of them leaves the
        // stack and level unchanged.
        if (!context.m_43725_().m_6857_().m_61935_(bounds)
                || bounds.f_82292_ > context.m_43725_().m_151558_()
                || bounds.f_82289_ < context.m_43725_().m_141937_()
                || !context.m_43725_().m_46832_(
                BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_),
                BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_)
        ) || !truck.hasClearance()) return InteractionResult.FAIL;
        if (!context.m_43725_().f_46443_) {
            if (!context.m_43725_().m_7967_(truck)) return InteractionResult.FAIL;
            // The stack shrinks by one when there is no player, or when m_150110_().f_35937_ is
            // false for that player.
            if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }
        // Passes f_46443_ to m_19078_, so the two sides of the level can return different results
        // for the same use.
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Counts as loaded unless the tag holds Loaded set to false: a stack with no tag, or a tag
        // without the key, reads as loaded, and only Loaded=false shows the empty-tube line.
        boolean loaded = !stack.m_41782_() || !stack.m_41783_().m_128441_("Loaded") || stack.m_41783_().m_128471_("Loaded");
        tooltip.add((loaded ? Component.m_237115_("screen.missiles.sx2190_loaded") : Component.m_237115_("screen.missiles.tube_empty")).m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // Created on first request and reused for every later call.
                    renderer = new Sx2190ItemRenderer();
                }
                return renderer;
            }
        });
    }
}
