package tv.danmaku.ijk.media.player.pragma;

import callback.Consumer2;

/**
 * Stand-in for the native FFmpeg command entry of the custom ijkplayer build (libffmpegcmd, not
 * served): there is no FFmpeg engine here, so every command reports failure (exit code 1) and
 * says so on the log callback.
 */
public final class Pragma {
    private static Consumer2<String> logCallback;

    private Pragma() {
    }

    public static synchronized void setLogCallback(Consumer2<String> callback) {
        logCallback = callback;
    }

    public static int FFmpegExec(String[] args) {
        Consumer2<String> callback;
        synchronized (Pragma.class) {
            callback = logCallback;
        }
        if (callback != null) {
            try {
                callback.accept("ffmpeg is not available: " + (args == null ? "" : String.join(" ", args)));
            } catch (Exception ignored) {
            }
        }
        return 1;
    }
}
