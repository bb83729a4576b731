// Stands for BluetoothKit's byte helpers as this code calls them. Ranges are inclusive of end;
// littleEndian picks the byte order of ints.
package com.inuker.bluetooth.library.utils;

import java.util.Arrays;

public class ByteUtils {
    public static String byteToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex, boolean reverse) {
        if (hex == null) {
            return new byte[0];
        }
        String text = hex.replace(":", "").replace(" ", "");
        if (text.length() % 2 != 0) {
            text = "0" + text;
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[reverse ? out.length - 1 - i : i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static byte[] getBytes(byte[] bytes, int start, int end) {
        if (bytes == null || start >= bytes.length || end < start) {
            return new byte[0];
        }
        return Arrays.copyOfRange(bytes, Math.max(start, 0), Math.min(end, bytes.length - 1) + 1);
    }

    public static byte[] get(byte[] bytes, int start) {
        return getBytes(bytes, start, bytes == null ? -1 : bytes.length - 1);
    }

    public static byte[] fromInt(int value, boolean littleEndian) {
        byte[] out = new byte[4];
        for (int i = 0; i < 4; i++) {
            out[littleEndian ? i : 3 - i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    public static int byteToInt(byte[] bytes, boolean littleEndian) {
        int value = 0;
        int n = bytes == null ? 0 : Math.min(bytes.length, 4);
        for (int i = 0; i < n; i++) {
            int b = bytes[littleEndian ? n - 1 - i : i] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }
}
