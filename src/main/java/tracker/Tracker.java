package tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which activity currently hosts each Flutter page, by page name. Flutter container activities
 * register when their page opens and clear it when they are destroyed.
 */
public final class Tracker {

    private static final Map<String, WeakReference<Activity>> PAGES = new ConcurrentHashMap<>();

    private Tracker() {
    }

    public static void register(String pageName, Activity activity) {
        if (pageName != null && activity != null) {
            PAGES.put(pageName, new WeakReference<>(activity));
        }
    }

    public static void clear(String pageName) {
        if (pageName != null) {
            PAGES.remove(pageName);
        }
    }

    public static Activity get(String pageName) {
        WeakReference<Activity> ref = pageName == null ? null : PAGES.get(pageName);
        return ref == null ? null : ref.get();
    }
}
