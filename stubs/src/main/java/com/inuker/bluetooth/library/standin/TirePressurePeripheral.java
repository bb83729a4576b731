// Part of the BluetoothKit stand-in: a tire pressure monitor with four sensors. It binds a user
// (timestamp + 14-byte key), confirms, verifies md5("%10d" timestamp + MAC without colons, upper
// case + key hex) like the app computes it, keeps sensor ids, thresholds, learn mode, G-sensor and
// LCD settings, and broadcasts the four tire readings, flagging a pressure outside 0.75..1.25 of
// its axle's standard or a temperature above its axle's limit. Positions: 1 LF, 2 RF, 3 RR, 4 LR.
// It keeps a history of readings in 1024-byte pages (timestamp, 0x11223344 when written,
// 0x55667788 when full, page number, then 20-byte records), sent on the history characteristic
// when asked ([1, 1] the first page, [2, 2, n] page n). In learn mode a sensor that wakes up is
// reported unsolicited (command 17 with its id).
package com.inuker.bluetooth.library.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class TirePressurePeripheral extends FramedPeripheral {
    public final byte[][] sensorIds = {{0x11, 0x11, 0x11, 0x11}, {0x22, 0x22, 0x22, 0x22}, {0x33, 0x33, 0x33, 0x33}, {0x44, 0x44, 0x44, 0x44}};
    /** Pressure in tenths of bar and temperature in degrees C per position 1..4. */
    public final int[] pressure = {24, 24, 25, 25};
    public final int[] temperature = {25, 25, 26, 26};
    public final int[] pressureThreshold = {0, 24, 24};
    public final int[] temperatureThreshold = {0, 70, 70};
    public int channel = 12001001;
    public int battery = 90;
    public int learnMode;
    public int gSensor = 1;
    public int lcd = 1;
    public byte[] version = {10, 0, 3, 0};
    private final UUID commandCharacter;
    private final UUID historyCharacter;
    private final List<byte[]> history = new ArrayList<>();
    private final List<Integer> historyTimes = new ArrayList<>();
    private static final int RECORDS_PER_PAGE = 50;
    private int bindTimestamp;
    private byte[] key = new byte[14];

    public TirePressurePeripheral(String address, String name, UUID service, UUID commandCharacter, UUID... others) {
        super(address, name, service, concatUuids(commandCharacter, others));
        this.commandCharacter = commandCharacter;
        this.historyCharacter = others.length > 0 ? others[0] : null;
    }

    private static UUID[] concatUuids(UUID first, UUID[] rest) {
        UUID[] all = Arrays.copyOf(new UUID[]{first}, rest.length + 1);
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    @Override
    protected java.util.List<UUID> replyCharacters(UUID written) {
        return java.util.Collections.singletonList(written);
    }

    private byte[] sensor(int pos) {
        int i = pos - 1;
        int axle = pos <= 2 ? 1 : 2;
        int standard = pressureThreshold[axle];
        int flags = pos;
        flags |= pressure[i] > Math.floor(standard * 1.25) ? 0x08 : 0;
        flags |= pressure[i] < Math.floor(standard * 0.75) ? 0x10 : 0;
        flags |= temperature[i] > temperatureThreshold[axle] ? 0x20 : 0;
        return new byte[]{(byte) pressure[i], (byte) temperature[i], 0, (byte) flags};
    }

    /** Stores the current readings as one history record taken at the given time (seconds). */
    public void recordHistory(int seconds) {
        history.add(concat(sensor(1), sensor(2), sensor(3), sensor(4), new byte[]{(byte) battery, 0, 0, 0}));
        historyTimes.add(seconds);
    }

    /** A sensor woke up near the monitor: in learn mode its id is reported. */
    public void sensorWakesUp(byte[] id) {
        if (learnMode == 1) {
            notifyApp(service, commandCharacter, frame(17 | 0x80, id));
        }
    }

    private byte[] historyPage(int page) {
        byte[] out = new byte[1024];
        int first = page * RECORDS_PER_PAGE;
        if (first < history.size()) {
            int count = Math.min(RECORDS_PER_PAGE, history.size() - first);
            System.arraycopy(le(historyTimes.get(first), 4), 0, out, 0, 4);
            System.arraycopy(le(0x11223344, 4), 0, out, 4, 4);
            System.arraycopy(le(count == RECORDS_PER_PAGE ? 0x55667788 : 0, 4), 0, out, 8, 4);
            System.arraycopy(le(page, 4), 0, out, 16, 4);
            for (int r = 0; r < count; r++) {
                System.arraycopy(history.get(first + r), 0, out, 24 + 20 * r, 20);
            }
        }
        return out;
    }

    @Override
    public void onWrite(UUID svc, UUID character, byte[] value) {
        if (character.equals(historyCharacter) && value.length >= 2) {
            byte[] page = historyPage(value[1] == 1 ? 0 : (value.length > 2 ? value[2] & 0xff : 0));
            for (int i = 0; i < page.length; i += 20) {
                notifyApp(service, historyCharacter, Arrays.copyOfRange(page, i, Math.min(page.length, i + 20)));
            }
            return;
        }
        super.onWrite(svc, character, value);
    }

    @Override
    public byte[] getScanRecord() {
        byte[] mac = new byte[6];
        String[] parts = getAddress().split(":");
        for (int i = 0; i < 6 && i < parts.length; i++) {
            mac[5 - i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return advertisement(concat(le(0x0B01, 2), mac, sensor(1), sensor(2), sensor(3), sensor(4),
                new byte[]{(byte) battery, 0, 1}));
    }

    /** A monitor an earlier bind left bound: the key (hex) it handed out then. */
    public String boundKey() {
        if (Arrays.equals(key, new byte[14])) {
            handle(commandCharacter, 7, new byte[0]);
        }
        return keyHex();
    }

    private String keyHex() {
        StringBuilder sb = new StringBuilder();
        for (byte b : key) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private boolean verify(byte[] data) {
        if (data.length < 18) {
            return false;
        }
        int ts = le(data, 0, 4);
        String content = String.format("%10d", ts) + getAddress().replace(":", "").toUpperCase() + keyHex();
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            return Arrays.equals(Arrays.copyOf(md5, 14), Arrays.copyOfRange(data, 4, 18));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected byte[] handle(UUID character, int cmd, byte[] data) {
        if (!commandCharacter.equals(character)) {
            return null;
        }
        switch (cmd) {
            case 1:
                for (int i = 0; i + 5 <= data.length; i += 5) {
                    int pos = data[i];
                    if (pos >= 1 && pos <= 4) {
                        sensorIds[pos - 1] = Arrays.copyOfRange(data, i + 1, i + 5);
                    }
                }
                return new byte[]{1};
            case 2:
            case 3: {
                int[] target = cmd == 2 ? pressureThreshold : temperatureThreshold;
                if (data.length >= 2 && data[0] >= 1 && data[0] <= 2) {
                    target[data[0]] = data[1] & 0xff;
                }
                return new byte[]{1};
            }
            case 4:
                return le(channel, 4);
            case 5: {
                int pos = data.length > 0 ? data[0] : 1;
                return concat(new byte[]{(byte) pos}, sensorIds[Math.max(1, Math.min(4, pos)) - 1]);
            }
            case 6:
                for (int i = 0; i + 4 <= data.length && i / 4 < 4; i += 4) {
                    sensorIds[i / 4] = Arrays.copyOfRange(data, i, i + 4);
                }
                return new byte[]{1};
            case 7:
                bindTimestamp = (int) (System.currentTimeMillis() / 1000);
                for (int i = 0; i < key.length; i++) {
                    key[i] = (byte) (Math.random() * 256);
                }
                return concat(le(bindTimestamp, 4), key);
            case 8:
                return new byte[]{(byte) (data.length >= 4 && le(data, 0, 4) == bindTimestamp ? 1 : 0)};
            case 9:
                return new byte[]{(byte) (verify(data) ? 1 : 0)};
            case 10:
            case 11: {
                int pos = data.length > 0 && data[0] == 2 ? 2 : 1;
                int[] source = cmd == 10 ? pressureThreshold : temperatureThreshold;
                return new byte[]{(byte) pos, (byte) source[pos]};
            }
            case 12:
                return version;
            case 13:
                return new byte[]{'A', 0, 0, 0};
            case 15:
                learnMode = data.length > 0 ? data[0] & 1 : learnMode;
                return new byte[]{(byte) learnMode};
            case 16:
                return new byte[]{(byte) learnMode};
            case 19:
                gSensor = data.length > 0 ? data[0] : gSensor;
                return new byte[]{(byte) (gSensor & 1)};
            case 20:
                return new byte[]{(byte) (gSensor & 1)};
            case 21:
                lcd = data.length > 0 ? data[0] : lcd;
                return new byte[]{(byte) (lcd & 1)};
            case 22:
                return new byte[]{(byte) (lcd & 1)};
            case 62:
                key = new byte[14];
                return new byte[]{1};
            default:
                return null;
        }
    }
}
