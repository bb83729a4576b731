package com.mibetro.midrive.volley.toolbox;

import android.net.http.AndroidHttpClient;

/**
 * The stack of the device queues and the image loader. The platform client it is given only
 * marks the queue; the transport is OkHttp.
 */
public class HttpClientStack extends OkHttpStack {
    protected final AndroidHttpClient client;

    public HttpClientStack(AndroidHttpClient client) {
        this.client = client;
    }
}
