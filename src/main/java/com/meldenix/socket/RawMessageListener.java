package com.meldenix.socket;

/**
 * Receives every frame of one device's socket as text, before typed listeners.
 */
public interface RawMessageListener {
    void onMessage(String message);
}
