// Part of the BluetoothKit stand-in: an air purifier. It binds the first user that asks (and hands
// out a connect key), checks the key on later connections, keeps the mode, switch and filter
// settings it is given, and reports PM2.5 and run times. Replies go out on every characteristic.
package com.inuker.bluetooth.library.standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class AirPurifierPeripheral extends FramedPeripheral {
    public int channel = 1;
    public String firmware = "1.0.1";
    public int workMode = 1;
    public int switchStatus = 1;
    public int pm25 = 35;
    public int pmStatus = 1;
    public int filterType;
    public int silentTime;
    public int standardTime;
    public int speedTime;
    private String connectKey;
    private int timestamp;
    private boolean bound;

    public AirPurifierPeripheral(String address, String name, UUID service, UUID... characters) {
        super(address, name, service, characters);
    }

    private byte[] runTimes() {
        return concat(le(silentTime, 4), le(standardTime, 4), le(speedTime, 4));
    }

    @Override
    public byte[] getScanRecord() {
        return advertisement(concat(le(0x0A01, 2), new byte[]{(byte) switchStatus, (byte) workMode},
                le(pm25, 2), new byte[]{(byte) pmStatus, (byte) filterType}, runTimes()));
    }

    @Override
    protected byte[] handle(UUID character, int cmd, byte[] data) {
        switch (cmd) {
            case 1:
                timestamp = (int) (System.currentTimeMillis() / 1000);
                connectKey = Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase();
                return concat(le(timestamp, 4), connectKey.getBytes(StandardCharsets.US_ASCII));
            case 2:
                return new byte[]{(byte) (data.length >= 4 && le(data, 0, 4) == timestamp ? 1 : 0)};
            case 3: {
                String key = data.length > 6 ? new String(data, 6, data.length - 6, StandardCharsets.US_ASCII) : "";
                boolean ok = key.equals(connectKey);
                bound |= ok;
                return new byte[]{(byte) (ok ? 1 : 0)};
            }
            case 4:
                return le(channel, 4);
            case 5:
                return firmware.getBytes(StandardCharsets.US_ASCII);
            case 10:
                workMode = data.length > 0 ? data[0] : workMode;
                return new byte[]{(byte) workMode};
            case 11:
                switchStatus = data.length > 0 ? data[0] : switchStatus;
                return new byte[]{(byte) switchStatus};
            case 12:
                if (data.length >= 12) {
                    silentTime = le(data, 0, 4);
                    standardTime = le(data, 4, 4);
                    speedTime = le(data, 8, 4);
                }
                return runTimes();
            case 13:
                return new byte[]{(byte) workMode};
            case 14:
                return new byte[]{(byte) switchStatus};
            case 15:
                return le(pm25, 2);
            case 16:
                return runTimes();
            case 17:
            case 20:
                return new byte[]{(byte) filterType};
            case 18:
                return new byte[]{(byte) pmStatus};
            case 19:
                filterType = data.length > 0 ? data[0] : filterType;
                return new byte[]{(byte) filterType};
            case 62:
                bound = false;
                connectKey = null;
                workMode = 1;
                switchStatus = 1;
                return new byte[]{1};
            default:
                return new byte[]{(byte) 0xFF};
        }
    }

    /** A purifier an earlier bind left bound: the connect key it handed out then. */
    public String boundKey() {
        if (connectKey == null) {
            handle(null, 1, new byte[0]);
        }
        bound = true;
        return connectKey;
    }

    public boolean isBound() {
        return bound;
    }

    @Override
    public String toString() {
        return "AirPurifier" + Arrays.asList(getAddress(), workMode, switchStatus, pm25);
    }
}
