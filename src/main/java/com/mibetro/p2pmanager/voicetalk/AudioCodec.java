package com.mibetro.p2pmanager.voicetalk;

/**
 * 音频编解码器抽象接口
 */
public interface AudioCodec {

    /** 获取编解码类型标识（用于 16 字节帧头字节 0-1），默认返回 getCodecId() */
    default int getCodecType() {
        // AacEncoder keeps this default, so its frame header type is 0x87. Override only when the
        // header type differs from the codec ID.
        return getCodecId();
    }

    /** 获取编解码 ID */
    int getCodecId();

    /** 获取采样率 */
    int getSampleRate();

    /** 获取声道数 */
    int getChannelCount();

    /** 获取编码器单次输入的最大字节数 */
    int getMaxInputSize();

    /** 获取每样本位数 */
    int getBitsPerSample();

    /** 编码 PCM 数据，返回编码后的字节数据 */
    byte[] encodeRaw(byte[] pcmData, int offset, int length);

    /** 编码 PCM 数据，输出带容器头（如 ADTS）的帧 */
    byte[] encodeWithAdts(byte[] pcmData, int offset, int length);

    /** 释放编解码器资源 */
    void release();
}
