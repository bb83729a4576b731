/*
 * Callback contract for activity lifecycle steps (creation, start, resume, pause, stop and state
 * saving), plus onActivityNamed, which pairs an activity with a string name.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleListener {
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResume(Activity activity);

    void onActivityNamed(Activity activity, String name);

    void onActivitySaveState(Activity activity, Bundle outState);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityPause(Activity activity);
}
