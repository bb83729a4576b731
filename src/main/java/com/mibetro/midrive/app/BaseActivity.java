package com.mibetro.midrive.app;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

/**
 * Base of the app's own screens: the project's title-bar activity with the app's loading helpers.
 */
public class BaseActivity extends BaseProjectActivity {

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        hideLoadingDialog();
    }
}
