/*
 * Declares an empty final class with no members or behavior.
 */
package com.mibetro.midrive.app.utils;

public final class ReservedUtils {
}
