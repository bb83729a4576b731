/*
 * Sends large byte payloads over a BLE channel, one message at a time, split into numbered
 * segments. sendMessage records each message in pendingTasks under its key and starts dispatching
 * if nothing is in flight. dispatchTask splits the payload on a single background thread, and
 * sendSegment sends the segments one by one, each waiting for the previous reply. When a message
 * finishes or fails, its key is removed and sendNext picks another pending message until the map
 * is empty. Progress and result callbacks are always posted to the main thread.
 */
package com.mibetro.ble.mass.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.mibetro.ble.core.BleDevice2;
import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.ble.core.BleResponse2;
import com.xiaomi.miot.ble.BleLog;
import callback.SendCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MassDataDispatcher {
    private static final String TAG = "MassDataDispatcher";
    private static MassDataDispatcher sInstance;

    // default segment size = 4096
    private static final int MAX_SEGMENT_SIZE = 4096;

    private int channelId;
    private final int segmentSize;

    private final BleDevice2 channel;
    /**
     * A single thread, so splitting work for different messages never runs in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every caller-facing callback goes through this handler, so callers see onProgress,
     * onComplete and onFailure on the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds queued messages and the one in flight. Each entry stays until that message completes
     * or fails, so a key already being sent also counts as a duplicate. Access is guarded by this
     * object's monitor, not by volatile.
     */
    private volatile Map<String, MessageTask> pendingTasks = new HashMap<>();
    /**
     * True from the first dispatch until sendNext finds the map empty. It keeps a second
     * sendMessage from starting a parallel send chain.
     */
    private AtomicBoolean sending = new AtomicBoolean(false);

    public MassDataDispatcher(BleDevice2 channel, int channelId) {
        this(MAX_SEGMENT_SIZE, channelId, channel);
    }

    public MassDataDispatcher(int segmentSize, int channelId, BleDevice2 channel) {
        this.segmentSize = segmentSize;
        this.channel = channel;
        this.channelId = channelId;
    }

    /**
     * A message whose key is already pending is not queued again; its own callback gets failure
     * code 1 instead. Otherwise the task is stored and, when idle, dispatched at once; when busy
     * it waits for sendNext.
     */
    public synchronized void sendMessage(final String key, final byte[] payload, final SendCallback callback) {
        if (isDuplicate(key, callback)) {
            String msg = "dup send msg task, and return response: " + key;
            BleLog.d(TAG, msg);
            // return response directly
            notifyResult(1, msg, callback);
            return;
        }
        BleLog.d(TAG, "sendMessage -- one new msg task: " + key);
        MessageTask task = new MessageTask(key, payload, callback);
        pendingTasks.put(key, task);

        // current sending is not active, activate sending now
        if (!sending.get()) {
            sending.compareAndSet(false, true);
            dispatchTask(task);
        }
    }

    /**
     * Only the key is compared; the callback argument plays no part.
     */
    private boolean isDuplicate(String key, SendCallback callback) {
        MessageTask repeatMsg = pendingTasks.get(key);
        if (repeatMsg != null) {
            BleLog.w(TAG, "dup pending msg task");
            return true;
        }
        return false;
    }

    private void notifyProgress(final int sent, final int total, final SendCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onProgress(sent, total);
            }
        });
    }

    /**
     * Code 0 maps to onComplete. Any other code maps to onFailure with the message: 1 duplicate, 2
     * empty split, 3 segment not acknowledged, -1 segment queue ran out.
     */
    private void notifyResult(final int code, final String msg, final SendCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (code == 0) {
                    callback.onComplete();
                } else {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * Wraps the caller's callback so that the end of a message, success or failure, also removes
     * its key and moves on to the next message. Progress is only forwarded to the main thread.
     */
    private void sendSegments(final String key, final Queue<byte[]> segments, final SendCallback callback) {
        sendSegment(0, segments.size(), segments, new SendCallback() {
            @Override
            public void onProgress(int sent, int total) {
                notifyProgress(sent, total, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, callback);
                // remove current failure msg
                synchronized (MassDataDispatcher.this) { pendingTasks.remove(key); }
                // try to send next msg
                sendNext();
            }

            @Override
            public void onComplete() {
                notifyResult(0, null, callback);
                synchronized (MassDataDispatcher.this) { pendingTasks.remove(key); }
                // try to send next msg
                sendNext();
            }
        });
    }

    /**
     * Picks the next task by HashMap iteration order, which does not follow insertion order, so
     * queued messages may go out in any order.
     */
    private synchronized void sendNext() {
        if (pendingTasks == null || pendingTasks.size() == 0) {
            // no more msg, idle
            BleLog.w(TAG, "all msg has sent !");
            sending.set(false);
            return;
        }
        BleLog.w(TAG, "sendNextData !");

        // take the remaining first as next task
        String nextTaskKey = pendingTasks.keySet().iterator().next();
        MessageTask nextTask = pendingTasks.get(nextTaskKey);

        dispatchTask(nextTask);
    }

    /**
     * Sends one segment and, from the reply, either recurses for the next one or ends the message.
     * Only one segment is outstanding at a time. Example: with totalCount 3, successful replies
     * report progress 1/3, 2/3, 3/3, and the third calls onComplete.
     */
    private void sendSegment(final int sentCount, final int totalCount, final Queue<byte[]> queue,
                             final SendCallback callback) {
        byte[] segment = queue.poll();
        // Reached only if the queue runs dry before sentCount reaches totalCount; the message then
        // fails with code -1.
        if (segment == null) {
            String msg = "data is null, sentCount = " + sentCount + " totalSegSize = " + totalCount;
            BleLog.w(TAG, msg);
            callback.onFailure(-1, msg);
            return;
        }

        channel.send(channelId, segment, false, new BleRequestQueue.ResponseParser() {
            @Override
            public Object parse(byte[] response) {
                // The raw reply bytes are passed through unchanged; only success or failure is
                // checked in deliver.
                return response;
            }

            @Override
            public void deliver(BleResponse2 response) {
                if (response.isSuccess()) {
                    int sent = sentCount + 1;
                    BleLog.d(TAG, "sendNextSegment: sentCount = " + sent + " totalCount = " + totalCount);

                    callback.onProgress(sent, totalCount);
                    if (sent < totalCount) {
                        sendSegment(sent, totalCount, queue, callback);
                    } else {
                        // send done
                        callback.onComplete();
                    }
                } else {
                    String msg = "sendNextSegment: code = " + response.getCode();
                    BleLog.w(TAG, msg);
                    callback.onFailure(3, msg);
                }
            }
        });
    }

    /**
     * Splitting runs off the caller's thread. A null or empty split queue fails the message with
     * code 2 and moves straight on to the next one.
     */
    private void dispatchTask(final MessageTask msg) {
        final String key = msg.key;
        final byte[] payload = msg.payload;
        final SendCallback callback = msg.callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Queue<byte[]> queue = MassDataSplitter.split(payload, segmentSize);
                if (queue == null || queue.size() == 0) {
                    String messages = "empty data split queue: " + key;
                    BleLog.d(TAG, messages);

                    notifyResult(2, messages, callback);
                    synchronized (MassDataDispatcher.this) { pendingTasks.remove(key); }
                    sendNext();
                } else {
                    sendSegments(key, queue, callback);
                }
            }
        });

    }

    /**
     * Immutable record of one queued send: its dedup key, its payload and the caller's callback.
     */
    private class MessageTask {
        public final String key;
        public final byte[] payload;
        public final SendCallback callback;

        public MessageTask(String key, byte[] payload, SendCallback callback) {
            this.key = key;
            this.payload = payload;
            this.callback = callback;
        }
    }
}
