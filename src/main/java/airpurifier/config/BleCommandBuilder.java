/*
 * Encodes outgoing commands and decodes replies and advertisements for the purifier's BLE
 * protocol. Every build or query method funnels into frame with its command code, and several
 * pairs give identical frames. parseData and parseAdvertising decode payloads with le and return
 * null for missing or short input. The class holds no state.
 */
package airpurifier.config;

import com.mibetro.airpurifier.model.AirPurifierAdvertsingData;
import com.mibetro.airpurifier.model.AirPurifierRunTime;
import com.mibetro.airpurifier.model.BindNotifyResult;

import java.nio.charset.StandardCharsets;

/**
 * Builds the air purifier's command frames and reads its replies. A frame is
 * [N, cmd, data...] with N the number of bytes after the first; a reply has the same shape
 * (cmd with bit 7 set, 0x7F for an error). Multi-byte numbers are little-endian.
 */
public class BleCommandBuilder {
    /**
     * These command codes are sent as byte 1 of a frame; the setting commands (10, 11, 19) and
     * their reading counterparts (13, 14, 20) use separate codes.
     */
    public static final byte CMD_AUTH = 1;
    public static final byte CMD_TIMESTAMP = 2;
    public static final byte CMD_CONNECT_KEY = 3;
    public static final byte CMD_CHANNEL = 4;
    public static final byte CMD_FIRMWARE = 5;
    public static final byte CMD_SET_WORK_MODE = 10;
    public static final byte CMD_SET_SWITCH = 11;
    public static final byte CMD_FILTER_TIME = 12;
    public static final byte CMD_WORK_MODE = 13;
    public static final byte CMD_SWITCH = 14;
    public static final byte CMD_PM25 = 15;
    public static final byte CMD_RUN_TIME = 16;
    public static final byte CMD_FILTER_INFO = 17;
    public static final byte CMD_PM_STATUS = 18;
    public static final byte CMD_SET_FILTER_TYPE = 19;
    public static final byte CMD_FILTER_TYPE = 20;
    public static final byte CMD_FACTORY_RESET = 62;

    /**
     * Concatenates the parts in order after a two-byte header. Example: frame(CMD_SET_SWITCH, {1})
     * gives len 1 and [2, 11, 1], and with no parts it gives [1, cmd]. The length byte is cast, so
     * payloads over 254 bytes wrap.
     */
    static byte[] frame(byte cmd, byte[]... parts) {
        int len = 0;
        for (byte[] part : parts) {
            len += part.length;
        }
        byte[] out = new byte[len + 2];
        out[0] = (byte) (len + 1);
        out[1] = cmd;
        int offset = 2;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }

