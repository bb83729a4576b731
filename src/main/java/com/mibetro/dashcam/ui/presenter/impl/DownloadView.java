/*
 * Declares two view callbacks: showing an empty state and switching the loading state.
 */
package com.mibetro.dashcam.ui.presenter.impl;

public interface DownloadView {

    void showEmptyView();

    void setLoading(boolean infiniteScroll);
}
