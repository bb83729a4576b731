/*
 * For anything whose content can be loaded again on demand.
 */
package com.mibetro.dashcam.ui.presenter;

public interface Reloadable {
    void reload();
}
