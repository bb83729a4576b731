// Part of the BLE library stand-in: the framing shared by the full- and half-duplex channels.
// A message (AES-encrypted first when encryption is on) is cut into packets of at most MTU - 3
// bytes: [header, index, data...], header bits 0-3 = the sender's flags, bit 7 = last packet,
// index = packet number within the message (0-based, wraps at 256). The receiver joins packets
// from index 0 up to the last one and hands the whole message (decrypted) to its receiver.
package com.xiaomi.miot.core.bluetooth.ble.channel;

import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.ble.channel.IChannelReceiver;
import com.xiaomi.miot.ble.channel.IChannelSender;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.ServiceVersion;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

abstract class BaseChannel implements IChannelSender {
    private static final String TAG = "BleChannel";
    private static final int HEADER = 2;

    final String address;
    final boolean supportsEncryption;
    final UUID serviceUuid;
    final UUID writeUuid;
    final UUID notifyUuid;
    private final IChannelReceiver receiver;
    private int mtu = 23;
    private ServiceVersion serviceVersion = ServiceVersion.ServiceVersion_V0;
    private volatile boolean useAes;
    private volatile String aesKey;
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    private int expectedIndex;
    private int generation;
    private boolean registered;

    private final BleResponse<byte[]> notification = new BleResponse<byte[]>() {
        @Override
        public void onResponse(byte[] data) {
            onPacket(data);
        }

        @Override
        public void onFailed(int code) {
        }
    };

    BaseChannel(String address, boolean supportsEncryption, UUID serviceUuid, UUID writeUuid,
                UUID notifyUuid, IChannelReceiver receiver) {
        this.address = address;
        this.supportsEncryption = supportsEncryption;
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;
        this.receiver = receiver;
    }

    public void setMtu(int mtu) {
        this.mtu = Math.max(mtu, 23);
    }

    public void setServiceVersion(ServiceVersion version) {
        if (version != null) {
            serviceVersion = version;
        }
    }

    public ServiceVersion getServiceVersion() {
        return serviceVersion;
    }

    public void setUseAesEncrypt(boolean use, String key) {
        useAes = use && supportsEncryption;
        aesKey = key;
    }

    public synchronized void reset() {
        inbox.reset();
        expectedIndex = 0;
        generation++;
    }

    public void registerNotificationResponse() {
        if (receiver == null || notifyUuid == null || registered) {
            return;
        }
        BluetoothManager manager = BluetoothManager.get();
        if (manager.registerNotificationCallback(address, serviceUuid, notifyUuid)) {
            registered = manager.addNotificationResponse(address, serviceUuid, notifyUuid, notification);
        }
    }

    public void unregisterNotificationResponse() {
        if (registered) {
            BluetoothManager.get().removeNotificationResponse(address, serviceUuid, notifyUuid, notification);
            registered = false;
        }
    }

    @Override
    public void send(byte[] data, int flags, SendCallback callback) {
        byte[] payload = data == null ? new byte[0] : data;
        if (useAes && aesKey != null) {
            try {
                payload = DeviceAesCrypt.encrypt(aesKey, payload);
            } catch (Exception e) {
                BleLog.e(TAG, "encrypt failed: " + e);
                if (callback != null) {
                    callback.onResult(-1);
                }
                return;
            }
        }
        List<byte[]> packets = split(payload, flags, Math.max(mtu - 3 - HEADER, 1));
        final int startGeneration;
        synchronized (this) {
            startGeneration = generation;
        }
        writeNext(packets, 0, startGeneration, callback);
    }

    static List<byte[]> split(byte[] payload, int flags, int chunk) {
        List<byte[]> packets = new ArrayList<>();
        int offset = 0;
        int index = 0;
        do {
            int len = Math.min(chunk, payload.length - offset);
            byte[] packet = new byte[HEADER + len];
            boolean last = offset + len >= payload.length;
            packet[0] = (byte) ((flags & 0x0f) | (last ? 0x80 : 0));
            packet[1] = (byte) index++;
            System.arraycopy(payload, offset, packet, HEADER, len);
            packets.add(packet);
            offset += len;
        } while (offset < payload.length);
        return packets;
    }

    private void writeNext(final List<byte[]> packets, final int index, final int startGeneration,
                           final SendCallback callback) {
        synchronized (this) {
            if (startGeneration != generation) {
                return;
            }
        }
        if (index >= packets.size()) {
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }
        BluetoothManager.get().write(address, serviceUuid, writeUuid, packets.get(index), new BleResponse<Void>() {
            @Override
            public void onResponse(Void data) {
                writeNext(packets, index + 1, startGeneration, callback);
            }

            @Override
            public void onFailed(int code) {
                BleLog.w(TAG, "write failed " + code);
                if (callback != null) {
                    callback.onResult(-1);
                }
            }
        });
    }

    void onPacket(byte[] packet) {
        if (packet == null || packet.length < HEADER) {
            return;
        }
        byte[] message = null;
        int flags = packet[0] & 0x0f;
        synchronized (this) {
            int index = packet[1] & 0xff;
            if (index == 0) {
                inbox.reset();
                expectedIndex = 0;
            }
            if (index != expectedIndex) {
                BleLog.w(TAG, "packet " + index + " out of order, expected " + expectedIndex);
                inbox.reset();
                expectedIndex = 0;
                return;
            }
            inbox.write(packet, HEADER, packet.length - HEADER);
            expectedIndex = (expectedIndex + 1) & 0xff;
            if ((packet[0] & 0x80) != 0) {
                message = inbox.toByteArray();
                inbox.reset();
                expectedIndex = 0;
            }
        }
        if (message == null || receiver == null) {
            return;
        }
        if (useAes && aesKey != null && message.length > 0) {
            try {
                message = DeviceAesCrypt.decrypt(aesKey, message);
            } catch (Exception e) {
                BleLog.e(TAG, "decrypt failed: " + e + " " + Arrays.toString(message));
                return;
            }
        }
        receiver.onReceive(message, flags);
    }
}
