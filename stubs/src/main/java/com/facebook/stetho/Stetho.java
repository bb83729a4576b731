// Stand-in for Facebook's Stetho debug bridge (com.facebook.stetho:stetho, not served here): the debug
// screen's "start Stetho" only has to run; there is no Chrome inspector to attach to, so it notes the
// request and returns.
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public final class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
        Log.i("Stetho", "inspector requested for " + context.getPackageName() + "; no inspector in this build");
    }
}
