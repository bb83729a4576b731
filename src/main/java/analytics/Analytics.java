package analytics;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry to the application's analyst (the AnalyticsTracker named by the "mibetro_analyst"
 * meta-data). Every call does nothing when no application or no analyst is loaded. Calls that
 * report a feed action or a device upgrade send one event, their single value under "key" as the
 * app's other one-value events do.
 */
public class Analytics {

    private static AnalyticsTracker tracker() {
        BaseApplication application = BaseApplication.getInstance();
        return application != null ? application.getAnalyst() : null;
    }

    public static void onEvent(String eventId) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) {
            tracker.onEvent(eventId);
        }
    }

    public static void onEvent(String eventId, Map<String, Object> params) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) {
            tracker.onEvent(eventId, params);
        }
    }

    public static void onEventValue(String eventId, Map<String, String> params, int value) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) {
            tracker.onEventValue(eventId, params, value);
        }
    }

    public static void onPageStart(String page) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) {
            tracker.onPageStart(page);
        }
    }

    public static void onPageEnd(String page) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) {
            tracker.onPageEnd(page);
        }
    }

    /**
     * result: "0" when the download starts, "1" when it has finished.
     */
    public static void reportUpgradeEvent(String result, String version, Integer deviceType, Integer deviceModule, Long channel) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("version", version);
        params.put("type", deviceType);
        params.put("module", deviceModule);
        params.put("channel", channel);
        onEvent("Event_device_ota_download", params);
    }

    public static void onFeedDetailOpen(String type) {
        onKeyEvent("Event_community_detail", type);
    }

    public static void onFeedLike(String type) {
        onKeyEvent("Event_community_like", type);
    }

    public static void reportPlay(String type) {
        onKeyEvent("Event_community_play", type);
    }

    public static void reportShare(String type) {
        onKeyEvent("Event_community_share", type);
    }

    /**
     * The trip pages' event; type tells which action (list tab, trip loaded, playback, share,
     * recording).
     */
    public static void trackWheelPathEvent(String type) {
        onKeyEvent("Event_wheel_path", type);
    }

    private static void onKeyEvent(String eventId, String key) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        onEvent(eventId, params);
    }
}
