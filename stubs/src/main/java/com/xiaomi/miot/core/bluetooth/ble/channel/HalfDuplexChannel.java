// Stands for the BLE library's half-duplex channel: one characteristic, written to by send() and,
// when a receiver is given, listened to for notifications. outgoing only names the direction. Framing and encryption: see BaseChannel.
package com.xiaomi.miot.core.bluetooth.ble.channel;

import com.xiaomi.miot.ble.channel.IChannelReceiver;

import java.util.UUID;

public class HalfDuplexChannel extends BaseChannel {
    public HalfDuplexChannel(String address, boolean outgoing, boolean encrypt, UUID serviceUuid,
                             UUID uuid, IChannelReceiver receiver) {
        super(address, encrypt, serviceUuid, uuid, uuid, receiver);
    }
}
