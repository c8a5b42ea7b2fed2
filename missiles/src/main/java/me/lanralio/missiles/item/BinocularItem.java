/*
 * Links a binocular item to one offensive launcher and fires that launcher at a block the holder
 * is looking at. Using the item on an offensive launcher, or on a part whose controller is one,
 * stores the launcher's coordinates and dimension id in the stack's tag. Using it in the air
 * starts a long use with the spyglass animation, but only once it is linked. fireAtTarget is a
 * static entry point that takes a ServerPlayer and a target position, re-reads the link from
 * whichever hand holds the item, validates dimension, launcher, range and aim in order, and calls
 * launchFromBinocular. Every path after the dimension is parsed calls m_41524_ on the item with a
 * failure or success value.
 */
package me.lanralio.missiles.item;

import java.util.function.Consumer;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.client.render.BinocularItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class BinocularItem extends Item {
    /**
     * The four keys below must all be present for hasLauncher to count the stack as linked; a
     * stack missing any one of them is treated as unlinked.
     */
    private static final String LAUNCHER_X = "LinkedLauncherX";
    private static final String LAUNCHER_Y = "LinkedLauncherY";
    private static final String LAUNCHER_Z = "LinkedLauncherZ";
    private static final String LAUNCHER_DIMENSION = "LinkedLauncherDimension";
    /**
     * Maximum distance from the player's eye to the target block's center; fireAtTarget compares
     * squared lengths against 512 times 512, which is 262144.
     */
    public static final double TARGET_RANGE = 512.0D;

    public BinocularItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos launcherPos = offensiveLauncherPosition(level, context.m_8083_());
        if (launcherPos == null) {
            return InteractionResult.PASS;
        }
        // Only the side where f_46443_ is false writes the link; the coordinates and the dimension
        // id string overwrite any earlier link.
        if (!level.f_46443_) {
            CompoundTag tag = context.m_43722_().m_41784_();
            tag.m_128405_(LAUNCHER_X, launcherPos.m_123341_());
            tag.m_128405_(LAUNCHER_Y, launcherPos.m_123342_());
            tag.m_128405_(LAUNCHER_Z, launcherPos.m_123343_());
            tag.m_128359_(LAUNCHER_DIMENSION, level.m_46472_().m_135782_().toString());
            if (context.m_43723_() != null) {
                context.m_43723_().m_5661_(
                        Component.m_237110_("message.missiles.binocular_linked", launcherPos.m_123341_(), launcherPos.m_123342_(), launcherPos.m_123343_()),
                        true
                );
            }
            level.m_5594_(null, launcherPos, MissilesMod.LINK_BEEP_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.15F);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // An unlinked stack never starts the use animation, so the link must exist before
        // fireAtTarget can be reached by aiming.
        if (!hasLauncher(stack)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.missiles.binocular_unlinked"), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // The zoom sound is sent only to the server player who uses the item, not to the whole
        // level.
        player.m_6672_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_6330_(MissilesMod.BINOCULAR_ZOOM_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * A very long use duration, so holding the item keeps it in use until the player lets go.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPYGLASS;
    }

    /**
     * Returns the stack unchanged, so a use that runs to its end neither consumes nor alters the
     * item.
     */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return hasLauncher(stack);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new BinocularItemRenderer();
                }
                return renderer;
            }
        });
    }

    public static boolean fireAtTarget(ServerPlayer player, BlockPos target) {
        // The main hand is checked first, so when both hands hold binoculars the main-hand link is
        // used.
        ItemStack stack = binocularStack(player);
        if (stack.m_41619_() || !hasLauncher(stack)) {
            return false;
        }
        // An item for which m_41519_ already reports true on the player's m_36335_ is rejected
        // silently, before any message or new call to m_41524_.
        if (player.m_36335_().m_41519_(stack.m_41720_())) {
            return false;
        }

        // Cannot be null here, because hasLauncher already required the tag and all four keys.
        CompoundTag tag = stack.m_41783_();
        // A stored string that m_135820_ cannot parse yields null, and the attempt is refused
        // without a message.
        ResourceLocation dimensionId = ResourceLocation.m_135820_(tag.m_128461_(LAUNCHER_DIMENSION));
        if (dimensionId == null) {
            return false;
        }
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
        // The launcher must be in the player's current dimension; in that case the link and the
        // call to m_41524_ with 10 stop the attempt.
        if (!player.m_9236_().m_46472_().equals(dimension)) {
            player.m_5661_(Component.m_237115_("message.missiles.binocular_wrong_dimension"), true);
            player.m_36335_().m_41524_(stack.m_41720_(), 10);
            return false;
        }

        ServerLevel launcherLevel = player.f_8924_.m_129880_(dimension);
        BlockPos launcherPos = new BlockPos(tag.m_128451_(LAUNCHER_X), tag.m_128451_(LAUNCHER_Y), tag.m_128451_(LAUNCHER_Z));
        // The check fails if the level is null, if m_46805_ rejects the position, or if the block
        // entity there is no longer an offensive launcher, as happens after the launcher is broken
        // or replaced.
        if (launcherLevel == null || !launcherLevel.m_46805_(launcherPos)
                || !(launcherLevel.m_7702_(launcherPos) instanceof OffensiveLauncherBlockEntity launcher)) {
            player.m_5661_(Component.m_237115_("message.missiles.binocular_launcher_unavailable"), true);
            player.m_36335_().m_41524_(stack.m_41720_(), 10);
            return false;
        }

        Vec3 eye = player.m_146892_();
        Vec3 targetCenter = Vec3.m_82512_(target);
        Vec3 aim = targetCenter.m_82546_(eye);
        // The target must be within range and close to where the player is looking.
        if (aim.m_82556_() > TARGET_RANGE * TARGET_RANGE || aim.m_82541_().m_82526_(player.m_20154_()) < 0.98D) {
            player.m_5661_(Component.m_237115_("message.missiles.binocular_no_target"), true);
            // The no-target failure passes 6, a smaller value than the other failures, so the
            // player can re-aim sooner.
            player.m_36335_().m_41524_(stack.m_41720_(), 6);
            return false;
        }

        // A false return from the launcher is reported to the player as busy, and no success
        // message is sent.
        if (!launcher.launchFromBinocular(target.m_123341_(), target.m_123342_(), target.m_123343_())) {
            player.m_5661_(Component.m_237115_("message.missiles.binocular_launcher_busy"), true);
            player.m_36335_().m_41524_(stack.m_41720_(), 10);
            return false;
        }

        player.m_5661_(Component.m_237110_(
                "message.missiles.binocular_targeted",
                target.m_123341_(),
                target.m_123342_(),
                target.m_123343_()
        ), true);
        // Success passes 15, the largest value used, which spaces out repeated launches from the
        // same item.
        player.m_36335_().m_41524_(stack.m_41720_(), 15);
        return true;
    }

    /**
     * Returns the shared empty stack constant when neither hand holds a binocular; the caller
     * detects this case with m_41619_.
     */
    private static ItemStack binocularStack(Player player) {
        ItemStack mainHand = player.m_21205_();
        if (mainHand.m_41720_() instanceof BinocularItem) {
            return mainHand;
        }
        ItemStack offHand = player.m_21206_();
        return offHand.m_41720_() instanceof BinocularItem ? offHand : ItemStack.f_41583_;
    }

    private static boolean hasLauncher(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null
                && tag.m_128441_(LAUNCHER_X)
                && tag.m_128441_(LAUNCHER_Y)
                && tag.m_128441_(LAUNCHER_Z)
                && tag.m_128441_(LAUNCHER_DIMENSION);
    }

    /**
     * Unlike the monitor link lookup, this one requires the part's controller to be an offensive
     * launcher before it returns the controller position.
     */
    private static BlockPos offensiveLauncherPosition(Level level, BlockPos clickedPos) {
        if (level.m_7702_(clickedPos) instanceof OffensiveLauncherBlockEntity) {
            return clickedPos;
        }
        if (level.m_7702_(clickedPos) instanceof DefenseLauncherPartBlockEntity part
                && level.m_7702_(part.controllerPos()) instanceof OffensiveLauncherBlockEntity) {
            return part.controllerPos();
        }
        return null;
    }
}
