// Part of the BluetoothKit stand-in: a peripheral speaking the [N, cmd, data...] frames of the air
// purifier and tire monitor (N = bytes after the first; replies set bit 7 of cmd, 0x7F = error).
package com.inuker.bluetooth.library.standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class FramedPeripheral extends Peripheral {
    protected final UUID service;
    private final Map<UUID, List<UUID>> services = new LinkedHashMap<>();

    protected FramedPeripheral(String address, String name, UUID service, UUID... characters) {
        super(address, name);
        this.service = service;
        services.put(service, new ArrayList<>(Arrays.asList(characters)));
    }

    @Override
    public Map<UUID, List<UUID>> getServices() {
        return services;
    }

    /** The reply payload for a command, or null for no reply. */
    protected abstract byte[] handle(UUID character, int cmd, byte[] data);

    /** The characteristics a reply to a write on the given one is notified on. */
    protected List<UUID> replyCharacters(UUID written) {
        return services.get(service);
    }

    @Override
    public void onWrite(UUID svc, UUID character, byte[] value) {
        if (value.length < 2) {
            return;
        }
        int cmd = value[1] & 0x7F;
        int end = Math.min(value.length, (value[0] & 0xff) + 1);
        byte[] reply = handle(character, cmd, Arrays.copyOfRange(value, 2, Math.max(end, 2)));
        if (reply != null) {
            byte[] frame = frame(cmd | 0x80, reply);
            for (UUID c : replyCharacters(character)) {
                notifyApp(service, c, frame);
            }
        }
    }

    protected static byte[] frame(int cmd, byte[] data) {
        byte[] out = new byte[data.length + 2];
        out[0] = (byte) (data.length + 1);
        out[1] = (byte) cmd;
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    protected static byte[] le(long value, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    protected static int le(byte[] data, int offset, int length) {
        int v = 0;
        for (int i = length - 1; i >= 0; i--) {
            v = (v << 8) | (data[offset + i] & 0xff);
        }
        return v;
    }

    /** AD structures: complete local name (0x09) and manufacturer data (0xFF). */
    protected byte[] advertisement(byte[] manufacturerData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = getName() == null ? new byte[0] : getName().getBytes();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(manufacturerData.length + 1);
        out.write(0xFF);
        out.write(manufacturerData, 0, manufacturerData.length);
        return out.toByteArray();
    }

    protected static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
