/*
 * Item that puts defense blocks on a shared network by writing one UUID both to the clicked block
 * entity and to the item stack's tag. m_6225_ resolves a clicked launcher part to its controller
 * position and reads that block's current network. It then calls chooseNetwork, which picks the
 * id, stores it on the stack, messages the player and plays the link beep, and the chosen id is
 * set on the block. Because the id stays in the stack tag, later clicks carry it to further
 * blocks. m_5812_ tests the same tag key.
 */
package me.lanralio.missiles.item;

import java.util.UUID;
import java.util.function.Consumer;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.CommandConsoleBlockEntity;
import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class MonitorLinkItem extends Item {
    /**
     * Tag key under which the stack keeps its network UUID; chooseNetwork writes it and m_5812_
     * tests for it.
     */
    private static final String NETWORK_TAG = "DefenseNetwork";

    public MonitorLinkItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos controllerPos = controllerPosition(level, context.m_8083_());
        if (controllerPos == null) return InteractionResult.PASS;
        // Returns here before the block entity's type is checked, so on this branch any resolved
        // position answers SUCCESS and nothing is changed.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // The rest needs a ServerPlayer; a missing player also fails this instanceof and passes.
        if (!(context.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;

        var controller = level.m_7702_(controllerPos);
        // Reads the block's current network so chooseNetwork can copy it onto the item; it is null
        // for any other type, and that case is turned away just below.
        UUID existingNetwork = controller instanceof DefenseLauncherBlockEntity defenseLauncher
                ? defenseLauncher.networkId()
                : controller instanceof CramBlockEntity cram
                ? cram.networkId()
                : controller instanceof RadarBlockEntity radar
                ? radar.networkId()
                : controller instanceof OffensiveLauncherBlockEntity offensiveLauncher
                ? offensiveLauncher.networkId()
                : controller instanceof Mk4bBlockEntity mk4b
                ? mk4b.networkId()
                : controller instanceof CommandConsoleBlockEntity console
                ? console.networkId()
                : null;
        if (!(controller instanceof DefenseLauncherBlockEntity)
                && !(controller instanceof RadarBlockEntity)
                && !(controller instanceof OffensiveLauncherBlockEntity)
                && !(controller instanceof CramBlockEntity)
                && !(controller instanceof Mk4bBlockEntity)
                && !(controller instanceof CommandConsoleBlockEntity)) return InteractionResult.PASS;

        // The item's stored id wins over the block's: a link holding network A used on a radar
        // already on B sets the radar to A, while a blank link used on that radar picks up B.
        UUID networkId = chooseNetwork(context.m_43722_(), existingNetwork, player);
        if (controller instanceof DefenseLauncherBlockEntity defenseLauncher) {
            defenseLauncher.setNetworkId(networkId);
        } else if (controller instanceof CramBlockEntity cram) {
            cram.setNetworkId(networkId);
        } else if (controller instanceof RadarBlockEntity radar) {
            radar.setNetworkId(networkId);
        } else if (controller instanceof OffensiveLauncherBlockEntity offensiveLauncher) {
            offensiveLauncher.setNetworkId(networkId);
        } else if (controller instanceof Mk4bBlockEntity mk4b) {
            mk4b.setNetworkId(networkId);
        } else if (controller instanceof CommandConsoleBlockEntity console) {
            console.setNetworkId(networkId);
        }
        return InteractionResult.CONSUME;
    }

    // Sneaking starts a new network; otherwise the item's stored network wins, then the block's own.
    public static UUID chooseNetwork(ItemStack stack, UUID existing, Player player) {
        // This call creates the tag if it is missing, so even a first use leaves a tag on the
        // stack, and the write below then always sets the network key.
        CompoundTag tag = stack.m_41784_();
        UUID network;
        String message;
        // Sneaking beats both the stored and the existing network, so it also replaces the id kept
        // on the item.
        if (player.m_6144_()) {
            network = UUID.randomUUID();
            message = "monitor_link_new";
        } else if (tag.m_128403_(NETWORK_TAG)) {
            network = tag.m_128342_(NETWORK_TAG);
            message = "monitor_link_added";
        } else if (existing != null) {
            network = existing;
            message = "monitor_link_copied";
        } else {
            network = UUID.randomUUID();
            message = "monitor_link_new";
        }
        tag.m_128362_(NETWORK_TAG, network);
        // The branch taken picks the translation key, for example
        // message.missiles.monitor_link_copied when a blank item copies the block's network.
        player.m_5661_(Component.m_237115_("message.missiles." + message), true);
        // The beep plays at the player's position in the player's own level, with a null first
        // argument and volume and pitch both 1.
        player.m_9236_().m_5594_(null, player.m_20183_(), MissilesMod.LINK_BEEP_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        return network;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // The m_41782_ test guards the m_41783_ read, so a stack that fails it returns false
        // without the tag being touched.
        return stack.m_41782_() && stack.m_41783_().m_128403_(NETWORK_TAG);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // Created on first request and reused after that.
                    renderer = new MonitorLinkItemRenderer();
                }
                return renderer;
            }
        });
    }

    // Launcher part blocks resolve to their controller's position.
    private static BlockPos controllerPosition(Level level, BlockPos clickedPos) {
        // Looks up the block entity at the clicked position once per type test, up to seven
        // lookups in all.
        if (level.m_7702_(clickedPos) instanceof DefenseLauncherBlockEntity
                || level.m_7702_(clickedPos) instanceof CramBlockEntity
                || level.m_7702_(clickedPos) instanceof RadarBlockEntity
                || level.m_7702_(clickedPos) instanceof OffensiveLauncherBlockEntity
                || level.m_7702_(clickedPos) instanceof Mk4bBlockEntity
                || level.m_7702_(clickedPos) instanceof CommandConsoleBlockEntity) return clickedPos;
        // A part returns its stored controller position unchecked, and the type check in m_6225_
        // then vets what sits there.
        if (level.m_7702_(clickedPos) instanceof DefenseLauncherPartBlockEntity part) {
            return part.controllerPos();
        }
        return null;
    }
}
