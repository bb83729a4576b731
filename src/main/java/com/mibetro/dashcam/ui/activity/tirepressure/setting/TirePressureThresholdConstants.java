/*
 * Final class with no members, so it supplies no constants.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

public final class TirePressureThresholdConstants {
}
