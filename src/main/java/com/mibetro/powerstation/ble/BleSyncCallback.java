/*
 * Connects one request to its reply for BleRequestQueue. parse decodes the raw bytes into a
 * StationMessage and keeps it only if its type and status match the values the request was built
 * with. deliver then passes the result to onSuccess or onError.
 */
package com.mibetro.powerstation.ble;

import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.ble.core.BleResponse2;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2.StationMessage;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

public abstract class BleSyncCallback implements BleRequestQueue.ResponseParser<StationMessage> {

    private int cmdType;
    private int seqNo;

    public BleSyncCallback(int cmdType, int seqNo) {
        this.cmdType = cmdType;
        this.seqNo = seqNo;
    }

    @Override
    public StationMessage parse(byte[] rawData) {
        try {
            StationMessage request = StationMessage.parseFrom(rawData);
            // For example, the sync step builds this callback with (1, 3), so a reply with type 1
            // and status 2 yields null.
            if (request.type == cmdType && request.status == seqNo) {
                return request;
            }else {
                return null;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
            // Bytes that do not decode also yield null instead of an exception.
            return null;
        }
    }


    @Override
    public void deliver(BleResponse2 response) {
        if (response.isSuccess()) {
            onSuccess((StationMessage) response.getResult());
        } else {
            // The result reaches onError only when it is a StationMessage; anything else is passed
            // as null.
            onError(response.getErrorCode(),response.getResult() instanceof StationMessage?(StationMessage)response.getResult():null);
        }
    }

    public abstract void onSuccess(StationMessage model);

    public abstract void onError(int errorCode,StationMessage m);
}
