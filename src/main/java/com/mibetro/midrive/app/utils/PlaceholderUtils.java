/*
 * Empty final class with no fields or methods.
 */
package com.mibetro.midrive.app.utils;

public final class PlaceholderUtils {
}
