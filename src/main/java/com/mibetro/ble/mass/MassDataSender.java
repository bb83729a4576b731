/*
 * Sends a file to a BleDevice2. The file is read under a shared file lock, given a 22-byte header,
 * and handed to a MassDataDispatcher. Every send runs on one background thread, so requests are
 * built and dispatched in call order without blocking the caller.
 */
package com.mibetro.ble.mass;

import android.util.Log;

import callback.SendCallback;

import com.mibetro.ble.core.BleDevice2;
import com.mibetro.ble.mass.dispatcher.MassDataDispatcher;
import com.xiaomi.miot.ble.BleLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MassDataSender {

    private static final String TAG = "MassDataSender";
    private final MassDataDispatcher dispatcher;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 1 marker byte, 1 type byte, 16 MD5 bytes and 4 length bytes.
     */
    private static final int HEADER_SIZE = 22;

    public MassDataSender(BleDevice2 wearApiCall, int segmentLength) {
        checkDevice(wearApiCall);
        dispatcher = new MassDataDispatcher(wearApiCall, segmentLength);
    }

    public MassDataSender(int segmentLength, int MTU, BleDevice2 wearApiCall) {
        checkDevice(wearApiCall);
        dispatcher = new MassDataDispatcher(segmentLength, MTU, wearApiCall);
    }

    private void checkDevice(BleDevice2 wearApiCall) {
        if (wearApiCall == null) {
            throw new IllegalArgumentException("WearApiCall should not be null");
        }
    }

    /**
     * The type byte packs fillType in the high nibble and fileType in the low one: fillType 1 with
     * fileType 2 gives 18 (0x12). The length is the file size in little-endian order, so 1000
     * becomes E8 03 00 00.
     */
    private static byte[] buildHeader(int fillType, int fileType, byte[] data) {
        byte[] md5 = md5(data);
        int length = data.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);    //默认是大端序

        byteBuffer.put((byte) 0);
        byteBuffer.put((byte) (fillType * 16 + fileType));
        byteBuffer.put(md5); // MD5
        byteBuffer.putInt(length);// 长度

        return byteBuffer.array();
    }

    private static byte[] buildFilePacket(int fillType, int fileType, String path) {
        // Null when the file is missing, unreadable, or still locked after the timeout.
        byte[] data = readFile(path);
        if (data == null) {
            BleLog.w(TAG, "file data is null");
            return null;
        }
        byte[] header =  buildHeader(fillType, fileType, data);
        ByteBuffer byteBuffer = ByteBuffer.allocate(header.length + data.length).order(ByteOrder.LITTLE_ENDIAN);    //默认是大端序
        byteBuffer.put(header);
        byteBuffer.put(data);
        return byteBuffer.array();
    }

    private static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            BleLog.w(TAG, "file not exists: " + path);
            return null;
        }
        return readFileWithLock(file, 1000);
    }

    private static byte[] md5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            BleLog.w(TAG, "hashWithMd5 e:" + e);
        }
        return null;
    }

    /**
     * Takes a shared lock over the whole file so other readers can proceed, waiting up to timeout
     * ms. It then reads the full length into one array. Returns null if the lock is not obtained
     * or an IO error occurs.
     */
    public static byte[] readFileWithLock(File file, long timeout) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            FileChannel channel = raf.getChannel();

            FileLock lock = tryLockFile(channel, timeout);
            byte[] data = null;
            if (lock != null) {
                data = new byte[(int) raf.length()];
                raf.readFully(data);
                lock.release();
            }
            channel.close();
            raf.close();
            return data;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "readFileWithLock", e);
        } catch (IOException e) {
            Log.w(TAG, "readFileWithLock", e);
        }
        return null;
    }

    /**
     * 尝试对给定的 FileChannel 进行锁定，若在给定的超时时间内不能锁定，返回 null.
     */
    private static FileLock tryLockFile(FileChannel channel, long timeOutMillis) {
        FileLock lock = null;
        long wait = 0;
        // Polls in steps of at most 100 ms: with a 250 ms timeout it sleeps 100, 100 and 50, then
        // gives up. Any exception, including an interrupt during sleep, ends the wait with null.
        while (lock == null) {
            if (wait >= timeOutMillis) {
                Log.w(TAG, "wait timeout");
                return null;
            }
            try {
                lock = channel.tryLock(0, Long.MAX_VALUE, true);
                if (lock == null) {
                    Log.w(TAG, "file lock and wait");
                    long rest = timeOutMillis - wait;
                    long sleep = rest > 100 ? 100 : rest;
                    Thread.sleep(sleep);
                    wait += sleep;
                }
            } catch (Exception e) {
                Log.w(TAG, "waitFileLock", e);
                return null;
            }
        }
        return lock;
    }

    /**
     * Returns at once. The packet is built and dispatched later on the executor thread, and a null
     * packet is passed on unchanged.
     */
    public void send(final int fillType, final int fileType, final String path, final SendCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] packet = buildFilePacket(fillType, fileType, path);
                dispatcher.sendMessage(path, packet, callback);
            }
        });
    }
}
