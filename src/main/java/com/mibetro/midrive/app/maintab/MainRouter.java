package com.mibetro.midrive.app.maintab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.mibetro.midrive.base.utils.RouterUtils;

/**
 * Routing helpers for the main page.
 */
public final class MainRouter {

    /**
     * Flag that {@link #navigate(android.content.Context, android.os.Bundle)} passes on to
     * {@link #navigateWithFlag(android.content.Context, android.os.Bundle, boolean)}.
     */
    public static final boolean ENABLE_FLAG = false;

    /**
     * Static helpers only, so it has no instances.
     */
    private MainRouter() {
    }

    public static Class<?> getActivityClass() {
        return MainActivity.class;
    }

    /**
     * ENABLE_FLAG is false, so this always takes the plain RouterUtils.navigate path.
     */
    public static void navigate(Context context, Bundle params) {
        navigateWithFlag(context, params, ENABLE_FLAG);
    }

    /**
     * Same routing as {@link #navigate(android.content.Context, android.os.Bundle)} but uses an
     * explicit flag.
     */
    public static void navigateWithFlag(Context context, Bundle params, boolean useNewMain) {
        // Only the true path passes the extra true argument.
        if (useNewMain) {
            RouterUtils.navigate("/app/main", context, params, true);
        } else {
            RouterUtils.navigate("/app/main", context, params);
        }
    }

    public static void navigateFromActivity(Activity activity, Bundle params) {
        RouterUtils.navigate("/app/main", activity, params);
    }
}
