/*
 * For each of five block items, the first test uses the item on a floor block and checks the
 * placed block and the renderer class from Forge's item extension. The second test places a
 * defence launcher, reads the part entity next to its controller, and checks that the controller
 * survives a save and load. It also checks that a fresh part answers its own position.
 */
package me.lanralio.missiles.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.client.render.CramItemRenderer;
import me.lanralio.missiles.client.render.DefenseLauncherItemRenderer;
import me.lanralio.missiles.client.render.Mim104LauncherItemRenderer;
import me.lanralio.missiles.client.render.OffensiveLauncherItemRenderer;
import me.lanralio.missiles.client.render.RadarItemRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class LauncherPartTest {
    @Test
    void eachBlockItemPlacesItsBlockAndHandsItsRenderer() {
        Launcher host = Launcher.boot();
        // Map.of has no fixed iteration order, but each entry gets its own x, so the result does
        // not depend on order.
        Map<RegistryObject<Item>, Class<?>> renderers = Map.of(
                MissilesMod.DEFENSE_LAUNCHER_ITEM, DefenseLauncherItemRenderer.class,
                MissilesMod.MIM104_LAUNCHER_ITEM, Mim104LauncherItemRenderer.class,
                MissilesMod.CRAM_ITEM, CramItemRenderer.class,
                MissilesMod.OFFENSIVE_LAUNCHER_ITEM, OffensiveLauncherItemRenderer.class,
                MissilesMod.RADAR_ITEM, RadarItemRenderer.class);
        int x = 0;
        for (Map.Entry<RegistryObject<Item>, Class<?>> entry : renderers.entrySet()) {
            BlockItem item = (BlockItem) entry.getKey().get();
            // x += 40 runs before the position is built, giving x of 40, 80, 120, 160 and 200 for
            // the five items and keeping the placements apart.
            BlockPos floor = new BlockPos(x += 40, 63, 40);
            host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
            host.player.useItemOn(InteractionHand.MAIN_HAND, floor, Direction.UP);
            // Same block instance is required, not just an equal one. The registry id labels which
            // item failed.
            assertSame(item.m_40614_(), host.level.m_8055_(floor.m_7494_()).m_60734_(), entry.getKey().getId().toString());
            // getCustomRenderer is called through the registered extension, so this also runs each
            // item's lazy creation path.
            assertInstanceOf(entry.getValue(), ForgeHooksClient.itemExtensions(item).getCustomRenderer());
        }
    }

    @Test
    void aPartAnswersItsControllerAfterASaveAndLoad() {
        Launcher host = Launcher.boot();
        BlockPos controller = new BlockPos(0, 64, 20);
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(MissilesMod.DEFENSE_LAUNCHER_ITEM.get()));
        // The test expects using the item on controller.m_7495_() to put the controller block at
        // controller and a part entity at controller.m_7494_().
        host.player.useItemOn(InteractionHand.MAIN_HAND, controller.m_7495_(), Direction.UP);
        BlockPos partPos = controller.m_7494_();
        DefenseLauncherPartBlockEntity part = (DefenseLauncherPartBlockEntity) host.level.m_7702_(partPos);
        // Equal to controller, not partPos, which shows setController ran during placement.
        // Without it controllerPos would fall back to the part's own position.
        assertEquals(controller, part.controllerPos());

        // A new entity at the same position loads the tag from m_187480_(). The controller comes
        // back only if it was saved under "Controller" and read back from that long.
        DefenseLauncherPartBlockEntity loaded = new DefenseLauncherPartBlockEntity(partPos, part.m_58900_());
        loaded.m_142466_(part.m_187480_());
        assertEquals(controller, loaded.controllerPos());
        // A part that never loaded a tag or had setController called keeps a null controller and
        // answers partPos.
        assertEquals(partPos, new DefenseLauncherPartBlockEntity(partPos, part.m_58900_()).controllerPos());
    }
}
