package com.mibetro.tirepressure.ui;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

/**
 * Base of this plug-in's screens.
 */
public class BaseActivity extends BaseProjectActivity {

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    public void dismissLoading() {
        hideLoadingDialog();
    }
}
