package com.xiaomi.miot.core.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * Bluetooth utility class.
 */
public class BluetoothUtil {

    /**
     * Request to turn on the bluetooth adapter asynchronously.
     *
     * @return Whether the request is successful or not.
     */
    public static boolean openBluetooth() {
        // enable() returns before the adapter is on. The final state arrives later as
        // ACTION_STATE_CHANGED.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.enable();
        }
        return false;
    }

    /**
     * Request to turn off the bluetooth adapter asynchronously.
     *
     * @return Whether the request is successful or not.
     */
    public static boolean closeBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.disable();
        }
        return false;
    }

    /**
     * Bluetooth pair through the MAC address.
     *
     * @param address Device MAC address.
     * @return Whether bonding was started.
     */
    public static boolean createBond(@NonNull String address) {
        // Returns a local Bluetooth object for the MAC address,
        // or throws an exception if the address is invalid.
        BluetoothDevice device = getRemoteDevice(address);
        // Null only when the device has no adapter. A true result means pairing started, not that
        // it succeeded.
        if (device != null) {
            // Start pairing with the device.
            return device.createBond();
        }
        return false;
    }

    /**
     * Get Bluetooth device status.
     *
     * @return Bluetooth device status. Return STATE_OFF (off state) directly if there is no adapter.
     */
    public static int getBluetoothState() {
        // STATE_OFF when there is no adapter, so isBluetoothEnabled() is false on devices without
        // Bluetooth.
        int bluetoothState = BluetoothAdapter.STATE_OFF;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            bluetoothState = mBluetoothAdapter.getState();
        }
        return bluetoothState;
    }

    /**
     * Returns the currently bonded bluetooth devices.
     *
     * @return Bluetooth device set.
     */
    public static Set<BluetoothDevice> getBondDevices() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.getBondedDevices();
        } else {
            // Null, not an empty set, when the device has no Bluetooth adapter. Callers must check
            // for it.
            return null;
        }
    }

    /**
     * Judge the bonding state of the device with MAC address.
     *
     * @param address Device MAC address.
     * @return The bonding state of the device.
     */
    public static int getBondState(@NonNull String address) {
        int bondState = BluetoothDevice.BOND_NONE;
        // Any failure, including a malformed address, is reported as BOND_NONE instead of being
        // thrown.
        try {
            BluetoothDevice device = getRemoteDevice(address);
            if (device != null) {
                bondState = device.getBondState();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bondState;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static int getConnectStatus(@NonNull Context context, @NonNull String address) {
        // Only the GATT profile is queried. A missing system service, no adapter or any exception
        // all count as disconnected.
        int state;
        android.bluetooth.BluetoothManager bluetoothManager =
                (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            try {
                BluetoothDevice device = getRemoteDevice(address);
                if (device != null) {
                    // BluetoothProfile.GATT: 7.
                    state = bluetoothManager.getConnectionState(device,
                            BluetoothProfile.GATT);
                } else {
                    state = BluetoothProfile.STATE_DISCONNECTED;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                state = BluetoothProfile.STATE_DISCONNECTED;
            }
        } else {
            state = BluetoothProfile.STATE_DISCONNECTED;
        }
        return state;
    }

    /**
     * Get the proxy object of the bluetooth device.
     *
     * @param address Device MAC address.
     * @return Return the bluetooth proxy object.
     */
    public static BluetoothDevice getRemoteDevice(@NonNull String address) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = null;
        if (bluetoothAdapter != null) {
            // Throws IllegalArgumentException for a malformed address. For a valid address it
            // returns a device object even if that device was never seen. Null only when there is
            // no adapter.
            device = bluetoothAdapter.getRemoteDevice(address);
        }
        return device;
    }

    /**
     * Judge whether the device supports bluetooth low energy.
     *
     * @param context Operating environment.
     * @return Whether to support.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isBleSupported(@NonNull Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Bluetooth device status is open.
     *
     * @return Bluetooth is available.
     */
    public static boolean isBluetoothEnabled() {
        return getBluetoothState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Judge whether the device is connected or not.
     *
     * @param context Operating environment.
     * @param address Device MAC address.
     * @return Whether the connection status is STATE_CONNECTED or not.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isDeviceConnected(@NonNull Context context, @NonNull String address) {
        return getConnectStatus(context, address) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Remove the binding state of the device.
     *
     * @param address Device MAC address.
     * @return Whether the bond removal was started.
     */
    public static boolean removeBond(@NonNull String address) {
        boolean result = false;
        BluetoothDevice device = getRemoteDevice(address);
        if (device != null) {
            try {
                // removeBond is not public API on BluetoothDevice, so it is looked up by
                // reflection. Any lookup or invoke failure gives false.
                Method removeBond = device.getClass().getMethod("removeBond");
                result = (boolean) removeBond.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Bonded device pairing state.
     *
     * @param mDevice Bluetooth device.
     * @return Pairing state.
     */
    public static int getBondState(@NonNull BluetoothDevice mDevice) {
        return mDevice.getBondState();
    }
}
