/*
 * Rebuilds files sent from the device as notifications of type 6. Each notification carries a
 * marker byte, a file-type byte and one numbered packet. Packets go to a buffer kept per file
 * type, which accepts them only in strict order. On the last packet the buffer hands a copy to a
 * worker thread and starts over. The worker joins the packets, checks the trailing CRC32, and
 * reads a file name and data. It writes the file into that type's directory and passes it to
 * onFileReceived on the main thread.
 */
package com.mibetro.ble.mass;

import android.os.Handler;
import android.os.Looper;

import com.mibetro.ble.core.BleRequestQueue;
import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.common.util.CRCUtil;
import com.xiaomi.miot.ble.BleLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MassDataReceiver implements BleRequestQueue.NotificationListener {

    private static final String TAG = "MassDataReciever";
    /**
     * First byte of a notification that carries file data; notifications with any other first byte
     * are ignored.
     */
    public static final byte HEADER_DATA = 0;

    private BleRequestQueue device;
    private Handler mainHandler;

    /**
     * One reassembly buffer per file type, created on first use, so a transfer of one type does
     * not disturb another.
     */
    private Map<Byte, PacketBuffer> buffers = new HashMap<>();

    public abstract void onFileReceived(byte fileType, File file);

    public abstract String getDirectory(byte fileType);

    /**
     * On the first use of a type, creates its directory and a CRC-checking buffer whose merged
     * files are posted to the main thread.
     */
    private PacketBuffer getBuffer(final Byte fileType) {
        PacketBuffer buffer = buffers.get(fileType);
        if (buffer == null) {
            final File directory = new File(getDirectory(fileType));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            buffer = new PacketBuffer(true, directory.getAbsolutePath(), new FileCallback() {
                @Override
                public void onFileMerged(File file) {
                    postFileReady(fileType, file);
                }
            });
            buffers.put(fileType, buffer);
        }
        return buffer;
    }

    public MassDataReceiver(BleRequestQueue device) {
        this.device = device;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void onFileReady(Byte fileType, File file) {
        onFileReceived(fileType, file);
    }

    /**
     * Merges finish on a worker thread, so the callback moves to the main looper before
     * onFileReceived runs.
     */
    private void postFileReady(Byte fileType, File file) {
        mainHandler.post(() -> onFileReady(fileType, file));
    }

    @Override
    public void onNotify(int type, byte[] value) {
        // Byte 0 is the marker, byte 1 the file type, and the rest a packet. For example, {0, 5,
        // 3, 0, 1, 0, ...} goes to the type-5 buffer as packet 1 of 3. Empty messages and ones
        // that end right after the type byte are dropped.
        if (value.length > 0) {
            ByteBuffer buffer = ByteBuffer.wrap(value);
            byte header = buffer.get();
            if (header == HEADER_DATA) {
                if (buffer.remaining() > 0) {
                    byte fileType = buffer.get();
                    if (buffer.remaining() > 0) {
                        byte[] data = new byte[buffer.remaining()];
                        buffer.get(data);
                        getBuffer(fileType).addPacket(data);
                    }
                }
            }
        }
    }

    /**
     * Listens for type 6, the number BleDevice2 gives to data from its notify channel.
     */
    public void register() {
        device.addListener(6, this);
    }

    /**
     * Besides removing the listener, discards every partly received transfer.
     */
    public void unregister() {
        device.removeListener(6, this);
        for (Byte fileType : buffers.keySet()) {
            PacketBuffer buffer = buffers.get(fileType);
            if (buffer != null) {
                buffer.reset();
            }
        }
        buffers.clear();
    }

    /**
     * Reassembles one transfer. Packets must arrive with sequence numbers 1, 2, and so on up to
     * the total carried in each packet.
     */
    static final class PacketBuffer {

        private final boolean checkCrc;
        private final String directory;
        /**
         * receivedCount is the last accepted sequence, totalCount the transfer's packet count (0
         * before the first packet), and receivedBytes the payload size so far.
         */
        private int receivedCount = 0;
        private int totalCount = 0;
        private int receivedBytes = 0;

        private final List<Packet> packets = new ArrayList<>();
        private FileCallback callback;

        PacketBuffer(boolean checkCrc, String directory, FileCallback callback) {
            this.checkCrc = checkCrc;
            this.directory = directory;
            this.callback = callback;
        }

        void addPacket(byte[] data) {
            try {
                // Bytes 0-1 hold the total and bytes 2-3 the sequence, little-endian, and the
                // payload starts at byte 4. Input shorter than four bytes throws, and the catch
                // below only logs it, leaving state unchanged.
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                int total = buffer.getShort();
                int sequence = buffer.getShort();
                if (sequence > total) {
                    BleLog.e(TAG, "receive exception data!!!");
                    reset();
                    return;
                }
                // The first packet fixes the total. A later packet with a different total, a
                // sequence beyond the total, or a gap (sequence 3 after 1) discards the whole
                // transfer, including the packet that just arrived.
                if (totalCount == 0) {
                    totalCount = total;
                } else if (totalCount != total) {
                    BleLog.e(TAG, "total not match!!!");
                    reset();
                    return;
                }

                if (sequence != receivedCount + 1) {
                    BleLog.e(TAG, "sequence not match!!! " + sequence + ", current count: " + receivedCount);
                    reset();
                    return;
                }
                receivedCount = sequence;

                Packet packet = new Packet(sequence, data, 4, data.length);
                receivedBytes += packet.getLength();
                packets.add(packet);
                // On the last packet, such as sequence 3 of 3, the merge starts and the buffer
                // resets, ready for the next transfer of this type.
                if (total == sequence) {
                    startMerge();
                    reset();
                }
            } catch (Exception e) {
                BleLog.e(TAG, "parse fail!!!\n" + e.toString());
            }
        }

        private void mergePackets(List<Packet> packets, int receivedBytes) {
            ByteBuffer bufferAll = ByteBuffer.allocate(receivedBytes);
            for (Packet packet : packets) {
                packet.writeTo(bufferAll);
            }
            // With CRC checking, the last four bytes are a CRC32 of everything before them. For
            // 100 received bytes, 96 are file data and 4 are compared with CRCUtil.CRC32 of those
            // 96. Fewer than four bytes, or a mismatch, drops the file with no callback.
            int flen = checkCrc ? receivedBytes - 4 : receivedBytes;
            if (flen < 0) {
                BleLog.e(TAG, "data too short for crc32!!! ");
                return;
            }
            byte[] recvData = new byte[flen];
            ((Buffer) bufferAll).clear();
            bufferAll.get(recvData);
            if (checkCrc) {
                byte[] crc = new byte[4];
                bufferAll.get(crc);
                // check crc
                if (!ByteUtil.equals(crc, CRCUtil.CRC32(recvData))) {
                    BleLog.e(TAG, "check crc32 failed!!! ");
                    return;
                }
            }
            BleLog.w(TAG, "received " + receivedBytes + " bytes");

            FileInfo file = parseFileInfo(recvData);

            if (file != null) {
                BleLog.d(TAG, "merge after File id == " + file.fileName + " Length == " + file.data.length);

                File merged = new File(directory, file.fileName);
                // Rejects names that resolve outside the directory, such as one starting with ../.
                if (!isInsideDirectory(new File(directory), merged)) {
                    BleLog.e(TAG, "invalid file name: " + file.fileName);
                    return;
                }
                // Overwrites any existing file of the same name; the callback fires only when the
                // write succeeded.
                boolean result = writeToFile(merged, new ByteArrayInputStream(file.data), false);
                if (result && callback != null) {
                    callback.onFileMerged(merged);
                }
                BleLog.w(TAG, "appendDataToFile = " + result);
            } else {
                BleLog.d(TAG, "merge fail empty file");
            }
        }

        private void startMerge() {
            // Copies the list and byte count because reset() runs right after this returns and
            // would empty them under the worker thread.
            List<Packet> snapshot = new ArrayList<>(packets);
            int bytes = receivedBytes;
            new Thread(() -> mergePackets(snapshot, bytes)).start();
        }

        /**
         * Layout: one unsigned name-length byte, the UTF-8 name, one type byte, a four-byte
         * big-endian length, then data. At least one data byte must follow the length field, or
         * null is returned. data takes all remaining bytes, whatever fileLength says.
         */
        private FileInfo parseFileInfo(byte[] fileData) {
            try {

                ByteBuffer byteBuffer = ByteBuffer.wrap(fileData);
                if (byteBuffer.remaining() > 1) {

                    int nameLength = byteBuffer.get() & 0xFF;
                    if (byteBuffer.remaining() >= nameLength) {

                        byte[] nameBytes = new byte[nameLength];
                        byteBuffer.get(nameBytes);
                        if (byteBuffer.remaining() > 5) {

                            FileInfo file = new FileInfo();
                            file.fileName = new String(nameBytes, "UTF-8");
                            file.fileType = byteBuffer.get();
                            file.fileLength = byteBuffer.getInt();
                            file.data = new byte[byteBuffer.remaining()];

                            byteBuffer.get(file.data);

                            return file;
                        }
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        private static boolean isInsideDirectory(File base, File target) {
            try {
                String basePath = base.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                // Appending a separator before comparing keeps a sibling such as /dir2 from
                // counting as inside /dir. It also rejects a name that resolves to the directory
                // itself.
                return targetPath.startsWith(basePath.endsWith(File.separator)
                        ? basePath : basePath + File.separator);
            } catch (IOException e) {
                BleLog.e(TAG, e.toString());
                return false;
            }
        }

        private void reset() {
            receivedCount = 0;
            totalCount = 0;
            receivedBytes = 0;
            packets.clear();
        }

        /**
         * 将输入流保存为文件.
         */
        private boolean writeToFile(final File destFile,
                                    final InputStream is, boolean append) {
            // Copies in 1 KB chunks and closes both streams in every case. Returns true only after
            // all bytes were written and flushed.
            if (destFile == null)
                return false;

            OutputStream fos = null;
            try {
                fos = new FileOutputStream(destFile, append);
                int byteCount;
                byte[] bytes = new byte[1024];

                while ((byteCount = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, byteCount);
                }

                fos.flush();
                return true;
            } catch (IOException e) {
                BleLog.e(TAG, e.toString());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        BleLog.e(TAG, e.toString());
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        BleLog.e(TAG, e.toString());
                    }
                }
            }
            return false;
        }
    }

    interface FileCallback {
        void onFileMerged(File file);
    }

    /**
     * A slice of a received packet from offset up to end, holding the original array so the merge
     * writes only the payload.
     */
    static final class Packet {

        final int sequence;
        final byte[] bytes;
        final int offset, end;

        Packet(int sequence, byte[] bytes, int offset, int end) {
            this.sequence = sequence;
            this.bytes = bytes;
            this.offset = offset;
            this.end = end;
        }

        void writeTo(ByteBuffer destination) {
            destination.put(bytes, offset, getLength());
        }

        int getLength() {
            return end - offset;
        }
    }


    /**
     * Fields parsed from a merged transfer; fileType and fileLength are filled in but not read by
     * the merge.
     */
    static final class FileInfo {

        String fileName;

        byte fileType;
        int fileLength;

        byte[] data;

    }
}
