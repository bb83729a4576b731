/*
 * Reports screen visits to Firebase Analytics from the application level. Once onCreate registers
 * activity lifecycle callbacks, each resumed activity logs an "Event_inpage" event and each paused
 * one logs "Event_outpage". Both events carry the screen name under "key". For a
 * CommonBaseActivity the name comes from getFragmentClass(); for any other activity it is the
 * fully qualified class name. The other application hooks do nothing.
 */
package com.mibetro.analytics.google;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsGoogleApplicationAgent extends IApplicationAgent {

    private static final String TAG = "AnalyticsGoogleApplicationAgent";

    /**
     * Created on the first getInstance call and returned unchanged afterwards, so the context
     * given to later calls is ignored.
     */
    private static AnalyticsGoogleApplicationAgent sInstance;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    public AnalyticsGoogleApplicationAgent(Context context) {
        mContext = context;
        // Obtained once here and shared by both page-logging methods.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.d(TAG, "===>AnalyticsGoogleApplicationAgent init success");
    }

    public static AnalyticsGoogleApplicationAgent getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context rather than the caller's, so the shared instance holds
            // no reference to an activity.
            sInstance = new AnalyticsGoogleApplicationAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(Application application) {
        // Call this once per application. A second call registers another callback set, and every
        // page event would then be logged twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume and pause choose the page name the same way, so the start and end events
                // for one screen carry the same "key". For example, a plain activity
                // app.MainActivity logs both events with key "app.MainActivity".
                if (activity instanceof CommonBaseActivity) {
                    AnalyticsGoogleApplicationAgent.this.onPageStart(((CommonBaseActivity) activity).getFragmentClass());
                } else {
                    AnalyticsGoogleApplicationAgent.this.onPageStart(activity.getClass().getName());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity instanceof CommonBaseActivity) {
                    AnalyticsGoogleApplicationAgent.this.onPageEnd(((CommonBaseActivity) activity).getFragmentClass());
                } else {
                    AnalyticsGoogleApplicationAgent.this.onPageEnd(activity.getClass().getName());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Fired from onActivityPaused. Unlike GoogleAnalyst's version, it calls Firebase without
     * checking the handle first.
     */
    public void onPageEnd(String fragmentName) {
        Bundle bundle = new Bundle();
        bundle.putString("key", fragmentName);
        mFirebaseAnalytics.logEvent("Event_outpage", bundle);
    }

    public void onPageStart(String fragmentName) {
        Bundle bundle = new Bundle();
        bundle.putString("key", fragmentName);
        mFirebaseAnalytics.logEvent("Event_inpage", bundle);
    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {

    }
}
