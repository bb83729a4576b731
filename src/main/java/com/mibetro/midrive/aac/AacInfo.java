/*
 * Mutable holder for one AAC stream's profile, sample rate and channel configuration:
 * parseAdtsHeader fills it from an ADTS header, and StreamAudioPlayer reads it to set up decoding
 * and output.
 */
package com.mibetro.midrive.aac;

public class AacInfo {
    private AacUtils.AacProfile profile;
    private int sampleRate;
    private int channels;

    public AacInfo() {
    }

    public AacUtils.AacProfile getProfile() {
        return profile;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setProfile(AacUtils.AacProfile profile) {
        this.profile = profile;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
