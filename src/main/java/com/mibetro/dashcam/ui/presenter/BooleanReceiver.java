/*
 * Lets a source push an enabled or disabled state into a receiver.
 */
package com.mibetro.dashcam.ui.presenter;

public interface BooleanReceiver {
    void setEnabledState(boolean enabled);
}
