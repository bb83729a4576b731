// Stands for the BLE library's channel sender. The callback gets 0 when the message was written,
// -1 on a failed write and -2 when the write timed out.
package com.xiaomi.miot.ble.channel;

public interface IChannelSender {
    interface SendCallback {
        void onResult(int result);
    }

    void send(byte[] data, int flags, SendCallback callback);
}
