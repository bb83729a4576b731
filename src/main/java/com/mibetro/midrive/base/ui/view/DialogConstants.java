/*
 * Declares a final class that holds no members.
 */
package com.mibetro.midrive.base.ui.view;

public final class DialogConstants {
}
