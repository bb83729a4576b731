package com.mibetro.midrive.base.service;

import android.app.Application;
import android.content.res.Configuration;

/**
 * A part of the app that starts with the application (maps, Flutter, push, analytics). Named in
 * the manifest meta-data "mibetro_application_agent_*" and created through its static
 * getInstance(Context); BaseApplication forwards the application's lifecycle to it.
 */
public abstract class IApplicationAgent {

    public abstract void onCreate(Application application);

    public void onConfigurationChanged(Application application, Configuration newConfig) {
    }

    public void onLowMemory(Application application) {
    }

    public void onTerminate(Application application) {
    }

    public void onTrimMemory(Application application, int level) {
    }
}
