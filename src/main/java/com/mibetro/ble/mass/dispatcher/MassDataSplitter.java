/*
 * Turns a payload into a queue of framed segments. The payload has its CRC32 bytes appended first,
 * and the result is cut into pieces of at most segmentSize bytes. Each piece carries a 4-byte
 * little-endian header: the total segment count, then the segment's 1-based index.
 */
package com.mibetro.ble.mass.dispatcher;

import com.xiaomi.common.util.CRCUtil;
import com.xiaomi.miot.ble.BleLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Queue;

public class MassDataSplitter {
    private static final String TAG = "MassDataSplitter";
    private static final int HEADER_SIZE = 4;

    /**
     * Returns null for null data or a segmentSize below 4, because each segment needs room for the
     * 4-byte header.
     */
    public static Queue<byte[]> split(byte[] data, int segmentSize) {
        if (data == null) {
            BleLog.w(TAG, "empty data, should not be split");
            return null;
        }
        if (segmentSize < 4) {
            BleLog.w(TAG, "segmentSize should greater than 4");
            return null;
        }
        byte[] rawData = appendCrc(data);
        return splitSegments(rawData, segmentSize);
    }

    /**
     * Produces a new array holding the data followed by its CRC bytes; the input array is left as
     * it is.
     */
    private static byte[] appendCrc(byte[] data) {
        byte[] crc = CRCUtil.CRC32(data);
        ByteBuffer crcBytes = ByteBuffer.allocate(data.length + crc.length);
        crcBytes.put(data);
        crcBytes.put(crc);
        return crcBytes.array();
    }

    /**
     * Example: segmentSize 4096 leaves 4092 data bytes per segment. For 10000 bytes,
     * ceil(10000/4092) gives 3 segments, and the last one holds 10000 - 2*4092 = 1816 bytes. The
     * count is stored as a short.
     */
    private static Queue<byte[]> splitSegments(byte[] data, int segmentSize) {
        int pureSegSize = segmentSize - HEADER_SIZE;
        // get segment count
        short totalSegSize = (short) (int) Math.ceil(data.length / (pureSegSize * 1.0f));
        int lastSegLen = data.length - (totalSegSize - 1) * pureSegSize;

        Queue<byte[]> queue = new LinkedList<>();

        // split data into segments
        short segOffset = 1;
        for (short i = segOffset; i <= totalSegSize; i += segOffset) {
            int segDataSize = i == totalSegSize ? lastSegLen : pureSegSize;
            ByteBuffer buffer = ByteBuffer.allocate(segDataSize + HEADER_SIZE)
                    .order(ByteOrder.LITTLE_ENDIAN);
            // fill header: segment count, index
            buffer.putShort(totalSegSize);
            buffer.putShort(i);
            // data
            buffer.put(data, (i - segOffset) * pureSegSize, segDataSize);
            queue.add(buffer.array());
        }
        // The value logged as segmentSize is the segment count.
        BleLog.d(TAG, "split data, dataLen = " + data.length + " segmentSize = " + totalSegSize);
        return queue;
    }
}
