/*
 * Parses a raw notification from the device into a command byte and either an error code or a
 * decoded payload. The constructor reads byte 0 as a length and byte 1 as the command with its top
 * bit cleared. A command of 0x7F marks an error whose code is byte 2. Any other command has the
 * bytes from index 2 decoded by BleCommandBuilder.parseData.
 */
package com.mibetro.airpurifier.model;

import airpurifier.config.BleCommandBuilder;
import com.mibetro.midrive.base.utils.Logger2;
import com.inuker.bluetooth.library.utils.ByteUtils;

/**
 * 类描述: BleCommand 设备通知 model<br/>
 */

public class BleNotifyResult {

    private static final String TAG = "BleNotifyResult";

    private static final byte ERROR_CODE = (byte) 0x7F;

    private byte cmd;

    private byte errorCode;

    private Object data;

    public BleNotifyResult(byte[] value) {
        Logger2.debugTag(TAG, "parseNotifyResult hex:" + ByteUtils.byteToHexString(value));
        if (null != value && value.length > 0) {
            int len = value[0];
            if (len > 0 && value.length > 1) {
                byte tempCmd = value[1];
                // Clearing bit 7 turns 0x85 into 0x05, and turns 0xFF into 0x7F, which then reads
                // as an error.
                tempCmd = (byte) (tempCmd & 0x7F);
                setCmd(tempCmd);
                if (cmd == ERROR_CODE) {
                    if (value.length > 2) {
                        errorCode = value[2];
                    }
                } else if (len >= 2) {
                    byte[] cmdData = ByteUtils.getBytes(value, 2, len);
                    data = BleCommandBuilder.parseData(cmd, cmdData);
                }
            }
        }
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public byte getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(byte errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isError() {
        return cmd == ERROR_CODE;
    }
}
