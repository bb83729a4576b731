/*
 * Base for URI handlers of one scheme. handle() records the optional payload and then calls the
 * subclass's doProcess, and the default match is a plain scheme comparison.
 */
package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;

abstract class AbstractSchemaHandler implements SchemaHandler {

  public Object payload;
  public String scheme;

  public AbstractSchemaHandler(String scheme) {
    this.scheme = scheme;
  }

  /**
   * Null or empty input gives "" instead of being decoded.
   */
  static String decodeUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      return URLDecoder.decode(url);
    }
    return "";
  }

  protected abstract void doProcess(Context context, Uri uri);

  /**
   * Final, so every handler stores the payload before doProcess runs, and subclasses can read it
   * through getPayload.
   */
  @Override
  public final void handle(Context context, Uri uri, Object payload) {
    this.payload = payload;
    doProcess(context, uri);
  }

  @Override
  public String getScheme() {
    return scheme;
  }

  @Override
  public boolean matches(Uri uri) {
    if (uri == null) {
      return false;
    }
    return getScheme().equals(uri.getScheme());
  }

  public Object getPayload() {
    return payload;
  }
}
