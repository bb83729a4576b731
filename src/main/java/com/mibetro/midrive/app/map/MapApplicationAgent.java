/*
 * Lifecycle agent for the map module. It keeps one lazily created process-wide instance that holds
 * the application context. Of its callbacks, only onCreate does anything, a debug log under TAG;
 * the others are empty.
 */
package com.mibetro.midrive.app.map;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.utils.AppLogger;

/**
 * @Desc 地图模块APP代理
 */
public class MapApplicationAgent extends IApplicationAgent {
    private static final String TAG = "MapApplicationAgent";

    private static MapApplicationAgent sInstance;
    private Context mContext;

    /**
     * The public constructor lets callers create instances outside getInstance.
     */
    public MapApplicationAgent(Context context){
        this.mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context passed on
     * later calls is ignored.
     */
    public synchronized static MapApplicationAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MapApplicationAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(Application app) {
        AppLogger.debugTag(TAG,"  onCreate");
    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onConfigurationChanged(Application application,Configuration newConfig) {

    }

    @Override
    public void onTrimMemory(Application application,int level) {

    }

}
