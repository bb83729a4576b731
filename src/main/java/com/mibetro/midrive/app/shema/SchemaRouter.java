/*
 * Singleton registry that picks the first handler, in registration order, whose matches() accepts
 * a URI; handleSchema parses, resolves and dispatches a string in one call.
 */
package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;

public class SchemaRouter {
  private ArrayList<SchemaHandler> handlers = new ArrayList<>();
  private static SchemaRouter instance;
  public static final String TAG = "d";

  /**
   * Only the first call's scheme is used to build the handlers; later calls return the same
   * instance whatever scheme they pass.
   */
  public static synchronized SchemaRouter getInstance(String scheme) {
    if (instance == null) {
      instance = new SchemaRouter(scheme);
    }
    return instance;
  }

  public static void handleSchema(Context context, String url) {
    SchemaHandler handler = null;
    Uri uri = null;
    if (!TextUtils.isEmpty(url)) {
      uri = Uri.parse(url);
      handler = SchemaRouter.getInstance(context.getString(R.string.app_scheme)).findHandler(uri);
    }

    if (uri != null && handler != null) {
      handler.handle(context, uri, null);
    } else {
      AppLogger.debugTag(TAG, "handleSchema cant resolve");
    }
  }

  private SchemaRouter(String scheme) {
    // Order matters: the community handler takes only "/feed" paths, while the web handler matches
    // any URI of the scheme, so it must come last to act as the fallback.
    register(new CommunitySchemaHandler(scheme));
    register(new WebSchemaHandler(scheme));

  }

  private void register(SchemaHandler handler) {
    handlers.add(handler);
  }

  public SchemaHandler findHandler(Uri uri) {
    for (SchemaHandler route : handlers) {
      if (route.matches(uri)) {
        return route;
      }
    }
    return null;
  }
}
