/*
 * Creates a pipe file under the app's data directory and writes bytes into it; a reader elsewhere
 * opens it through getFullFifoPath. The constructor deletes any existing file at that path, passes
 * the path to VideoUtils.createFifo, keeps the returned int, then opens the same path for writing.
 * After closeByWrite, write and flush do nothing because the stream is null.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PipedFileDataSource {

    private FileOutputStream outputStream;
    /**
     * Value returned by VideoUtils.createFifo; closeByWrite passes it to closeFifo unless it is
     * -1.
     */
    private int mFd;

    private String fullFifoPath;

    public String getFullFifoPath() {
        return fullFifoPath;
    }

    public PipedFileDataSource(Context context, String fifoName) throws IOException {
        fullFifoPath = context.getApplicationInfo().dataDir
                + File.separator
                + fifoName;

        File file = new File(fullFifoPath);

        if (file.exists()) {
            file.delete();
        }

        mFd = VideoUtils.createFifo(fullFifoPath);
        outputStream = new FileOutputStream(fullFifoPath);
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

    /**
     * Closes the Java stream before calling closeFifo. mFd is never reset, so every call passes it
     * to closeFifo again, and a repeat call prints the NullPointerException from closing the null
     * stream.
     */
    public void closeByWrite() {
        try {
            outputStream.close();
            outputStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mFd != -1) {
            try {
                VideoUtils.closeFifo(mFd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
