/*
 * Converts dp and sp sizes to whole pixels using the system display metrics. It also reads a
 * context's screen width and formats epoch milliseconds with a given pattern and time zone. All
 * helpers are static and share no state.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Size and time helpers of the data overlay views.
 */
public final class Utils {

    private Utils() {
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10 dp
        // at density 2.75 gives 27.5 + 0.5, which is cast to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        // scaledDensity includes the user's font scale, so text sizes follow that setting;
        // rounding works as in dp2px.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static String millis2String(long millis, String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise. A new
        // SimpleDateFormat is built on each call, so callers never share a formatter.
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(millis));
    }
}
