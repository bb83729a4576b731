/*
 * A final class with no fields or methods.
 */
package com.mibetro.dashcam.ui.view;

public final class ViewUtils {
}
