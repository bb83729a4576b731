/*
 * Declares an empty final class with no members or behavior.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

public final class TirePressureSettingHelper {
}
