/*
 * Hands bytes from a producer to the player through a pair of connected java.io piped streams.
 * write and flush push into the output end, and readAt, the player-facing callback, pulls from the
 * input end, whose buffer defaults to 1 MiB. Per java.io rules the two ends belong on different
 * threads: a write blocks while the buffer is full, and a read blocks while it is empty. Reads are
 * strictly sequential and getSize returns -1.
 */
package tv.danmaku.ijk.media.viewer;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class PipedStreamDataSource implements IMediaDataSource {

    private PipedOutputStream outputStream;
    private PipedInputStream inputStream;

    public PipedStreamDataSource() throws IOException {
        this(1024 * 1024);
    }

    public PipedStreamDataSource(int size) throws IOException {
        outputStream = new PipedOutputStream();
        inputStream = new PipedInputStream(size);
        outputStream.connect(inputStream);
    }

    public void write(byte[] bytes, int off, int len) throws IOException {
        if (outputStream != null) {
            outputStream.write(bytes, off, len);
        }
    }

    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (inputStream != null) {
            return inputStream.read(buffer, offset, size);
        }
        return -1;
    }

    @Override
    public long getSize() throws IOException {
        return -1;
    }

    @Override
    public void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }

    /**
     * Closes only the writer, so the reader can drain the buffered bytes and then see end of
     * stream. If close has already run, the NullPointerException is caught and printed.
     */
    public void closeByWrite() {
        try {
            outputStream.close();
            outputStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
