package me.lanralio.missiles.client.sound;

import me.lanralio.missiles.entity.Sx2190Entity;

public final class ClientVehicleSounds {
    private ClientVehicleSounds() {}

    /**
     * Sx2190 trucks share the same engine handling as radar trucks.
     */
    public static void ensure(Sx2190Entity truck) {
        ClientTruckEngineSounds.ensure(truck);
    }
}
