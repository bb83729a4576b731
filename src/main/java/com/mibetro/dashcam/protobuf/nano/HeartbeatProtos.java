package com.mibetro.dashcam.protobuf.nano;

/**
 * Heartbeat message of the dash cam BLE protocol (DashcamPacket field heartbeat), encoded like the
 * setting-menu messages.
 */
public interface HeartbeatProtos {

    final class Heartbeat extends SettingMenuProtos.FieldMessage {
        public long timestamp;
    }
}
