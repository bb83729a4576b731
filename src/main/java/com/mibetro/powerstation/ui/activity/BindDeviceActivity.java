/*
 * Bare activity that only runs the base class's creation steps and sets no layout.
 */
package com.mibetro.powerstation.ui.activity;

import android.os.Bundle;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

public class BindDeviceActivity extends BaseProjectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
