/*
 * Declares a final utility class that has no members.
 */
package com.mibetro.midrive.base.ui;

public final class BaseUiUtils {
}
