/*
 * Reads an MP4 file as a chain of boxes and either pulls a text payload out of a "cust" box or
 * copies GPS sample bytes into another file. Each box starts with an 8-byte header: a big-endian
 * 32-bit length that counts the header itself, then a 4-character type. Every search reads a
 * header, stops if the type matches, and otherwise seeks forward by the box length to the next
 * sibling. Once a search stops on a match, the file pointer sits just past that box's header, and
 * the next step relies on that position. All three public methods catch every exception and log
 * it, so callers get null, an empty string or partial output rather than an exception.
 */
package tv.danmaku.ijk.media.viewer;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Mp4DataReader {
    public static final String MP4_HEADER_CUST = "cust";
    public static final String MP4_HEADER_MOOV = "moov";
    public static final String MP4_HEADER_UDTA = "udta";
    public static final String MP4_HEADER_META = "meta";
    public static final String MP4_HEADER_GPS = "gps ";
    public static final String TAG = "Mp4DataReader";
    /**
     * Size of a plain box header: 4 length bytes plus 4 type bytes.
     */
    public static final int MP4_BOX_HEAD_LENGTH = 8;
    /**
     * Distance from a box start to its payload when 8 more bytes follow the header; used for the
     * "data" box and for the gps entry table.
     */
    public static final int MP4_BOX_HEAD_TYPE_LENGTH = 16;

    /**
     * Casts each byte to a char with sign extension, so a byte such as 0x80 becomes U+FF80 rather
     * than a Latin-1 character. Zero bytes are kept, unlike in parseMWM. Returns the whole builder
     * content, not just the new part.
     */
    private String convertStr(StringBuilder sb, byte[] b) {
        for (byte i : b) {
            char c = (char) i;
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Rejects a negative length, a length past the array size limit, or a length longer than the
     * bytes left after the current file pointer, so callers must seek before calling. Example: in
     * a 100-byte file with the pointer at 90, a length of 20 throws.
     */
    private static byte[] allocate(RandomAccessFile reader, long length) throws IOException {
        if (length < 0 || length > Integer.MAX_VALUE - 8
                || length > reader.length() - reader.getFilePointer()) {
            throw new IOException("invalid data length " + length);
        }
        return new byte[(int) length];
    }

    /**
     * Builds the length as an unsigned big-endian value in a long, so bytes 00 00 01 00 give 256.
     * A length of 0 is returned as is, and callers decide what to do with it.
     */
    private BoxHead parseBoxHead(byte[] headBuf) {
        if (headBuf.length != MP4_BOX_HEAD_LENGTH) {
            return null;
        }
        BoxHead boxHead = new BoxHead();
        long len = (headBuf[0] & 0xff);
        len = (len << 8) | (headBuf[1] & 0xff);
        len = (len << 8) | (headBuf[2] & 0xff);
        len = (len << 8) | (headBuf[3] & 0xff);

        boxHead.length = len;
        boxHead.type = new String(headBuf, 4, 4, StandardCharsets.US_ASCII);
        return boxHead;
    }

    /**
     * Expects the file pointer to already equal startIndex. Scans siblings until the type matches,
     * a read comes up short, or a length is 0 or less; it has no end bound, so it can run past the
     * parent box. On a match, startIndex holds the absolute offset of the box.
     */
    private BoxHead readBox(RandomAccessFile reader, long startIndex, String targetBox) throws IOException {
        BoxHead boxHead = null;
        byte[] buf = new byte[MP4_BOX_HEAD_LENGTH];
        while (reader.read(buf, 0, MP4_BOX_HEAD_LENGTH) == MP4_BOX_HEAD_LENGTH) {
            boxHead = parseBoxHead(buf);
            if (boxHead == null || boxHead.length <= 0) {
                boxHead = null;
                break;
            }
            if (boxHead.type.equals(targetBox)) {
                break;
            }
            Log.d(TAG, " readOtherBox " + boxHead);
            // Example: a 24-byte box at offset 0 puts the next header at 24.
            reader.seek(startIndex + boxHead.length);
            startIndex += boxHead.length;
            boxHead = null;
        }
        if (boxHead != null) {
            boxHead.startIndex = startIndex;
            Log.d(TAG, " readBox " + boxHead);
        } else {
            Log.d(TAG, "readBox  no find type " + targetBox);
        }
        return boxHead;
    }

    /**
     * Looks only at top-level boxes. Returns null when there is no top-level cust box; otherwise
     * returns its payload up to the first zero byte, or whatever was built before an exception.
     */
    public String parseMWM(String sourcePath) throws Exception {
        StringBuilder builder = new StringBuilder();
        try (RandomAccessFile reader = new RandomAccessFile(sourcePath, "r")) {
            byte[] headBuf = new byte[MP4_BOX_HEAD_LENGTH];
            long offset = 0;
            BoxHead boxHead = null;

            while (reader.read(headBuf, 0, MP4_BOX_HEAD_LENGTH) == MP4_BOX_HEAD_LENGTH) {
                boxHead = parseBoxHead(headBuf);
                if (boxHead == null || boxHead.length == 0) {
                    break;
                }
                if (MP4_HEADER_CUST.equals(boxHead.type)) {
                    break;
                }
                reader.seek(offset + boxHead.length);
                offset += boxHead.length;
                boxHead = null;
            }
            // A walk that reaches end of file has reset boxHead to null, while a zero-length stop
            // leaves a non-cust box, so both checks are needed.
            if (boxHead == null || !MP4_HEADER_CUST.equals(boxHead.type)) {
                return null;
            }
            boxHead.startIndex = offset;
            // Example: a cust box at 1000 with length 40 gives 32 payload bytes read from 1008.
            reader.seek(offset + MP4_BOX_HEAD_LENGTH);
            byte[] b = allocate(reader, boxHead.length - MP4_BOX_HEAD_LENGTH);
            reader.read(b);
            for (int i = 0; i < b.length; i++) {
                byte b1 = b[i];
                // The first zero byte ends the string.
                if (b1 == 0) {
                    break;
                } else {
                    char c = (char) b1;
                    builder.append(c);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse MWM Data error:" + e.getMessage());
        }
        return builder.toString();
    }

    /**
     * Tries a top-level cust box first, then the nested moov/udta/meta/cust/data path. On any
     * exception it logs and returns an empty string, because the builder is empty at that point.
     */
    public String parseMWMV2(File input) {
        StringBuilder builder = new StringBuilder();
        try (RandomAccessFile reader = new RandomAccessFile(input, "r")) {
            BoxHead cust = readBox(reader, 0, MP4_HEADER_CUST);
            if (cust != null) {
                // readBox left the pointer just past the cust header, which is where the payload
                // starts.
                byte[] data = allocate(reader, cust.length - MP4_BOX_HEAD_LENGTH);
                reader.read(data);
                Log.i(TAG, "Parse MWM data in V1");
                return convertStr(builder, data);
            }
            //another way: moov/udta/meta/cust/data
            reader.seek(0);
            // The rewind just above is required because the failed scan left the pointer at end of
            // file.
            BoxHead moov = readBox(reader, 0, MP4_HEADER_MOOV);
            if (moov == null) {
                throw new IOException("no moov box");
            }
            // A child's header starts right after the parent's 8-byte header, where readBox left
            // the pointer.
            BoxHead udta = readBox(reader, moov.startIndex + MP4_BOX_HEAD_LENGTH, MP4_HEADER_UDTA);
            if (udta == null) {
                throw new IOException("no udta box");
            }
            BoxHead meta = readBox(reader, udta.startIndex + MP4_BOX_HEAD_LENGTH, MP4_HEADER_META);
            if (meta == null) {
                throw new IOException("no meta box");
            }
            //skip Full Box Header and meta version flags atom.
            reader.seek(meta.startIndex + 12);
            cust = readBox(reader, meta.startIndex + 12, MP4_HEADER_CUST);
            if (cust == null) {
                throw new IOException("no cust box");
            }
            BoxHead data = readBox(reader, cust.startIndex + MP4_BOX_HEAD_LENGTH, "data");
            // Example: a data box at 5000 with length 30 gives 14 bytes read from 5016.
            long pos = data.startIndex + MP4_BOX_HEAD_TYPE_LENGTH;
            reader.seek(pos);
            byte[] bytes = allocate(reader, data.length - MP4_BOX_HEAD_TYPE_LENGTH);
            reader.read(bytes);
            Log.i(TAG, "Parse MWM data in V2");
            return convertStr(builder, bytes);
        } catch (Exception e) {
            Log.e(TAG, "Parse MWM Data error:" + e.getMessage());
        }
        return builder.toString();
    }

    /**
     * Truncates saveFile, finds the top-level moov box, then its "gps " child. It reads a
     * big-endian entry count at byte 12 of that box, then copies one block per 8-byte entry.
     * Errors are logged, and saveFile can be left holding only part of the data.
     */
    public void parseRS(String sourcePath,File saveFile) throws Exception {
        try (RandomAccessFile reader = new RandomAccessFile(sourcePath, "r");RandomAccessFile writer = new RandomAccessFile(saveFile,"rw")) {
            writer.setLength(0);
            byte[] headBuf = new byte[MP4_BOX_HEAD_LENGTH];
            long offset = 0;
            BoxHead boxHead = null;

            while (reader.read(headBuf, 0, MP4_BOX_HEAD_LENGTH) == MP4_BOX_HEAD_LENGTH) {
                boxHead = parseBoxHead(headBuf);
                if (boxHead == null || boxHead.length == 0) {
                    break;
                }
                if (MP4_HEADER_MOOV.equals(boxHead.type)) {
                    break;
                }
                reader.seek(offset + boxHead.length);
                offset += boxHead.length;
            }
            if (boxHead == null ) {
                return ;
            }

            boxHead.startIndex = offset;
            // tempOffset is the current child's offset from the start of moov's payload. Example:
            // moov at 32 with a first child of length 100 puts the second child at 32 + 8 + 100 =
            // 140.
            long tempOffset = 0;
            reader.seek(offset + MP4_BOX_HEAD_LENGTH+tempOffset);
            while (reader.read(headBuf, 0, MP4_BOX_HEAD_LENGTH) == MP4_BOX_HEAD_LENGTH) {
                boxHead = parseBoxHead(headBuf);
                if (boxHead == null || boxHead.length == 0) {
                    break;
                }
                if (MP4_HEADER_GPS.equals(boxHead.type)) {
                    break;
                }
                reader.seek(offset + MP4_BOX_HEAD_LENGTH+tempOffset + boxHead.length);
                tempOffset += boxHead.length;
            }
            if (boxHead == null ) {
                return ;
            }

            // Unlike elsewhere, startIndex here is relative to moov's payload, not absolute.
            boxHead.startIndex = tempOffset;

            // entry count sits 12 bytes into the gps box, entries follow at 16
            reader.seek(offset + MP4_BOX_HEAD_LENGTH+tempOffset  + 12 );
            byte[] b = new byte[4];
            reader.read(b);
            // offset now points at the absolute start of the entry table, 16 bytes into the gps
            // box.
            offset += MP4_BOX_HEAD_LENGTH+tempOffset+MP4_BOX_HEAD_TYPE_LENGTH;
            ByteBuffer bb = ByteBuffer.wrap(b);
            bb.order(ByteOrder.BIG_ENDIAN);
            int count = bb.getInt();
            // Each entry takes 8 bytes, so 800 bytes left allow at most 100 entries. A negative
            // count passes this check but runs no iterations.
            if (count > (reader.length() - offset) / 8) {
                throw new IOException("invalid gps entry count " + count);
            }
            for (int i = 0; i < count; i++) {
                // Only the first 4 bytes of each entry are used, read as an absolute big-endian
                // file offset.
                reader.seek(i*8 + offset);
                b = new byte[4];
                reader.read(b);
                bb = ByteBuffer.wrap(b);
                bb.order(ByteOrder.BIG_ENDIAN);
                int gpsOffset = bb.getInt();

                b = new byte[4];
                // The block length is stored little-endian at 18 bytes into the block, and the
                // copy starts at 16, so the copied bytes include that length field.
                reader.seek(gpsOffset + 18 );
                reader.read(b);
                bb = ByteBuffer.wrap(b);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                int gpsLength = bb.getInt();
                // This seek must come before allocate, because allocate measures the bytes left
                // from the current pointer.
                reader.seek(gpsOffset + 16);
                b = allocate(reader, gpsLength);
                reader.read(b);
                writer.write(b);
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse RS Data error:" + e.getMessage());
        }
    }

    /**
     * Holds one parsed header. length includes the 8 header bytes, and startIndex is the box's
     * absolute offset except for the gps box in parseRS.
     */
    static class BoxHead {
        long startIndex;
        long length;
        String type;

        @Override
        public String toString() {
            return "BoxHead{" +
                    "startIndex=" + startIndex +
                    ", length=" + length +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
