// Stands for the BLE library's channel receiver: gets each whole message a channel reassembled.
package com.xiaomi.miot.ble.channel;

public interface IChannelReceiver {
    void onReceive(byte[] data, int flags);
}
