// Part of the BluetoothKit stand-in: an in-process BLE peripheral that BluetoothClient finds,
// connects to and writes to. A subclass answers each write by calling notifyApp().
package com.inuker.bluetooth.library.standin;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class Peripheral {
    public interface Link {
        void onNotify(Peripheral peripheral, UUID service, UUID character, byte[] value);
    }

    private final String address;
    private final String name;
    private volatile Link link;

    protected Peripheral(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public final String getAddress() {
        return address;
    }

    public final String getName() {
        return name;
    }

    /** The raw advertisement (AD structures) this peripheral sends while scanned. */
    public abstract byte[] getScanRecord();

    /** Service UUID -> its characteristic UUIDs. */
    public abstract Map<UUID, List<UUID>> getServices();

    /** A value the app wrote to a characteristic. */
    public abstract void onWrite(UUID service, UUID character, byte[] value);

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public final void attach(Link link) {
        this.link = link;
    }

    protected final void notifyApp(UUID service, UUID character, byte[] value) {
        Link current = link;
        if (current != null) {
            current.onNotify(this, service, character, value);
        }
    }
}
