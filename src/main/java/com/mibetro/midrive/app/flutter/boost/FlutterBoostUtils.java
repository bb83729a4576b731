/*
 * An empty final class that declares no fields or methods.
 */
package com.mibetro.midrive.app.flutter.boost;

public final class FlutterBoostUtils {
}
