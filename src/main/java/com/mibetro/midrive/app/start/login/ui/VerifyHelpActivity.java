/*
 * Shows a static help screen for verification, titled from resources. Its mobile section is hidden
 * when AppUtils.isNotExcludedDevice() returns true and shown otherwise.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;

public class VerifyHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_verify_help));
        setContentView(R.layout.activity_verify_help);
        findViewById(R.id.mobile_container).setVisibility(AppUtils.isNotExcludedDevice() ? View.GONE : View.VISIBLE);
    }
}
