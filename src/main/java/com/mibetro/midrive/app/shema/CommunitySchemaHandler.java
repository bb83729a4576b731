/*
 * Handles scheme URIs whose path is exactly "/feed" by opening the feed detail route with the id
 * query parameter; other URIs of the scheme fall through to later handlers in the router.
 */
package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;

public class CommunitySchemaHandler extends AbstractSchemaHandler {

    public CommunitySchemaHandler(String scheme) {
        super(scheme);
    }

    @Override
    public boolean matches(Uri uri) {
        // Starts empty so that a null URI, or one whose getPath() is null, fails the isEmpty check
        // and never matches.
        String uriPath = "";
        if (null != uri) uriPath = uri.getPath();
        AppLogger.debugTag("CommunitySchemaHandler ", "  " + uriPath + "  " + super.matches(uri));
        return super.matches(uri) && !TextUtils.isEmpty(uriPath) && uriPath.equals("/feed");
    }

    @Override
    protected void doProcess(Context context, Uri uri) {
        AppLogger.debugTag("CommunitySchemaHandler ", " doProcess " + uri.toString());
        String id = uri.getQueryParameter("id");
        // A "/feed" link with no id query parameter does nothing; with "?id=42" the bundle carries
        // feed_id "42", can_delete true and play position 0.
        if (id == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("feed_id", id);
        bundle.putBoolean("can_delete", true);
        long pos = 0;
        bundle.putLong("feed_video_play_pos", pos);
        RouterUtils.navigate("/app_second/feed/detail", context, bundle);
    }
}
