/*
 * Adapts BLE request-queue responses to dashcam packets. parse keeps only bytes that decode to a
 * packet whose type and id match the pair given to the constructor, and deliver routes each
 * response to onSuccess or onFailure.
 */
package com.mibetro.dashcam.ble;

import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.ble.core.BleResponse2;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

/**
 * BLE 请求回调
 */
public abstract class DashcamPacketCallback implements BleRequestQueue.ResponseParser<DashcamProtos.DashcamPacket> {

    private int packetType;
    private int packetId;

    public DashcamPacketCallback(int type, int id) {
        this.packetType = type;
        this.packetId = id;
    }

    @Override
    public void deliver(BleResponse2 response) {
        if (response.isSuccess()) {
            onSuccess((DashcamProtos.DashcamPacket) response.getData());
        } else {
            // A failure passes the packet on only when the response data is a DashcamPacket;
            // otherwise it passes null.
            onFailure(response.getCode(), response.getData() instanceof DashcamProtos.DashcamPacket ? (DashcamProtos.DashcamPacket) response.getData() : null);
        }
    }

    @Override
    public DashcamProtos.DashcamPacket parse(byte[] bytes) {
        // Malformed bytes and a packet with a different type or id both yield null.
        try {
            DashcamProtos.DashcamPacket packet = DashcamProtos.DashcamPacket.parseFrom(bytes);
            if (packet.type == packetType && packet.id == packetId) {
                return packet;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
        return null;
    }

    public abstract void onFailure(int code, DashcamProtos.DashcamPacket packet);

    public abstract void onSuccess(DashcamProtos.DashcamPacket dashcamPacket);
}
