package tv.danmaku.ijk.media.player.misc;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;

/**
 * Stand-in for the custom ijkplayer build's piped stream (not served): bytes written here can be
 * read back from getInputStream(), as a player's data source would.
 */
public class PipedOutputStream extends OutputStream {
    private final java.io.PipedOutputStream out = new java.io.PipedOutputStream();
    private final PipedInputStream in;

    public PipedOutputStream(Context context) throws IOException {
        in = new PipedInputStream(out, 1 << 20);
    }

    public PipedInputStream getInputStream() {
        return in;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
