/*
 * Sends one reusable packet of type 5 to a BLE device, in two forms. notifyDevice sends it with id
 * 1, while send uses id 0 and reports success or failure to a CommandCallback. Both share the same
 * packet field, so each path writes id before serializing, and each send passes 2 and false as its
 * first and third arguments.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.google.protobuf.nano.MessageNano;
import callback.CommandCallback;

public class DeviceCommandSender {

    private BleDeviceModel device;
    DashcamProtos.DashcamPacket packet;

    public DeviceCommandSender(BleDeviceModel device) {
        this.device = device;

        packet = new DashcamProtos.DashcamPacket();
        // Type is fixed here for the object's life. Only id changes later, and each send method
        // sets it.
        packet.type = 5;
        packet.id = 0;
    }

    private void sendNotify() {
        packet.id = 1;
        // Serialization and the callback both read id right after it was set to 1, so this send
        // carries id 1.
        device.getBleClient().send(2, MessageNano.toByteArray(packet), false, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket responsePacket) {
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket responsePacket) {
            }
        });
    }

    private void sendWithCallback(final CommandCallback commandCallback) {
        // id must be reset to 0 here because sendNotify leaves the shared packet at 1. Skipping
        // this would send a second command with id 1.
        packet.id = 0;
        device.getBleClient().send(2, MessageNano.toByteArray(packet), false, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket responsePacket) {
                commandCallback.onFailure();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket responsePacket) {
                commandCallback.success();
            }
        });
    }

    public void notifyDevice() {
        sendNotify();
    }

    public void send(CommandCallback commandCallback) {
        sendWithCallback(commandCallback);
    }
}
