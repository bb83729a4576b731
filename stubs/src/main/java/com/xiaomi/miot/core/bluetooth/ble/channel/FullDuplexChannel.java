// Stands for the BLE library's full-duplex channel: writes go to one characteristic, replies come
// as notifications on another. readFirst tells the order of the two UUIDs: true (read, write),
// false (write, read). Framing and encryption: see BaseChannel.
package com.xiaomi.miot.core.bluetooth.ble.channel;

import com.xiaomi.miot.ble.channel.IChannelReceiver;

import java.util.UUID;

public class FullDuplexChannel extends BaseChannel {
    public FullDuplexChannel(String address, boolean readFirst, boolean encrypt, UUID serviceUuid,
                             UUID uuidA, UUID uuidB, IChannelReceiver receiver) {
        super(address, encrypt, serviceUuid, readFirst ? uuidB : uuidA, readFirst ? uuidA : uuidB, receiver);
    }
}
