/*
 * Wraps the Nordic BleManager request queue in a callback-style API in which each operation
 * reports through a BleResponse: connect, bond, read, write, enable or disable notifications, and
 * disconnect. Service discovery stores the connected BluetoothGatt in mDuplicatedBluetoothGatt,
 * and every characteristic lookup goes through it, so characteristic operations only find anything
 * after discovery and until services are invalidated. Incoming notifications flow from a
 * per-characteristic NotificationReceiver to every BleResponse registered for that characteristic
 * UUID. Bonding and connection events from the library observers are forwarded as device addresses
 * to a BleDeviceStateCallback, and subclasses can narrow which devices are accepted by overriding
 * the service check.
 */
package com.xiaomi.miot.core.bluetooth.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.observer.BondingObserver;
import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.ble.utils.ParserUtils;

public abstract class BaseBleManager extends BleManager {
    private static final String TAG = "BleManager";

    /**
     * Passes each notification of one characteristic to the responses registered for its UUID;
     * registerNotificationCallback installs one instance per characteristic.
     */
    private class NotificationReceiver implements DataReceivedCallback {
        private final BluetoothGattCharacteristic characteristic;

        NotificationReceiver(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }

        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            // The list is looked up by UUID when data arrives, so responses added or removed after
            // the receiver was installed are honoured; with no list, nothing happens.
            List<BleResponse<byte[]>> responses = mNotificationResponses.get(characteristic.getUuid());
            if (responses != null) {
                // Iterating over a copy lets a response add or remove responses for this UUID from
                // inside onResponse without a ConcurrentModificationException on the live list.
                List<BleResponse<byte[]>> copiedResponses = new ArrayList<>(responses);
                Iterator<BleResponse<byte[]>> iterator = copiedResponses.iterator();
                while (iterator.hasNext()) {
                    BleResponse<byte[]> bleResponse = iterator.next();
                    bleResponse.onResponse(data.getValue());

                }
            }
        }
    }

    /**
     * Turns a failed library request into onFailed with the library's status code; enqueueRequest
     * attaches one to every request.
     */
    private static class GeneralFailCallback implements FailCallback {
        private BleResponse bleResponse;

        GeneralFailCallback(@NonNull BleResponse bleResponse) {
            this.bleResponse = bleResponse;
        }

        @Override
        public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
            bleResponse.onFailed(status);
        }
    }

    /**
     * Forwards bonding success and failure to the overridable onBonded and onBondingFailed; a
     * bonding-required event is ignored.
     */
    private final BondingObserver mBondingObserver = new BondingObserver() {
        @Override
        public void onBonded(@NonNull BluetoothDevice device) {
            BaseBleManager.this.onBonded(device);
        }

        @Override
        public void onBondingRequired(@NonNull BluetoothDevice device) {

        }

        @Override
        public void onBondingFailed(@NonNull BluetoothDevice device) {
            BaseBleManager.this.onBondingFailed(device);
        }
    };

    /**
     * Only connected and disconnected events are forwarded, to the overridable methods below;
     * connecting, failed-to-connect, ready and disconnecting events do nothing here.
     */
    private final ConnectionObserver mConnectionObserver = new ConnectionObserver() {
        @Override
        public void onDeviceConnecting(@NonNull BluetoothDevice device) {

        }

        @Override
        public void onDeviceConnected(@NonNull BluetoothDevice device) {
            BaseBleManager.this.onDeviceConnected(device);
        }

        @Override
        public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {

        }

        @Override
        public void onDeviceReady(@NonNull BluetoothDevice device) {

        }

        @Override
        public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {

        }

        @Override
        public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {
            BaseBleManager.this.onDeviceDisconnected(device, reason);
        }
    };

    private final BleDeviceStateCallback mDeviceStateCallback;

    /**
     * Records which characteristics already have a receiver, so registerNotificationCallback
     * installs at most one each; it is emptied when services are invalidated, and an entry is
     * dropped when notifications are disabled.
     */
    private Map<BluetoothGattCharacteristic, NotificationReceiver> mNotificationReceivers = new HashMap<>();

    /**
     * Notification listeners keyed by characteristic UUID only; the service UUID passed to add and
     * remove is not part of the key, so equal characteristic UUIDs under different services share
     * one list.
     */
    private Map<UUID, List<BleResponse<byte[]>>> mNotificationResponses = new HashMap<>();

    /**
     * Set during service discovery and cleared when services are invalidated; while it is null,
     * every characteristic lookup returns null.
     */
    protected BluetoothGatt mDuplicatedBluetoothGatt;


    /**
     * The observers are installed here, so the overridable event methods receive bonding and
     * connection events from the first connection on.
     */
    public BaseBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback deviceStateCallback) {
        super(context);
        this.mDeviceStateCallback = deviceStateCallback;
        setBondingObserver(mBondingObserver);
        setConnectionObserver(mConnectionObserver);
    }

    /**
     * Attaches the shared failure path before queuing, so a request whose done callback never runs
     * still answers its response through onFailed.
     */
    private void enqueueRequest(@NonNull Request request, @NonNull BleResponse<?> response) {
        request.fail(new GeneralFailCallback(response)).enqueue();
    }

    /**
     * Adds the response once; adding the same object again changes nothing. Receiving also needs
     * registerNotificationCallback and notifications enabled on the device.
     */
    public void addNotificationResponse(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<byte[]> response) {
        List<BleResponse<byte[]>> notificationResponses = mNotificationResponses.get(characteristicUUID);
        if (notificationResponses == null) {
            notificationResponses = new ArrayList<>();
            mNotificationResponses.put(characteristicUUID, notificationResponses);
        }
        if (!notificationResponses.contains(response)) {
            notificationResponses.add(response);
        }
    }

    /**
     * Connects with three retries 100 ms apart. With no Bluetooth adapter, the method returns
     * without calling response. On success it hands over the GATT captured during discovery, or
     * reports onFailed(-2) if none was captured.
     */
    public void connect(String macAddress, boolean autoConnect, @NonNull BleResponse<BluetoothGatt> response) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            Request request = connect(adapter.getRemoteDevice(macAddress))
                    .useAutoConnect(autoConnect)
                    .retry(3, 100)
                    .done(new SuccessCallback() {
                        @Override
                        public void onRequestCompleted(@NonNull BluetoothDevice device) {
                            BluetoothGatt bluetoothGatt = mDuplicatedBluetoothGatt;
                            if (bluetoothGatt != null) {
                                response.onResponse(bluetoothGatt);
                            } else {
                                response.onFailed(-2);
                            }
                        }
                    });
            enqueueRequest(request, response);
        }
    }

    /**
     * Works like the other connect, but the caller chooses the retry count, the delay between
     * retries and the timeout, which go straight to the request.
     */
    public void connect(String macAddress, boolean autoConnect, int retryCount, int delay, long timeout, @NonNull BleResponse<BluetoothGatt> response) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            Request request = connect(adapter.getRemoteDevice(macAddress))
                    .useAutoConnect(autoConnect)
                    .retry(retryCount, delay)
                    .timeout(timeout)
                    .done(new SuccessCallback() {
                        @Override
                        public void onRequestCompleted(@NonNull BluetoothDevice device) {
                            BluetoothGatt bluetoothGatt = mDuplicatedBluetoothGatt;
                            if (bluetoothGatt != null) {
                                response.onResponse(bluetoothGatt);
                            } else {
                                response.onFailed(-2);
                            }
                        }
                    });
            enqueueRequest(request, response);
        }
    }

    /**
     * Queues the library's ensureBond request; success answers with null, and failure goes through
     * GeneralFailCallback.
     */
    public void createBond(@NonNull BleResponse<Void> response) {
        Request request = ensureBond().done(new SuccessCallback() {
            @Override
            public void onRequestCompleted(@NonNull BluetoothDevice device) {
                response.onResponse(null);
            }
        });
        enqueueRequest(request, response);
    }

    /**
     * If the lookup fails, the helper has already reported it, so nothing is queued. After
     * success, the receiver entry is dropped so a later registration installs a fresh receiver;
     * listeners in mNotificationResponses are kept.
     */
    public void disableNotifications(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<Void> response) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID, response);
        if (characteristic != null) {
            Request request = disableNotifications(characteristic).done(new SuccessCallback() {
                @Override
                public void onRequestCompleted(@NonNull BluetoothDevice device) {
                    mNotificationReceivers.remove(characteristic);
                    response.onResponse(null);
                }
            });
            enqueueRequest(request, response);
        }
    }

    public void disconnect(@NonNull BleResponse<Void> response) {
        Request request = disconnect().done(new SuccessCallback() {
            @Override
            public void onRequestCompleted(@NonNull BluetoothDevice device) {
                response.onResponse(null);
            }
        });
        enqueueRequest(request, response);
    }

    /**
     * Only queues the request to the device; listeners get the notifications only if
     * registerNotificationCallback has also been called for this characteristic.
     */
    public void enableNotifications(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<Void> response) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID, response);
        if (characteristic != null) {
            Request request = enableNotifications(characteristic).done(new SuccessCallback() {
                @Override
                public void onRequestCompleted(@NonNull BluetoothDevice device) {
                    response.onResponse(null);
                }
            });
            enqueueRequest(request, response);
        }
    }

    /**
     * Package-private lookup that reports nothing: it returns null when there is no GATT, the
     * service is absent, or the service lacks the characteristic.
     */
    BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt bluetoothGatt = mDuplicatedBluetoothGatt;
        if (bluetoothGatt != null) {
            BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
            if (service != null) {
                return service.getCharacteristic(characteristicUUID);
            }
        }
        return null;
    }

    /**
     * Returns the library's current MTU value rather than any stored request size.
     */
    public int getRequestedMtu() {
        return getMtu();
    }

    /**
     * The library calls this during service discovery; the base stores the GATT and accepts every
     * device. Subclasses call it first, so the GATT is stored even when they then reject the
     * device.
     */
    @Override
    protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
        mDuplicatedBluetoothGatt = gatt;
        return true;
    }

    @Override
    public void log(int priority, @NonNull String message) {
        // INFO and WARN are logged as warnings, ERROR and ASSERT as errors, the rest as debug
        if (priority == Log.INFO || priority == Log.WARN || priority == Log.ERROR || priority == Log.ASSERT) {
            if (priority == Log.ERROR || priority == Log.ASSERT) {
                BleLog.e(TAG, message);
            } else {
                BleLog.w(TAG, message);
            }
        } else {
            BleLog.d(TAG, message);
        }
    }

    /**
     * Overridable hooks called by the observers; each passes only the device address to the state
     * callback.
     */
    public void onBonded(BluetoothDevice device) {
        if (mDeviceStateCallback != null) {
            mDeviceStateCallback.onBonded(device.getAddress());
        }
    }

    public void onBondingFailed(BluetoothDevice device) {
        if (mDeviceStateCallback != null) {
            mDeviceStateCallback.onBondingFailed(device.getAddress());
        }
    }

    public void onDeviceConnected(BluetoothDevice device) {
        if (mDeviceStateCallback != null) {
            mDeviceStateCallback.onDeviceConnected(device.getAddress());
        }
    }

    /**
     * The reason code stays available to overrides but is not passed to the state callback.
     */
    public void onDeviceDisconnected(BluetoothDevice device, int reason) {
        if (mDeviceStateCallback != null) {
            mDeviceStateCallback.onDeviceDisconnected(device.getAddress());
        }
    }

    /**
     * After invalidation, lookups fail until discovery runs again, and receivers must be
     * registered again because their map is cleared.
     */
    @Override
    protected void onServicesInvalidated() {
        mDuplicatedBluetoothGatt = null;
        mNotificationReceivers.clear();
    }

    /**
     * The value arrives through the data callback; completion itself sends nothing more to the
     * response.
     */
    public void readCharacteristic(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<byte[]> response) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID, response);
        if (characteristic != null) {
            Request request = readCharacteristic(characteristic).with(new DataReceivedCallback() {
                @Override
                public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                    response.onResponse(data.getValue());
                }
            });
            enqueueRequest(request, response);
        }
    }

    /**
     * Returns false without reporting anything when the characteristic cannot be found, for
     * example before discovery has stored the GATT.
     */
    public boolean registerNotificationCallback(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic != null) {
            registerNotificationCallback(characteristic);
            return true;
        }
        return false;
    }

    public void removeBond(@NonNull BleResponse<Void> response) {
        Request request = removeBond().done(new SuccessCallback() {
            @Override
            public void onRequestCompleted(@NonNull BluetoothDevice device) {
                response.onResponse(null);
            }
        });
        enqueueRequest(request, response);
    }

    /**
     * Removing a response that was never added, or one for an unknown UUID, does nothing.
     */
    public void removeNotificationResponse(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<byte[]> response) {
        List<BleResponse<byte[]>> notificationResponses = mNotificationResponses.get(characteristicUUID);
        if (notificationResponses != null) {
            notificationResponses.remove(response);
        }
    }

    /**
     * The write uses the characteristic's current write type, so the caller sets that type on the
     * characteristic beforehand if it matters. The data callback only logs what was sent; the
     * response is answered when the request completes.
     */
    public void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value, @NonNull BleResponse<Void> response) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID, response);
        if (characteristic != null) {
            final int type = characteristic.getWriteType();
            Request request = writeCharacteristic(characteristic, value, type)
                    .with(new DataSentCallback() {
                        @Override
                        public void onDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {
                            if (data.getValue() != null) {
                                BleLog.d(TAG, "onDataSent  value: " + ParserUtils.parse(data.getValue()) + " write type " + type);
                            }
                        }
                    })
                    .done(new SuccessCallback() {
                        @Override
                        public void onRequestCompleted(@NonNull BluetoothDevice device) {
                            response.onResponse(null);
                        }
                    });
            enqueueRequest(request, response);
        }
    }

    /**
     * Installs at most one receiver per characteristic, and a repeat call keeps the first. The
     * library then hands each notification of this characteristic to that receiver.
     */
    void registerNotificationCallback(@NonNull BluetoothGattCharacteristic characteristic) {
        if (mNotificationReceivers.get(characteristic) == null) {
            NotificationReceiver receiver = new NotificationReceiver(characteristic);
            setNotificationCallback(characteristic).with(receiver);
            mNotificationReceivers.put(characteristic, receiver);
        }
    }

    /**
     * Lookup used by the public operations that reports its own failure: onFailed(-3) when
     * connected, onFailed(-1) when not. It then returns null, so the caller queues nothing.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID, @NonNull BleResponse<?> response) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic != null) {
            return characteristic;
        } else {
            if (isConnected()) {
                response.onFailed(-3);
            } else {
                response.onFailed(-1);
            }
            return null;
        }
    }
}
