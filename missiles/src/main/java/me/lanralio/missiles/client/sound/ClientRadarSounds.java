/*
 * Sends radar entities to the shared truck engine sound logic, unchanged.
 */
package me.lanralio.missiles.client.sound;

import me.lanralio.missiles.entity.RenaultRadarEntity;

public final class ClientRadarSounds {
    private ClientRadarSounds() {}

    public static void ensure(RenaultRadarEntity radar) {
        ClientTruckEngineSounds.ensure(radar);
    }
}