    /**
     * Reads from the highest index down, so data[offset] ends up in the lowest byte: [0x34, 0x12]
     * gives 0x1234 (4660). Four bytes with the top one at 0x80 or more yield a negative int, and
     * an offset past the end throws ArrayIndexOutOfBoundsException.
     */
    static int le(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    /**
     * Parses colon-separated hex pairs, so "0A:1B:..." gives 0x0A, 0x1B and so on. Missing parts
     * stay zero, extra parts are ignored, and a non-hex part throws NumberFormatException.
     */
    static byte[] macBytes(String mac) {
        byte[] out = new byte[6];
        String[] parts = mac == null ? new String[0] : mac.split(":");
        for (int i = 0; i < out.length && i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    /**
     * String.getBytes with US_ASCII replaces characters outside ASCII with '?'; a null id throws
     * NullPointerException.
     */
    public static byte[] buildAuthCommand(String userId) {
        return frame(CMD_AUTH, userId.getBytes(StandardCharsets.US_ASCII));
    }

    public static byte[] buildTimestampCommand(byte[] timestamp) {
        return frame(CMD_TIMESTAMP, timestamp);
    }

    /**
     * The payload is six MAC bytes followed by the key text, so N is 7 plus the key's length.
     */
    public static byte[] buildConnectKeyCommand(String mac, String connectKey) {
        return frame(CMD_CONNECT_KEY, macBytes(mac), connectKey.getBytes(StandardCharsets.US_ASCII));
    }

    public static byte[] buildStringCommand(String mac, String connectKey) {
        return buildConnectKeyCommand(mac, connectKey);
    }

    public static byte[] buildChannelCommand() {
        return frame(CMD_CHANNEL);
    }

    public static byte[] buildAckCommand() {
        return frame(CMD_CHANNEL);
    }

    public static byte[] buildFirmwareCommand() {
        return frame(CMD_FIRMWARE);
    }

    public static byte[] buildFirmwareVersionRequest() {
        return frame(CMD_FIRMWARE);
    }

    public static byte[] workModeCommand(int mode) {
        return frame(CMD_SET_WORK_MODE, new byte[]{(byte) mode});
    }

    public static byte[] switchCommand(int on) {
        return frame(CMD_SET_SWITCH, new byte[]{(byte) on});
    }

    public static byte[] filterTimeCommand(byte[] silent, byte[] standard, byte[] speed) {
        return frame(CMD_FILTER_TIME, silent, standard, speed);
    }

    /**
     * The arguments arrive speed first but are passed on reordered, so the frame still reads
     * silent, standard, speed.
     */
    public static byte[] buildQueryRuntimeCommand(byte[] speed, byte[] standard, byte[] silent) {
        return filterTimeCommand(silent, standard, speed);
    }

    public static byte[] queryWorkMode() {
        return frame(CMD_WORK_MODE);
    }

    public static byte[] buildWorkModeRequest() {
        return frame(CMD_WORK_MODE);
    }

    public static byte[] querySwitchStatus() {
        return frame(CMD_SWITCH);
    }

    public static byte[] buildSwitchStatusRequest() {
        return frame(CMD_SWITCH);
    }

    public static byte[] buildPm25Request() {
        return frame(CMD_PM25);
    }

    public static byte[] buildRunTimeRequest() {
        return frame(CMD_RUN_TIME);
    }

    public static byte[] buildFilterInfoRequest() {
        return frame(CMD_FILTER_INFO);
    }

    public static byte[] buildPmStatusRequest() {
        return frame(CMD_PM_STATUS);
    }

    public static byte[] filterTypeCommand(int type) {
        return frame(CMD_SET_FILTER_TYPE, new byte[]{(byte) type});
    }

    public static byte[] buildChangeTypeCommand(int type) {
        return filterTypeCommand(type);
    }

    public static byte[] buildFilterTypeRequest() {
        return frame(CMD_FILTER_TYPE);
    }

    public static byte[] factoryResetCommand() {
        return frame(CMD_FACTORY_RESET);
    }

    /**
     * A reset reply is [2, 62 | 0x80, 1].
     */
    public static boolean isResetSuccess(byte[] reply) {
        // Masking with 0x7F drops the reply bit, so 0xBE (-66 as a byte) becomes 62. A status byte
        // other than 1 gives false.
        return reply != null && reply.length >= 3 && (reply[1] & 0x7F) == CMD_FACTORY_RESET && reply[2] == 1;
    }

    /**
     * The payload of a reply by command: 1 [timestamp(4), connect key (text)], 2 and 3 [1 = ok],
     * 4 [channel(4)], 5 [version text], 10/11/13/14/18/19/20 [value(1)], 15 [PM2.5(2)], 12 and 16
     * [silent(4), standard(4), speed(4)]. Anything shorter than its layout gives null.
     */
    public static Object parseData(byte cmd, byte[] data) {
        // cmd must be the code without the reply bit: a raw 0x81 is negative as a byte, matches no
        // case and yields null. The result type depends on cmd, so callers cast it.
        if (data == null) {
            return null;
        }
        switch (cmd) {
            case CMD_AUTH:
                if (data.length < 5) {
                    return null;
                }
                BindNotifyResult bind = new BindNotifyResult();
                bind.setTimestamp(le(data, 0, 4));
                // The connect key is every byte after the timestamp, at least one byte since the
                // length is checked above.
                bind.setConnectKey(new String(data, 4, data.length - 4, StandardCharsets.US_ASCII));
                return bind;
            case CMD_TIMESTAMP:
            case CMD_CONNECT_KEY:
                // Returns Boolean true only for a first byte of exactly 1.
                return data.length >= 1 ? data[0] == 1 : null;
            case CMD_CHANNEL:
                // Channel values at or above 0x80000000 come out negative.
                return data.length >= 4 ? le(data, 0, 4) : null;
            case CMD_FIRMWARE:
                return new String(data, StandardCharsets.US_ASCII);
            case CMD_PM25:
                // Two bytes never reach the int sign bit, so PM2.5 spans 0 to 65535.
                return data.length >= 2 ? le(data, 0, 2) : null;
            case CMD_FILTER_TIME:
            case CMD_RUN_TIME:
                // Bytes past the twelfth are ignored.
                if (data.length < 12) {
                    return null;
                }
                AirPurifierRunTime runTime = new AirPurifierRunTime();
                runTime.setSilent_op_time(le(data, 0, 4));
                runTime.setStandard_op_time(le(data, 4, 4));
                runTime.setSpeed_op_time(le(data, 8, 4));
                return runTime;
            case CMD_SET_WORK_MODE:
            case CMD_SET_SWITCH:
            case CMD_WORK_MODE:
            case CMD_SWITCH:
            case CMD_PM_STATUS:
            case CMD_SET_FILTER_TYPE:
            case CMD_FILTER_TYPE:
            case CMD_FACTORY_RESET:
                // Gives an unsigned value from 0 to 255; a reset reply here yields its status
                // byte, not the boolean that isResetSuccess computes.
                return data.length >= 1 ? data[0] & 0xff : null;
            default:
                return null;
        }
    }

    /**
     * Manufacturer data of the advertisement: [0-1] maker id, [2] switch, [3] work mode,
     * [4-5] PM2.5, [6] PM status, [7] filter type, [8-11] silent, [12-15] standard, [16-19] speed
     * run times. Null when shorter.
     */
    public static AirPurifierAdvertsingData parseAdvertising(byte[] bytes) {
        // Bytes 0 and 1 are not read, and anything past byte 19 is ignored. Example: bytes 4 and 5
        // of 0x23, 0x00 give a PM2.5 of 35.
        if (bytes == null || bytes.length < 20) {
            return null;
        }
        AirPurifierAdvertsingData data = new AirPurifierAdvertsingData();
        data.setSwitchStatus(bytes[2] & 0xff);
        data.setWorkMode(bytes[3] & 0xff);
        data.setPm_25(le(bytes, 4, 2));
        data.setPm_status(bytes[6] & 0xff);
        data.setFilterType(bytes[7] & 0xff);
        data.setSilent_op_time(le(bytes, 8, 4));
        data.setStandard_op_time(le(bytes, 12, 4));
        data.setSpeed_op_time(le(bytes, 16, 4));
        return data;
    }
}
