// Stands for the BLE library's checksum helper: CRC-32 of the data as 4 little-endian bytes.
package com.xiaomi.common.util;

import java.util.zip.CRC32;

public class CRCUtil {
    public static byte[] CRC32(byte[] data) {
        CRC32 crc = new CRC32();
        if (data != null) {
            crc.update(data);
        }
        return ByteUtil.fromInt((int) crc.getValue());
    }
}
