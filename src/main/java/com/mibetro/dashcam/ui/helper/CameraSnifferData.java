package com.mibetro.dashcam.ui.helper;

import android.text.TextUtils;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

/**
 * Reads the state datagrams the camera broadcasts on its Wi-Fi (CameraSniffer receives them).
 * A datagram is ASCII text of "key=value" lines: seq (a number that grows with every new state),
 * mode, status, short_record (the clip file of a short recording), snapshot (the picture path),
 * ip (the camera's address), gps_time, and last checksum, the sum of the bytes of every line
 * before it (newlines included) modulo 65536.
 */
public class CameraSnifferData {

    public enum DataState {
        NEW, OLD
    }

    /**
     * Sequence number of the last state reported as new; -1 before any.
     */
    public static int crtSeqNum = -1;

    /**
     * gps_time of the last state reported as new; -1 before any.
     */
    public static long mGPSInfoDataTimeStamp = -1;

    public static String packetToString(DatagramPacket packet) {
        return new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.US_ASCII).trim();
    }

    /**
     * 0 when the checksum line matches the bytes before it, -1 otherwise.
     */
    public static int verifyData(String data) {
        if (data == null) {
            return -1;
        }
        int at = data.lastIndexOf("checksum=");
        if (at < 0) {
            return -1;
        }
        try {
            int expected = Integer.parseInt(data.substring(at + "checksum=".length()).trim());
            int sum = 0;
            byte[] bytes = data.substring(0, at).getBytes(StandardCharsets.US_ASCII);
            for (byte b : bytes) {
                sum = (sum + (b & 0xff)) & 0xffff;
            }
            return sum == expected ? 0 : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * NEW when the datagram's seq is above the last one seen (or, without seq, its gps_time is),
     * which then becomes the last one seen.
     */
    public static DataState checkState(String data) {
        String seq = getValue(data, "seq");
        if (!TextUtils.isEmpty(seq)) {
            try {
                int value = Integer.parseInt(seq);
                if (value > crtSeqNum) {
                    crtSeqNum = value;
                    return DataState.NEW;
                }
                return DataState.OLD;
            } catch (NumberFormatException e) {
                return DataState.OLD;
            }
        }
        String time = getValue(data, "gps_time");
        if (!TextUtils.isEmpty(time)) {
            try {
                long value = Long.parseLong(time);
                if (value > mGPSInfoDataTimeStamp) {
                    mGPSInfoDataTimeStamp = value;
                    return DataState.NEW;
                }
            } catch (NumberFormatException e) {
                return DataState.OLD;
            }
        }
        return DataState.OLD;
    }

    public static String parseShortRecordName(String data) {
        return getValue(data, "short_record");
    }

    public static String parseSnapshotPath(String data) {
        return getValue(data, "snapshot");
    }

    public static String parseMode(String data) {
        return getValue(data, "mode");
    }

    public static String parseStatus(String data) {
        return getValue(data, "status");
    }

    public static String parseDeviceIp(String data) {
        return getValue(data, "ip");
    }

    private static String getValue(String data, String key) {
        if (data == null) {
            return null;
        }
        for (String line : data.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
