/*
 * Hosts the wheel-path search screen. createIntent builds the intent the filter button uses to
 * launch it, and onCreate sets the layout and loads WheelPathSearchFragment as the root fragment
 * in R.id.container.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;

public class WheelPathSearchActivity extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, WheelPathSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_path_search);
        loadRootFragment(R.id.container, (SupportFragment) WheelPathSearchFragment.newInstance());
    }
}
