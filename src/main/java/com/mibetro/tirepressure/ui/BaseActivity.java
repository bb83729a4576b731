package com.mibetro.tirepressure.ui;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

/**
 * Base of this plug-in's screens: the loading indicator is the base progress dialog.
 */
public class BaseActivity extends BaseProjectActivity {

    public void showLoading() {
        showProgressDialog();
    }

    public void showLoading(String message) {
        showProgressDialog(message);
    }

    public void hideLoading() {
        hideProgressDialog();
    }

    public void dismissLoading() {
        hideProgressDialog();
    }
}
