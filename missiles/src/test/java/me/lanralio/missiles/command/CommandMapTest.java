/*
 * Checks the console's radar map, which draws on top of the world-map library's map screen. The
 * first test adds a radar and reads back the system rows, contact counts and range-ring vertices,
 * then shows that a fifth row spills past the four-row page. The second shows that the map needs a
 * current map session, that SYSTEMS returns to the console, and that moving away closes it. It
 * also shows that a plain map opened afterward draws no console elements.
 */
package me.lanralio.missiles.command;

import static me.lanralio.missiles.command.CommandConsoleTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.command.CommandClient;
import me.lanralio.missiles.client.command.CommandMapOverlay;
import me.lanralio.missiles.client.command.CommandMapScreen;
import me.lanralio.missiles.client.screen.CommandScreen;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import xaero.map.WorldMap;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;

class CommandMapTest {
    @Test
    void radarMapDrawsTheSystemsTheirRangeRingsAndTheContacts() {
        Launcher host = network();
        BlockPos radar = new BlockPos(10, 64, 0);
        // The radar is placed, linked to the console with the shared link stack, and the console
        // is reopened.
        use(host, MissilesMod.RADAR_ITEM.get(), radar.m_7495_());
        use(host, MissilesMod.MONITOR_LINK_ITEM.get(), CONSOLE);
        use(host, MissilesMod.MONITOR_LINK_ITEM.get(), radar);
        use(host, null, CONSOLE);
        // A launch toward z 300 puts a C-705 in flight, which becomes the single contact.
        launch(host, "Strike", 0, 64, 300);
        host.tick(50);
        press(host, "RADAR MAP");
        CommandMapScreen map = assertInstanceOf(CommandMapScreen.class, host.client.f_91080_);
        assertTrue(WorldMap.mapElementRenderHandler.renderers.stream().anyMatch(r -> r instanceof CommandMapOverlay));
        String screen = drawn(host);
        assertEquals(4, map.elementsDrawn);
        // Rows are listed in the order the systems joined.
        assertTrue(screen.startsWith("ISD bridge console|Strike launcher|Radar station|"), screen);
        assertTrue(screen.contains("CONTACTS  1|HOSTILE   0|") && screen.contains("|C-705|"), screen);
        int withRings = frame(host).m_280091_().vertexCount();
        press(host, "RANGES ON");
        // The launcher's and the radar's rings (192 segments each) go; the console has no range.
        assertEquals(2 * 192 * 8, withRings - frame(host).m_280091_().vertexCount());

        // A second console makes five rows, four to a page: a click below the fourth selects nothing.
        BlockPos second = new BlockPos(-4, 64, 4);
        use(host, MissilesMod.COMMAND_CONSOLE_ITEM.get(), second.m_7495_());
        use(host, MissilesMod.MONITOR_LINK_ITEM.get(), radar);
        use(host, MissilesMod.MONITOR_LINK_ITEM.get(), second);
        host.tick(20);
        assertEquals(5, CommandClient.nodes().size());
        UUID selected = CommandClient.selected;
        // The click at y 260 is handled, yet the selection stays the same.
        assertTrue(map.m_6375_(20, 260, 0));
        assertEquals(selected, CommandClient.selected);
    }

    @Test
    void mapNeedsAMapSessionAndGoesWithTheConsole() {
        Launcher host = network();
        WorldMapSession session = WorldMapSession.getCurrentSession();
        // With no session, RADAR MAP must leave the console screen open; finally puts the session
        // back even when the press throws.
        WorldMapSession.setCurrentSession(null);
        try {
            press(host, "RADAR MAP");
        } finally {
            WorldMapSession.setCurrentSession(session);
        }
        assertInstanceOf(CommandScreen.class, host.client.f_91080_);
        press(host, "RADAR MAP");
        press(host, "SYSTEMS");
        assertInstanceOf(CommandScreen.class, host.client.f_91080_);
        press(host, "RADAR MAP");
        // Walking 16 blocks away closes the map as well as the console.
        host.player.m_6034_(0.5, 64, -12);
        host.tick(1);
        assertNull(host.client.f_91080_);
        // A plain world map opened after the console is gone must draw none of the console's
        // elements.
        GuiMap worldMap = new GuiMap(null, null, session.getMapProcessor(), host.client.f_91074_);
        host.client.m_91152_(worldMap);
        frame(host);
        assertEquals(0, worldMap.elementsDrawn);
    }
}
