/*
 * Declares a final class with no fields or methods.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

public final class BindPageConstants {
}
