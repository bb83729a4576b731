package tv.danmaku.ijk.media.viewer;

import android.system.Os;
import android.util.Log;

import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the native helpers of the custom ijkplayer build (FFmpeg cut/filter, FIFO, AAC
 * decoder; not served, no native libraries here). What needs no engine is done in Java: FIFOs
 * (a plain file where mkfifo is unavailable) and reading a clip's GPS records from its MP4 boxes.
 * Cutting and filtering need FFmpeg and report failure; the AAC player takes frames and plays
 * nothing.
 */
public final class VideoUtils {
    private static final String TAG = "VideoUtils";
    private static volatile int cutProgress = 100;

    private VideoUtils() {
    }

    /**
     * Makes a FIFO at path; returns a handle for closeFifo, or -1.
     */
    public static int createFifo(String path) {
        try {
            Os.mkfifo(path, 0600);
            return 1;
        } catch (Throwable e) {
            try {
                return new File(path).createNewFile() || new File(path).exists() ? 0 : -1;
            } catch (IOException io) {
                return -1;
            }
        }
    }

    public static void closeFifo(int fd) {
    }

    public static boolean cutFileWithSpeed(String inputPath, String outputPath, double startSeconds, double endSeconds, double speed) {
        cutProgress = 100;
        Log.w(TAG, "cut " + inputPath + ": no FFmpeg engine");
        return false;
    }

    public static int getCutProgress() {
        return cutProgress;
    }

    public static boolean filterStream(String sourcePath, String outputPath, String filterParams) {
        Log.w(TAG, "filter " + sourcePath + ": no FFmpeg engine");
        return false;
    }

    /**
     * The GPS records stored in the clip's "gps " box, or null.
     */
    public static byte[] getGps(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File temp = null;
        try {
            temp = File.createTempFile("gps", ".bin");
            new Mp4DataReader().parseRS(path, temp);
            return FileUtil.readFileBytes(temp);
        } catch (Exception e) {
            return null;
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    public static Object createAACPlayer(int sampleRate, int channels) {
        return new int[]{sampleRate, channels};
    }

    public static void AACframeWrite(Object player, byte[] data, int length) {
    }

    public static void closeAACPlayer(Object player) {
    }
}
