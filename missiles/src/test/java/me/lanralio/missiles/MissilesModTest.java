/*
 * Boots the mod once and checks totals: entries per deferred registry, items in the creative tab,
 * messages summed over all channels, and each kind of client hook. The client hooks counted are
 * block entity and entity renderers, menu screens, key mappings, particle providers and HUD
 * overlays, plus the ClientModEvents subscriber. It ends by ticking the level to show its clock
 * advances.
 */
package me.lanralio.missiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import me.lanralio.missiles.client.ClientModEvents;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class MissilesModTest {
    @Test
    void loadingTheModRegistersItsContentNetworkAndClientParts() {
        Launcher host = Launcher.boot();
        // Counts are keyed by registry, and Map.of rejects duplicate keys, so each registry
        // appears once. Adding or removing any registered object means changing its number here.
        Map<ResourceKey<?>, Integer> expected = Map.of(Registries.f_256913_, 19, Registries.f_256747_, 8,
                Registries.f_256922_, 8, Registries.f_256939_, 4, Registries.f_256798_, 3, Registries.f_256840_, 18,
                Registries.f_256890_, 5, Registries.f_279569_, 1);
        expected.forEach((key, count) -> assertEquals(count, DeferredRegister.REGISTERED.get(key).size(), key.toString()));
        // 19 displayed items in the tab, the same number as the first registry count above.
        assertEquals(19, MissilesMod.ROCKETRY_WARFARE_TAB.get().displayItems().size());
        // 12 is the sum over every channel, so moving a message between channels keeps it, while a
        // new packet type raises it.
        assertEquals(12, SimpleChannel.CHANNELS.stream().mapToInt(SimpleChannel::messages).sum());

        assertEquals(7, BlockEntityRenderers.PROVIDERS.size());
        assertEquals(4, EntityRenderers.PROVIDERS.size());
        assertEquals(3, MenuScreens.FACTORIES.size());
        assertEquals(1, RegisterKeyMappingsEvent.KEYS.size());
        assertEquals(5, RegisterParticleProvidersEvent.TYPES.size());
        assertEquals(3, RegisterGuiOverlaysEvent.OVERLAYS.size());
        assertTrue(Launcher.SUBSCRIBERS.contains(ClientModEvents.class));

        // Twenty ticks after boot, host.level.m_46467_() must read 20, which holds only if it
        // starts at 0 and each tick adds one.
        host.tick(20);
        assertEquals(20, host.level.m_46467_());
    }
}
