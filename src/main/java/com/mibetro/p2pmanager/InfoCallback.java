/*
 * Listener for integer-keyed status maps and integer error codes.
 */
package com.mibetro.p2pmanager;

import java.util.Map;

public interface InfoCallback {
    void onStatusChanged(Map<Integer, Integer> status);

    void onErrorCode(int errorCode);
}
