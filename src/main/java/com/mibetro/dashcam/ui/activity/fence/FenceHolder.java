/*
 * Declares an empty final class with no fields or methods.
 */
package com.mibetro.dashcam.ui.activity.fence;

public final class FenceHolder {
}
