package com.mibetro.tirepressure.model;

/**
 * A tire sensor id at a wheel position (1 LF, 2 RF, 3 RR, 4 LR); the id is 4 bytes.
 */
public class SensorID {
    private byte position;
    private byte[] ID;

    public byte getPosition() {
        return position;
    }

    public void setPosition(byte position) {
        this.position = position;
    }

    public byte[] getID() {
        return ID;
    }

    public void setID(byte[] ID) {
        this.ID = ID;
    }

    public String getIDHexString() {
        if (ID == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : ID) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
