/*
 * Callback with one method for a positive choice and one for a negative choice.
 */
package com.mibetro.midrive.base.ui.helper;

public interface ClickCallback {

    void onPositive();

    void onNegative();
}
