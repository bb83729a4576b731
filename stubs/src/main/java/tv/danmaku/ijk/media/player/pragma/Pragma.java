package tv.danmaku.ijk.media.player.pragma;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.Consumer2;

/**
 * Stand-in for the native FFmpeg command entry of the custom ijkplayer build (libijkffmpeg and
 * libffmpegcmd, not served): FFmpegExec runs the machine's ffmpeg program (Debian's ffmpeg
 * package) with the same arguments, hands each line it logs to the log callback and returns its
 * exit code.
 */
public final class Pragma {
    private static Consumer2<String> logCallback;

    private Pragma() {
    }

    public static synchronized void setLogCallback(Consumer2<String> callback) {
        logCallback = callback;
    }

    public static int FFmpegExec(String[] args) {
        // args[0] is the program name, as in ffmpeg's main
        List<String> command = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
        command.add(0, "ffmpeg");
        command.add(1, "-nostdin");
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            log(e.getMessage());
            return 1;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                log(line);
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            process.destroy();
            log(e.toString());
            return 1;
        }
    }

    private static void log(String line) {
        Consumer2<String> callback;
        synchronized (Pragma.class) {
            callback = logCallback;
        }
        if (callback != null) {
            try {
                callback.accept(line + "\n");
            } catch (Exception ignored) {
            }
        }
    }
}
