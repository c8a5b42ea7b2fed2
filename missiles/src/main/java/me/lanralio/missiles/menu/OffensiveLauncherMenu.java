/*
 * Container menu for the offensive launcher screen; it holds no item slots and only reads launcher
 * state through per-slot getters. On the server it is built directly around the real block entity,
 * and on the client fromNetwork rebuilds it from the BlockPos written into the open-menu buffer.
 * SaveLauncherTargetPacket compares its position with the packet's launcherPos to decide whether a
 * target edit applies.
 */
package me.lanralio.missiles.menu;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

public final class OffensiveLauncherMenu extends AbstractContainerMenu {
    private final BlockPos position;
    private final ContainerLevelAccess access;
    private final OffensiveLauncherBlockEntity launcher;

    public OffensiveLauncherMenu(
        int containerId,
        Inventory inventory,
        OffensiveLauncherBlockEntity launcher
    ) {
        super(MissilesMod.OFFENSIVE_LAUNCHER_MENU.get(), containerId);

        // Position and level access are fixed at construction, so the m_6875_ check keeps testing
        // the block at this position.
        this.position = launcher.m_58899_();
        this.access = ContainerLevelAccess.m_39289_(
            inventory.f_35978_.m_9236_(),
            this.position
        );
        this.launcher = launcher;
    }
    
    public static OffensiveLauncherMenu fromNetwork(
        int containerId,
        Inventory inventory,
        FriendlyByteBuf buffer
    ) {
        final BlockPos pos = buffer.m_130135_();

        if (
            inventory.f_35978_
                .m_9236_()
                .m_7702_(pos) instanceof OffensiveLauncherBlockEntity launcher
        )
            return new OffensiveLauncherMenu(containerId, inventory, launcher);

        // When the client has no launcher block entity at that position, a detached one with the
        // block's default state is created so the screen still opens; the getters then report that
        // fresh entity's values rather than the server's.
        final OffensiveLauncherBlockEntity fallback = new OffensiveLauncherBlockEntity(
            pos,
            MissilesMod.OFFENSIVE_LAUNCHER_BLOCK.get().m_49966_()
        );

        return new OffensiveLauncherMenu(containerId, inventory, fallback);
    }

    public BlockPos position() {
        return this.position;
    }

    public boolean loaded(int slot) {
        return this.launcher.loaded(slot);
    }

    public boolean programmed(int slot) {
        return this.launcher.programmed(slot);
    }

    public MissileVariant variant(int slot) {
        return this.launcher.variant(slot);
    }

    public int targetX(int slot) {
        return this.launcher.targetX(slot);
    }

    public int targetY(int slot) {
        return this.launcher.targetY(slot);
    }

    public int targetZ(int slot) {
        return this.launcher.targetZ(slot);
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        // No slots exist, so shift-moving returns the empty stack and transfers nothing.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays open only while a launcher block entity remains at the position and the
        // player is within 10 blocks of its centre (squared distance 100). At 8 blocks, 64 passes;
        // at 11 blocks, 121 closes it. If the access has no level, the default false closes it.
        return this.access
            .m_39299_(
                (level, pos) ->
                    level.m_7702_(pos) instanceof OffensiveLauncherBlockEntity &&
                    player.m_20275_(
                        pos.m_123341_() + 0.5,
                        pos.m_123342_() + 0.5,
                        pos.m_123343_() + 0.5
                    ) <=
                    100d,
                false
            );
    }
}
