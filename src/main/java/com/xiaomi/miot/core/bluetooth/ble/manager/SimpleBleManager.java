/*
 * Extends the base manager with setup for each connection. All listed (service, characteristic)
 * UUID pairs must resolve during service discovery. At initialization it requests the MTU and
 * reads an optional 3-byte version characteristic. Notifications for the listed characteristics
 * are registered and enabled once the device is ready or bonded, whichever comes first. The
 * resolved characteristics and the enabled flag belong to one connection and are reset on
 * disconnection, together with the MTU.
 */
package com.xiaomi.miot.core.bluetooth.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.ble.ServiceVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.MtuCallback;
import no.nordicsemi.android.ble.data.Data;

public class SimpleBleManager extends BaseBleManager {
    public static final String TAG = "SimpleBleManager";

    private ServiceVersion mServiceVersion;

    /**
     * Resolved characteristics for the required pairs; null until first resolved in a connection,
     * and set back to null on disconnection.
     */
    private List<BluetoothGattCharacteristic> mRequiredNotificationCharacteristics;

    /**
     * Makes sure notifications are enabled only once per connection, although both onDeviceReady
     * and onBonded trigger it.
     */
    private boolean mRequiredNotificationsEnabled = false;

    private List<Pair<UUID, UUID>> mRequiredNotificationUUIDs;

    /**
     * Zero unless a constructor supplies it; zero or below makes initialize request 517.
     */
    private int mCustomMtuSize;

    private Pair<UUID, UUID> mVersionServiceUUID;

    public SimpleBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback deviceStateCallback, @Nullable List<Pair<UUID, UUID>> uuids) {
        super(context, deviceStateCallback);
        this.mRequiredNotificationUUIDs = uuids;
    }

    public SimpleBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback deviceStateCallback, @Nullable List<Pair<UUID, UUID>> uuids, int mtuSize) {
        super(context, deviceStateCallback);
        this.mRequiredNotificationUUIDs = uuids;
        this.mCustomMtuSize = mtuSize;
    }

    public SimpleBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback deviceStateCallback, @Nullable List<Pair<UUID, UUID>> uuids,
                            @Nullable Pair<UUID, UUID> versionServiceUUID) {
        super(context, deviceStateCallback);
        this.mRequiredNotificationUUIDs = uuids;
        this.mVersionServiceUUID = versionServiceUUID;
    }

    public SimpleBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback deviceStateCallback, @Nullable List<Pair<UUID, UUID>> uuids,
                            @Nullable Pair<UUID, UUID> versionServiceUUID, int mtuSize) {
        super(context, deviceStateCallback);
        this.mRequiredNotificationUUIDs = uuids;
        this.mVersionServiceUUID = versionServiceUUID;
        this.mCustomMtuSize = mtuSize;
    }

    /**
     * Resolves only while the cache is null, so it runs once per connection. Pairs that do not
     * resolve are skipped and the list comes out shorter: three pairs with one missing give two
     * entries.
     */
    private void convertUUIDsToCharacteristics() {
        if (mRequiredNotificationUUIDs != null && mRequiredNotificationCharacteristics == null) {
            mRequiredNotificationCharacteristics = new ArrayList<>();
            for (Pair<UUID, UUID> uuidPair : mRequiredNotificationUUIDs) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic = getCharacteristic(uuidPair.first, uuidPair.second);

                if (bluetoothGattCharacteristic != null) {
                    mRequiredNotificationCharacteristics.add(bluetoothGattCharacteristic);
                }
            }
        }
    }

    /**
     * Skips when no GATT is stored. The flag is set even when nothing is listed, so a later ready
     * or bonded event does not try again. The enable requests are queued without a failure
     * callback.
     */
    private void enableInitNotifications() {
        if (mDuplicatedBluetoothGatt != null && !mRequiredNotificationsEnabled) {
            convertUUIDsToCharacteristics();
            if (mRequiredNotificationCharacteristics != null) {
                for (BluetoothGattCharacteristic characteristic : mRequiredNotificationCharacteristics) {
                    registerNotificationCallback(characteristic);
                    enableNotifications(characteristic).enqueue();
                }
            }
            mRequiredNotificationsEnabled = true;
        }
    }

    /**
     * A version that is not greaterOrEqual to the stored one is ignored, so the stored version
     * only moves upward as ServiceVersion compares them.
     */
    private void setServiceVersion(ServiceVersion serviceVersion) {
        if (!serviceVersion.greaterOrEqual(mServiceVersion)) {
            return;
        }
        BleLog.e(TAG, "Service version:" + serviceVersion);

        mServiceVersion = serviceVersion;
    }

    public ServiceVersion getServiceVersion() {
        return mServiceVersion;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // 517 is the largest MTU that can be requested
        requestMtu(mCustomMtuSize > 0 ? mCustomMtuSize : 517).with(new MtuCallback() {
            @Override
            public void onMtuChanged(@NonNull BluetoothDevice device, int mtu) {

            }
        }).enqueue();

        // The version read is queued only when a pair was given and it resolves; values that are
        // not exactly 3 bytes long are ignored.
        if (mVersionServiceUUID != null) {
            BluetoothGattCharacteristic characteristic = getCharacteristic(mVersionServiceUUID.first, mVersionServiceUUID.second);
            if (characteristic != null) {
                readCharacteristic(characteristic).with(new DataReceivedCallback() {
                    @Override
                    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                        if (data.getValue() != null && data.getValue().length == 3) {
                            SimpleBleManager.this.setServiceVersion(new ServiceVersion(data.getValue()));
                        }
                    }
                }).enqueue();
            }
        }
    }

    @Override
    protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
        if (!super.isRequiredServiceSupported(gatt)) {
            return false;
        }

        // Every listed pair must resolve: with three pairs and two found, 2 != 3 and the device is
        // rejected. With no list, any device the base accepts passes.
        if (mRequiredNotificationUUIDs != null) {
            convertUUIDsToCharacteristics();
            return mRequiredNotificationCharacteristics != null && mRequiredNotificationUUIDs.size() == mRequiredNotificationCharacteristics.size();
        }

        return true;
    }

    @Override
    public void onBonded(BluetoothDevice device) {
        super.onBonded(device);

        enableInitNotifications();
    }

    /**
     * Clears the connection's cache and flag so the next connection resolves and enables again,
     * and resets the MTU to 23, the BLE default.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int reason) {
        super.onDeviceDisconnected(device, reason);

        if (mRequiredNotificationCharacteristics != null) {
            mRequiredNotificationCharacteristics.clear();
            mRequiredNotificationCharacteristics = null;
        }

        mRequiredNotificationsEnabled = false;
        overrideMtu(23);
    }

    @Override
    protected void onDeviceReady() {
        super.onDeviceReady();
        enableInitNotifications();
    }
}
