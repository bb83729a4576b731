/*
 * Receives the frames, frame losses and end events emitted by AvClient's video and audio receiver
 * threads.
 */
package com.mibetro.p2pmanager;

public interface StreamCallback {
    void onStreamEnd();
    void onAudioFrame(int timestamp, byte[] buffer, int offset, int bufferSize);
    void onFrameLost(int frameNumber);
    void onAudioEnd();
    void onVideoFrame(boolean keyFrame, int timestamp, byte[] buffer, int offset, int bufferSize);
}
