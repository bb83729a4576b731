// Stands for the Nordic GATT link when the device is an in-process stand-in: with the setting
// ble.standin=true (system property; the start and the tests set it), BluetoothManager gets one of
// these (forAddress) instead of a SimpleBleManager for a MAC that
// com.inuker.bluetooth.library.standin.Peripherals holds, and advertise() hands the stand-ins'
// advertisements to a running scan. Connect, writes and notifications then go to the peripheral;
// every callback runs on the main looper, as Nordic's do. Without the setting, or for any other MAC,
// the real Nordic path is used.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.inuker.bluetooth.library.standin.Peripheral;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.xiaomi.miot.core.bluetooth.ble.manager.BaseBleManager;
import com.xiaomi.miot.core.bluetooth.ble.manager.BleDeviceStateCallback;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class StandInBleManager extends BaseBleManager implements Peripheral.Link {
    public static final String SETTING = "ble.standin";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BleDeviceStateCallback stateCallback;
    private final Peripheral peripheral;
    private final Map<UUID, List<BleResponse<byte[]>>> responses = new HashMap<>();
    private String mac;
    private volatile boolean connected;

    private StandInBleManager(Context context, BleDeviceStateCallback stateCallback, Peripheral peripheral) {
        super(context, stateCallback);
        this.stateCallback = stateCallback;
        this.peripheral = peripheral;
        this.mac = peripheral.getAddress();
    }

    /** A manager for the stand-in at this MAC, or null when no stand-in is there. */
    public static BaseBleManager forAddress(Context context, BleDeviceStateCallback stateCallback, String mac) {
        Peripheral peripheral = Boolean.getBoolean(SETTING) ? Peripherals.find(mac) : null;
        return peripheral == null ? null : new StandInBleManager(context, stateCallback, peripheral);
    }

    /** Hands every stand-in's advertisement to the scan callback (on the main looper). */
    public static void advertise(final ScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!Boolean.getBoolean(SETTING) || adapter == null || callback == null) {
            return;
        }
        for (Peripheral p : Peripherals.all()) {
            final ScanResult result = new ScanResult(adapter.getRemoteDevice(p.getAddress().toUpperCase()),
                    parseRecord(p.getScanRecord()), -50, SystemClock.elapsedRealtimeNanos());
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanResult(1, result));
        }
    }

    private static ScanRecord parseRecord(byte[] bytes) {
        try {
            Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            parse.setAccessible(true);
            return (ScanRecord) parse.invoke(null, (Object) bytes);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private boolean has(UUID service, UUID character) {
        List<UUID> characters = peripheral.getServices().get(service);
        return characters != null && characters.contains(character);
    }

    @Override
    public void onNotify(Peripheral from, UUID service, UUID character, final byte[] value) {
        handler.post(() -> {
            List<BleResponse<byte[]>> list = responses.get(character);
            if (!connected || list == null) {
                return;
            }
            for (BleResponse<byte[]> r : new ArrayList<>(list)) {
                r.onResponse(value);
            }
        });
    }

    @Override
    public void connect(String macAddress, boolean autoConnect, @NonNull BleResponse<BluetoothGatt> response) {
        mac = macAddress;
        handler.post(() -> {
            if (Peripherals.find(macAddress) != peripheral) {
                response.onFailed(-1);
                return;
            }
            if (!connected) {
                connected = true;
                peripheral.attach(this);
                peripheral.onConnected();
                stateCallback.onDeviceConnected(mac);
            }
            response.onResponse(null);
        });
    }

    @Override
    public void connect(String macAddress, boolean autoConnect, int retryCount, int delay, long timeout,
                        @NonNull BleResponse<BluetoothGatt> response) {
        // autoConnect, retryCount, delay and timeout are ignored. The connection is made on the
        // next main-looper turn with no retries and no timeout.
        connect(macAddress, autoConnect, response);
    }

    @Override
    public void disconnect(@NonNull BleResponse<Void> response) {
        handler.post(() -> {
            if (connected) {
                connected = false;
                peripheral.attach(null);
                peripheral.onDisconnected();
                stateCallback.onDeviceDisconnected(mac);
            }
            response.onResponse(null);
        });
    }

    @Override
    public void createBond(@NonNull BleResponse<Void> response) {
        // Bonding always succeeds at once with no pairing step, unlike a real bond, which can be
        // refused or fail.
        handler.post(() -> {
            response.onResponse(null);
            stateCallback.onBonded(mac);
        });
    }

    @Override
    public void removeBond(@NonNull BleResponse<Void> response) {
        handler.post(() -> response.onResponse(null));
    }

    @Override
    public int getRequestedMtu() {
        // The MTU is fixed at 517 once connected (23 before) with no exchange. On a real link the
        // MTU is whatever the two sides negotiate.
        return connected ? PowerStationPeripheral.MTU : 23;
    }

    @Override
    public boolean registerNotificationCallback(UUID serviceUUID, UUID characteristicUUID) {
        return connected && has(serviceUUID, characteristicUUID);
    }

    @Override
    public void addNotificationResponse(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<byte[]> response) {
        List<BleResponse<byte[]>> list = responses.get(characteristicUUID);
        if (list == null) {
            list = new ArrayList<>();
            responses.put(characteristicUUID, list);
        }
        if (!list.contains(response)) {
            list.add(response);
        }
    }

    @Override
    public void removeNotificationResponse(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<byte[]> response) {
        List<BleResponse<byte[]>> list = responses.get(characteristicUUID);
        if (list != null) {
            list.remove(response);
        }
    }

    @Override
    public void enableNotifications(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<Void> response) {
        handler.post(() -> answer(serviceUUID, characteristicUUID, response));
    }

    @Override
    public void disableNotifications(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<Void> response) {
        handler.post(() -> answer(serviceUUID, characteristicUUID, response));
    }

    private void answer(UUID service, UUID character, BleResponse<Void> response) {
        if (!connected) {
            response.onFailed(-1);
        } else if (!has(service, character)) {
            response.onFailed(-3);
        } else {
            response.onResponse(null);
        }
    }

    @Override
    public void readCharacteristic(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<byte[]> response) {
        // A read always fails here (-3 when connected, -1 otherwise), while a GATT read on a real
        // device returns the characteristic's value.
        handler.post(() -> response.onFailed(connected ? -3 : -1));
    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value, @NonNull BleResponse<Void> response) {
        handler.post(() -> {
            if (!connected) {
                response.onFailed(-1);
            } else if (!has(serviceUUID, characteristicUUID)) {
                response.onFailed(-3);
            } else {
                response.onResponse(null);
                peripheral.onWrite(serviceUUID, characteristicUUID, value);
            }
        });
    }
}
