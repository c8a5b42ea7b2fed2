/*
 * Links defense launchers, radars and offensive launchers into a shared network by storing a
 * network UUID on the item and writing it to the clicked block's controller. Using the item on a
 * block first resolves the controller, either the block itself or, for a launcher part, the
 * controller position that the part stores. On the server side, the handler then chooses the
 * network UUID from sneaking, the item's tag or the block's current network, writes the UUID to
 * both the item and the block, and plays a beep. The glint check and the lazily created custom
 * renderer both rely on the same stack tag.
 */
package me.lanralio.missiles.item;

import java.util.UUID;
import java.util.function.Consumer;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.DefenseLauncherBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.block.entity.RadarBlockEntity;
import me.lanralio.missiles.client.render.MonitorLinkItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class MonitorLinkItem extends Item {
    /**
     * The tag key under which the network UUID is written to and read from the stack.
     */
    private static final String NETWORK_TAG = "DefenseNetwork";

    public MonitorLinkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // A null result means the clicked block is neither a supported controller nor a launcher
        // part, and the item does nothing.
        BlockPos controllerPos = controllerPosition(level, context.m_8083_());
        if (controllerPos == null) {
            return InteractionResult.PASS;
        }
        // When f_46443_ is set, the handler returns SUCCESS before any tag or block changes, so
        // all state changes run only on the other side.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        // The block entity is fetched again at the resolved position, because a part's stored
        // controller position may hold a different or missing block entity.
        BlockEntity controller = level.m_7702_(controllerPos);
        UUID existingNetwork = controller instanceof DefenseLauncherBlockEntity defenseLauncher
                ? defenseLauncher.networkId()
                : controller instanceof RadarBlockEntity radar ? radar.networkId()
                : controller instanceof OffensiveLauncherBlockEntity offensiveLauncher ? offensiveLauncher.networkId()
                : null;
        // This check guards the part case: the position a part stores was not type-checked in
        // controllerPosition.
        if (!(controller instanceof DefenseLauncherBlockEntity)
                && !(controller instanceof RadarBlockEntity)
                && !(controller instanceof OffensiveLauncherBlockEntity)) {
            return InteractionResult.PASS;
        }
        ItemStack stack = context.m_43722_();
        CompoundTag tag = stack.m_41784_();
        UUID networkId;
        // Sneaking starts a new network; otherwise join the item's network, copy the block's, or create one.
        if (player.m_6144_()) {
            networkId = UUID.randomUUID();
            tag.m_128362_(NETWORK_TAG, networkId);
            player.m_5661_(Component.m_237115_("message.missiles.monitor_link_new"), true);
        } else if (tag.m_128403_(NETWORK_TAG)) {
            networkId = tag.m_128342_(NETWORK_TAG);
            player.m_5661_(Component.m_237115_("message.missiles.monitor_link_added"), true);
        } else if (existingNetwork != null) {
            networkId = existingNetwork;
            tag.m_128362_(NETWORK_TAG, networkId);
            player.m_5661_(Component.m_237115_("message.missiles.monitor_link_copied"), true);
        } else {
            networkId = UUID.randomUUID();
            tag.m_128362_(NETWORK_TAG, networkId);
            player.m_5661_(Component.m_237115_("message.missiles.monitor_link_new"), true);
        }

        // Only one branch can match, because the check above already rejected any other block
        // entity type.
        if (controller instanceof DefenseLauncherBlockEntity defenseLauncher) {
            defenseLauncher.setNetworkId(networkId);
        } else if (controller instanceof RadarBlockEntity radar) {
            radar.setNetworkId(networkId);
        } else if (controller instanceof OffensiveLauncherBlockEntity offensiveLauncher) {
            offensiveLauncher.setNetworkId(networkId);
        }
        level.m_5594_(null, controllerPos, MissilesMod.LINK_BEEP_SOUND.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128403_(NETWORK_TAG);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on the first getCustomRenderer call and reused by later calls on
        // the same extensions object.
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new MonitorLinkItemRenderer();
                }
                return renderer;
            }
        });
    }

    /**
     * The block entity is looked up again for each type test; a launcher part's stored position is
     * returned without checking what stands there.
     */
    private static BlockPos controllerPosition(Level level, BlockPos clickedPos) {
        if (level.m_7702_(clickedPos) instanceof DefenseLauncherBlockEntity
                || level.m_7702_(clickedPos) instanceof RadarBlockEntity
                || level.m_7702_(clickedPos) instanceof OffensiveLauncherBlockEntity) {
            return clickedPos;
        }
        if (level.m_7702_(clickedPos) instanceof DefenseLauncherPartBlockEntity part) {
            return part.controllerPos();
        }
        return null;
    }
}
