/*
 * Static helpers for the player views. They find the Activity behind a Context, format a playback
 * time, classify the active network into the int constants below, read screen sizes and convert dp
 * to pixels. isEdge builds on dp2px and the real screen sizes to tell whether a touch lands in a
 * 40dp band along any screen border.
 */
package tv.danmaku.ijk.media.videoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Helpers of the player views: the hosting activity, time text, network kind, screen size.
 */
public final class PlayerUtils {
    public static final int NO_NETWORK = 0;
    public static final int NETWORK_CLOSED = 1;
    public static final int NETWORK_ETHERNET = 2;
    public static final int NETWORK_WIFI = 3;
    public static final int NETWORK_MOBILE = 4;
    public static final int NETWORK_UNKNOWN = -1;

    private PlayerUtils() {
    }

    public static Activity scanForActivity(Context context) {
        // Unwraps getBaseContext step by step until an Activity turns up. Returns null once the
        // chain reaches a Context that is not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String stringForTime(int timeMs) {
        // Negative times are clamped to 0 and milliseconds are truncated. Example: 3725000 ms
        // gives 3725 s, shown as "1:02:05", and 59999 ms gives "00:59".
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives NETWORK_UNKNOWN, and no active network (null
        // capabilities) gives NO_NETWORK.
        if (cm == null) {
            return NETWORK_UNKNOWN;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return NO_NETWORK;
        }
        // Transports are tested in the order ethernet, Wi-Fi, cellular, so a network with several
        // transports reports the first match. Any other transport gives NETWORK_UNKNOWN.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NETWORK_ETHERNET;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NETWORK_MOBILE;
        }
        return NETWORK_UNKNOWN;
    }

    /**
     * @param real the whole display, navigation bar included
     */
    public static int getScreenWidth(Context context, boolean real) {
        // With real set, the default display's getRealMetrics gives the full physical size.
        // Otherwise, or when no WindowManager is returned, the resource metrics are used, and
        // these can leave out system bars.
        if (real) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(metrics);
                return metrics.widthPixels;
            }
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context, boolean real) {
        if (real) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(metrics);
                return metrics.heightPixels;
            }
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. Example:
        // 13dp at density 1.5 is 19.5, plus 0.5 gives 20.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whether a touch starts at the screen's edge (system gesture area).
     */
    public static boolean isEdge(Context context, MotionEvent e) {
        // The test uses raw screen coordinates against the real display size, so the band is
        // measured from the physical screen borders and not from this view's bounds.
        int edge = dp2px(context, 40);
        return e.getRawX() < edge || e.getRawX() > getScreenWidth(context, true) - edge
                || e.getRawY() < edge || e.getRawY() > getScreenHeight(context, true) - edge;
    }
}
