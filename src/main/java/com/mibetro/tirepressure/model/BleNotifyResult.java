/*
 * Decodes one BLE notification frame into a command byte plus either an error code or a payload
 * object that TireCommandCodec builds for that command. The fields keep their defaults (0 and
 * null) when the frame is null or empty, or when its signed length byte is zero or negative, so a
 * length above 127 is ignored.
 */
package com.mibetro.tirepressure.model;

import com.mibetro.midrive.base.utils.AppLogger;
import com.inuker.bluetooth.library.utils.ByteUtils;

import tirepressure.TireCommandCodec;

public class BleNotifyResult {
    private static final String TAG = "BleNotifyResult";
    private byte cmd;
    private Object data;
    private byte errorCode;

    // Frame layout: [0] payload length, [1] command (high bit masked off), then payload.
    // A command of 127 marks an error frame whose error code is in [2].
    public BleNotifyResult(byte[] frame) {
        AppLogger.debugTag(TAG, "parseNotifyResult hex:" + ByteUtils.byteToHexString(frame));
        if (frame != null && frame.length > 0) {
            byte payloadLength = frame[0];
            if (payloadLength > 0 && frame.length > 1) {
                // Masking the high bit makes 0xFF and 0x7F both give 127, so either form is read
                // as an error frame.
                this.cmd = (byte) (frame[1] & Byte.MAX_VALUE);
                if (this.cmd == Byte.MAX_VALUE) {
                    // An error frame with no third byte leaves errorCode at 0.
                    if (frame.length > 2) {
                        this.errorCode = frame[2];
                        return;
                    }
                    return;
                } else if (payloadLength >= 2) {
                    this.data = TireCommandCodec.parseResponse(this.cmd, ByteUtils.getBytes(frame, 2, payloadLength));
                    return;
                } else {
                    return;
                }
            }
        }
    }

    public byte getCmd() {
        return this.cmd;
    }

    public Object getData() {
        return this.data;
    }

    public byte getErrorCode() {
        return this.errorCode;
    }

    public boolean isError() {
        return this.cmd == Byte.MAX_VALUE;
    }

    public void setCmd(byte b) {
        this.cmd = b;
    }

    public void setData(Object obj) {
        this.data = obj;
    }

    public void setErrorCode(byte b) {
        this.errorCode = b;
    }
}
