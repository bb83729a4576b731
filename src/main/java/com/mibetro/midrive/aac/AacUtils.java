/*
 * Converts between AAC stream parameters and the bit fields of ADTS headers and the two-byte
 * AudioSpecificConfig, and rewraps a media file's audio samples as an ADTS stream. parseAdtsHeader
 * reads the profile, sample rate index and channel configuration from one header into an AacInfo.
 * getAudioSpecificConfig packs those three values for a decoder, and writeAdtsHeader packs them
 * with the frame length into seven bytes. extractAdtsAudio maps a track's format through the same
 * tables and calls writeAdtsHeader once per sample on its own thread. The ADTS profile field is
 * the object type minus one, so callers move between the two numberings by adding or subtracting
 * one.
 */
package com.mibetro.midrive.aac;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.mibetro.midrive.base.utils.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class AacUtils {

    /**
     * Writes a 7-byte ADTS header (no CRC) into bytes.
     * chunkLength is the full frame length including the header,
     * profile is the 1-based audio object type.
     */
    public static void writeAdtsHeader(byte[] bytes, int chunkLength,
                                       int profile, int freqIdx, int chanCfg) {
        // Frame length is a 13-bit field split over bytes 3 to 5: two high bits, eight middle bits
        // and three low bits. Example: profile 2, freqIdx 4, chanCfg 2 and chunkLength 307 give
        // the bytes 0xFF 0xF9 0x50 0x80 0x26 0x7F 0xFC. bytes must hold at least 7 entries.
        int packetLen = chunkLength;
        bytes[0] = (byte) 0xFF;
        // Low four sync bits, then ID 1 (MPEG-2), layer 00 and protection_absent 1, so no CRC
        // follows and the header stays 7 bytes.
        bytes[1] = (byte) 0xF9;
        // Two profile bits (object type minus one), four frequency index bits, a private bit of 0,
        // then the top bit of the 3-bit channel configuration. Each value stays inside its field
        // only while profile is 1 to 4, freqIdx 0 to 15 and chanCfg 0 to 7.
        bytes[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        bytes[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        bytes[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // Last three length bits, followed by the top five bits of the 11-bit buffer fullness, set
        // to all ones (0x7FF, variable bit rate).
        bytes[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        // The remaining six fullness bits are ones, and the 2-bit raw data block count is 0, which
        // means one AAC frame per ADTS frame.
        bytes[6] = (byte) 0xFC;
    }


    /**
     * Size of the CRC-less ADTS header. parseAdtsHeader needs at least this many bytes, and
     * extractAdtsAudio reserves this space in front of each sample.
     */
    public static final int ADTS_HEADER_LENGTH = 7;

    /**
     * Declared in object-type order: the ordinal plus one is the AudioSpecificConfig object type,
     * and the ordinal itself is the ADTS profile field.
     */
    public enum AacProfile {
        AAC_Main,
        AAC_LC,
        AAC_SSR,
        AAC_LTP,
    }

    /**
     * AudioSpecificConfig: 2 bytes
     * 5 bits audio object type, 4 bits sampling frequency index,
     * 4 bits channel configuration, remaining bits zero.
     */
    public static byte[] getAudioSpecificConfig(AacProfile profile, int sampleRate, int channel) {
        // Example: AAC_LC, 44100 Hz and 2 channels give objType 2, freqIndex 4 and chanCfg 2, so
        // the two bytes are 0x12 and 0x10.
        byte[] bytes = new byte[2];
        byte objType = 0;
        byte freqIndex = 0;
        byte chanCfg = 0;

        // Object Type
        switch (profile) {
            case AAC_Main:
                objType = 1;
                break;
            case AAC_LC:
                objType = 2;
                break;
            case AAC_SSR:
                objType = 3;
                break;
            case AAC_LTP:
                objType = 4;
                break;
            default:
                objType = 0;
                break;
        }

        // Any rate not listed, 96000 included, yields index 0, which is the index for 96000 Hz.
        // Nearby rates such as 44000 are not rounded.
        switch (sampleRate) {
            case 88200:
                freqIndex = 1;
                break;
            case 64000:
                freqIndex = 2;
                break;
            case 48000:
                freqIndex = 3;
                break;
            case 44100:
                freqIndex = 4;
                break;
            case 32000:
                freqIndex = 5;
                break;
            case 24000:
                freqIndex = 6;
                break;
            case 22050:
                freqIndex = 7;
                break;
            case 16000:
                freqIndex = 8;
                break;
            case 12000:
                freqIndex = 9;
                break;
            case 11025:
                freqIndex = 10;
                break;
            case 8000:
                freqIndex = 11;
                break;
            default:
                freqIndex = 0;
                break;
        }
        // Counts outside 1 to 8 leave chanCfg at 0.
        switch (channel) {
            case 1:
                chanCfg = 1;
                break;
            case 2:
                chanCfg = 2;
                break;
            case 3:
                chanCfg = 3;
                break;
            case 4:
                chanCfg = 4;
                break;
            case 5:
                chanCfg = 5;
                break;
            case 6:
                chanCfg = 6;
                break;
            case 7:
                chanCfg = 7;
                break;
            case 8:
                chanCfg = 8;
                break;
        }

        // Five object-type bits, then the high three bits of the four-bit frequency index.
        bytes[0] = (byte) ((objType << 3) | (freqIndex >>> 1));
        // The lowest frequency bit lands in bit 7 and the channel bits in bits 6 to 3. The cast
        // drops everything above bit 7, and the last three bits stay zero.
        bytes[1] = (byte) ((freqIndex << 7) | (chanCfg << 3));

        return bytes;
    }

    /**
     * Returns null if fewer than 7 bytes are given, if the 12-bit sync word is missing, or if the
     * frequency index is 12 or above. Beyond the sync bytes it reads only bytes offset+2 and
     * offset+3. The caller must make sure offset+7 stays within the array. Layer, CRC presence and
     * frame length are not checked.
     */
    public static AacInfo parseAdtsHeader(byte[] bytes, int offset, int count) {
        if (count < ADTS_HEADER_LENGTH) return null;

        if ((bytes[offset] & 0xFF) != 0xFF ||           //syncword: 12bit
            ((bytes[offset + 1] & 0xFF) >>> 4) != 0xF)  //1111
            return null;

        //id: 1bit
        //layer: 2bit
        //protection_absent: 1bit//if 0, CRC present

        AacProfile profile = AacProfile.AAC_Main;
        // The top two bits of byte 2 are the ADTS profile, which is the object type minus one, so
        // 0 maps to AAC_Main and 1 to AAC_LC.
        int object_type = (bytes[offset + 2] & 0xFF) >>> 6;
        switch (object_type) {
            case 0:
                profile = AacProfile.AAC_Main;
                break;
            case 1:
                profile = AacProfile.AAC_LC;
                break;
            case 2:
                profile = AacProfile.AAC_SSR;
                break;
            case 3:
                profile = AacProfile.AAC_LTP;
                break;
            default:
                return null;
        }

        int sampleRate = 48000;
        // Masking with 0x3F drops the profile bits, and the shift then leaves the four frequency
        // index bits.
        int sample_rate_index = (bytes[offset + 2] & 0x3F) >>> 2;
        switch (sample_rate_index) {
            case 0:
                sampleRate = 96000;
                break;
            case 1:
                sampleRate = 88200;
                break;
            case 2:
                sampleRate = 64000;
                break;
            case 3:
                sampleRate = 48000;
                break;
            case 4:
                sampleRate = 44100;
                break;
            case 5:
                sampleRate = 32000;
                break;
            case 6:
                sampleRate = 24000;
                break;
            case 7:
                sampleRate = 22050;
                break;
            case 8:
                sampleRate = 16000;
                break;
            case 9:
                sampleRate = 12000;
                break;
            case 10:
                sampleRate = 11025;
                break;
            case 11:
                sampleRate = 8000;
                break;
            default:
                return null;
        }

        //private_bit: 1bit
        int channel_config = ((bytes[offset + 2] & 0x1) << 2) | (((bytes[offset + 3] & 0xC0) >>> 6));

        // channels holds the 3-bit channel configuration joined from bit 0 of byte 2 and bits 7 to
        // 6 of byte 3, not a speaker mask. For example, byte 3 = 0x80 with bit 0 of byte 2 clear
        // gives 2.
        AacInfo aacInfo = new AacInfo();
        aacInfo.setProfile(profile);
        aacInfo.setSampleRate(sampleRate);
        aacInfo.setChannels(channel_config);
        return aacInfo;
    }

    /**
     * Returns at once and a new thread writes the file. Errors are printed and end that thread,
     * and the caller gets no completion signal.
     */
    public static void extractAdtsAudio(final String input, final String outputAccFilePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                MediaExtractor mediaExtractor = null;
                try {
                    // The output is opened before the source, so an unreadable input still creates
                    // or truncates the output file.
                    fos = new FileOutputStream(new File(outputAccFilePath));
                    mediaExtractor = new MediaExtractor();
                    mediaExtractor.setDataSource(input);

                    MediaFormat mediaFormat = null;
                    int trackCount = mediaExtractor.getTrackCount();
                    // Every audio track is selected, and mediaFormat ends up holding the format of
                    // the last one. Tracks whose mime is not audio stay unselected.
                    for (int i = 0; i < trackCount; ++i) {
                        MediaFormat format = mediaExtractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("audio/")) {
                            mediaExtractor.selectTrack(i);
                            mediaFormat = format;
                        }
                    }

                    // When there is no audio track, the thread ends here; the finally block closes
                    // the output, which is left empty.
                    if (mediaFormat == null) {
                        mediaExtractor.release();
                        return;
                    }
                    Logger2.debugTag("splitADTSAACAudio", "mediaFormat:" + mediaFormat);

                    //---------------------
                    // Map track format to ADTS header fields
                    //---------------------
                    int audioRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // getInteger throws when a key is missing from the track format. The catch
                    // below then prints the stack trace and ends the extraction.
                    int audioChannel = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    int audioProfile = 0;
                    // ADTS profile field: object type - 1
                    int aacProfile = mediaFormat.getInteger(MediaFormat.KEY_AAC_PROFILE);
                    // Profiles other than 1 to 4 leave audioProfile at 0, the Main value.
                    // writeAdtsHeader later receives audioProfile plus one because it subtracts
                    // one itself.
                    switch (aacProfile) {
                        case 1:
                            audioProfile = 0;
                            break;
                        case 2:
                            //MediaCodecInfo.CodecProfileLevel.AACObjectLC:
                            audioProfile = 1;
                            break;
                        case 3:
                            //MediaCodecInfo.CodecProfileLevel.AACObjectSSR:
                            audioProfile = 2;
                            break;
                        case 4:
                            //MediaCodecInfo.CodecProfileLevel.AACObjectLTP:
                            audioProfile = 3;
                            break;
                    }
                    int freqIdx = 0;
                    // Same rate-to-index table as getAudioSpecificConfig, and unlisted rates fall
                    // to index 0.
                    switch (audioRate) {
                        case 88200:
                            freqIdx = 1;
                            break;
                        case 64000:
                            freqIdx = 2;
                            break;
                        case 48000:
                            freqIdx = 3;
                            break;
                        case 44100:
                            freqIdx = 4;
                            break;
                        case 32000:
                            freqIdx = 5;
                            break;
                        case 24000:
                            freqIdx = 6;
                            break;
                        case 22050:
                            freqIdx = 7;
                            break;
                        case 16000:
                            freqIdx = 8;
                            break;
                        case 12000:
                            freqIdx = 9;
                            break;
                        case 11025:
                            freqIdx = 10;
                            break;
                        case 8000:
                            freqIdx = 11;
                            break;
                        default:
                            freqIdx = 0;
                            break;
                    }


                    //--------------------
                    // Write each sample with an ADTS header
                    //-------------------
                    ByteBuffer chunkBuffer;
                    boolean isEnd = false;
                    while (!isEnd) {
                        // A fresh 10240-byte buffer is used for each sample. readSampleData writes
                        // the sample at offset 0 and returns its size, or a negative value once
                        // the selected tracks have no more samples.
                        chunkBuffer = ByteBuffer.allocate(10240);
                        int chunkSize = mediaExtractor.readSampleData(chunkBuffer, 0);
                        if (chunkSize < 0) {
                            // end of stream
                            isEnd = true;
                        } else {
                            byte[] chunk = new byte[chunkSize];
                            chunkBuffer.get(chunk, 0, chunkSize);

                            // ADTS header add
                            int packetLen = ADTS_HEADER_LENGTH + chunkSize;
                            // Example: a 300-byte sample gives packetLen 307, written as one
                            // 307-byte array with the header in bytes 0 to 6 and the sample after
                            // it.
                            byte[] adts = new byte[packetLen];
                            // audioChannel is the raw channel count from the format, used directly
                            // as the 3-bit channel configuration.
                            writeAdtsHeader(adts, packetLen, audioProfile + 1, freqIdx, audioChannel);
                            // ADTS data add
                            System.arraycopy(chunk, 0,
                                    adts, ADTS_HEADER_LENGTH, chunkSize);

                            // ADTS File write
                            fos.write(adts, 0, packetLen);
                            // Advance only after the write so each sample is written once. Without
                            // it, readSampleData would keep returning the same sample.
                            mediaExtractor.advance();
                        }
                    }
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on failure and after the no-track return, so the extractor
                    // and stream are released on every path.
                    if (mediaExtractor != null) {
                        mediaExtractor.release();
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }).start();

    }
}
