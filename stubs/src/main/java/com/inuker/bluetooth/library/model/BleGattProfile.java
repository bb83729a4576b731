// Stands for BluetoothKit's discovered-services record: the service UUIDs and their characteristics.
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleGattProfile {
    private final Map<UUID, List<UUID>> services;

    public BleGattProfile(Map<UUID, List<UUID>> services) {
        this.services = services;
    }

    /**
     * Gives service UUIDs, whereas the library's getServices returns BleGattService objects.
     */
    public List<UUID> getServices() {
        return new ArrayList<>(services.keySet());
    }

    public boolean containsCharacter(UUID service, UUID character) {
        List<UUID> characters = services.get(service);
        return characters != null && characters.contains(character);
    }
}
