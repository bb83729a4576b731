/*
 * Declares a final class with no members, which nothing can extend.
 */
package com.mibetro.midrive.app.map;

public final class MapUtils {
}
