/*
 * Resolves a URI against the router built for the app's scheme resource and hands it to the first
 * matching handler with no payload; null or unmatched URIs are dropped silently.
 */
package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;

import com.mibetro.midrive.app.R;

public class SchemaNavigator {

    public static void handleUri(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        String scheme = context.getString(R.string.app_scheme);
        SchemaHandler handler = SchemaRouter.getInstance(scheme).findHandler(uri);
        if (handler != null) {
            handler.handle(context, uri, null);
        }

    }


}
