/*
 * Final class with no members, shown here without any behavior.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

public final class CellularNetUtils {
}
