/*
 * Adds shorthand wrappers over the base project activity: a default wait-message progress dialog,
 * loading-dialog show and hide, and toasts taking a string resource id.
 */
package com.mibetro.dashcam.ui;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

public class BaseActivity extends BaseProjectActivity {
    @Override
    public void showProgressDialog() {
        showProgressDialog(getString(R.string.dc_please_wait));
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }
}
