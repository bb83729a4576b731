/*
 * Declares a single loadData hook for types that load their own data.
 */
package com.mibetro.dashcam.ui.presenter.impl;

public interface DataLoadable {

    void loadData();
}
