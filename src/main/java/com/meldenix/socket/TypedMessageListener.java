/*
 * Receives a decoded message's numeric type and its inner object as JSON text.
 */
package com.meldenix.socket;

public interface TypedMessageListener {
    void onMessage(int type,String data);
}
