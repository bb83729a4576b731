/*
 * Static entry points that hand out network and image-loading services. The network variants all
 * go through VolleyHttpClient.create and differ only in its two boolean flags, while the image
 * loaders come from each loader class's getInstance.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;

public class ServiceFactory {
    public static NetworkService getDefaultNetworkService(Context context) {
        return VolleyHttpClient.create(context, true, false);
    }

    public static NetworkService getNetworkService(Context context, boolean singleInstance) {
        return VolleyHttpClient.create(context, true, singleInstance);
    }

    public static ImageLoadService getUniversalImageLoader(Context context) {
        return UniversalImageLoader.getInstance(context);
    }

    public static ImageLoadService getVolleyImageLoader(Context context) {
        return VolleyImageLoader.getInstance(context);
    }


    /**
     * The only variant that passes false as the first flag; ResponseCallback.getNetworkService
     * uses it.
     */
    public static NetworkService getBaseNetworkService(Context context) {
        return VolleyHttpClient.create(context, false, false);
    }
}
