/*
 * Declares a final class with no members, so it holds nothing.
 */
package com.mibetro.midrive.base.ui;

public final class BaseUiConstants {
}
