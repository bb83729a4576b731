// Part of the BluetoothKit stand-in: the in-process peripherals that are "in range".
package com.inuker.bluetooth.library.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Peripherals {
    private static final List<Peripheral> IN_RANGE = new CopyOnWriteArrayList<>();

    private Peripherals() {
    }

    public static void add(Peripheral peripheral) {
        remove(peripheral.getAddress());
        IN_RANGE.add(peripheral);
    }

    public static void remove(String address) {
        for (Peripheral p : IN_RANGE) {
            if (p.getAddress().equalsIgnoreCase(address)) {
                IN_RANGE.remove(p);
            }
        }
    }

    public static void clear() {
        IN_RANGE.clear();
    }

    public static List<Peripheral> all() {
        return new ArrayList<>(IN_RANGE);
    }

    public static Peripheral find(String address) {
        if (address == null) {
            return null;
        }
        for (Peripheral p : IN_RANGE) {
            if (p.getAddress().equalsIgnoreCase(address)) {
                return p;
            }
        }
        return null;
    }
}
