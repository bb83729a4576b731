/*
 * Overseas screen that hosts one WheelPathListFragment as its root. onCreate styles the status
 * bar, sets the layout and title, and then reuses a WheelPathListFragment the fragment manager
 * already holds or creates a new one. isNetworkAvailable is a separate static check that asks
 * ConnectivityManager whether the active network works.
 */
package com.mibetro.midrive.app.mine.travel.intl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.ScreenUtils;
import com.mibetro.midrive.base.ui.widget.CustomRootView;

@Route(extras = 1, group = "app_second", path = "/app_second/wheelPath_intl")
public class WheelPathListIntlActivity extends BaseActivity{

    private CustomRootView rootView;

    /**
     * Applies the my_zone color through setStatusBarStyle and then handles APIs below 23 by hand.
     * On 21 and 22 it tries ScreenUtils' light-status helper, falls back to the compat variant
     * when that returns false, and colors the bar. On 19 and 20 it makes the bar translucent and
     * paints the window and root view in the same color.
     */
    private void setupStatusBar() {
        rootView = findViewById(R.id.root);
        setStatusBarStyle(false, ContextCompat.getColor(this, R.color.my_zone));
        int version = Build.VERSION.SDK_INT;
        // API 23 以下手动处理状态栏颜色
        if (version < 23) {
            if (version >= 21) {
                if (!ScreenUtils.setWindowLightStatusBar(getWindow(), false)){
                    ScreenUtils.setWindowLightStatusBarCompat(getWindow(), false);
                }
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.my_zone));
            } else if (version >= 19) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Every branch sets the same window background, so the helper calls matter only
                // for their own effect.
                if (ScreenUtils.setWindowLightStatusBar(getWindow(), false)){
                    getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                } else if (ScreenUtils.setWindowLightStatusBarCompat(getWindow(), false)){
                    getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                }else{
                    getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                }
                rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.my_zone));
            }
        }
    }

    /**
     * Returns false when no ConnectivityManager is available. From API 23 a network counts only if
     * the system has validated it; older versions accept any active network reported as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        boolean isNetWorkAvailable = false;
        if(cm == null) return isNetWorkAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if(nc != null) isNetWorkAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info != null) isNetWorkAvailable = info.isAvailable();
        }
        return isNetWorkAvailable;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupStatusBar();

        setContentView(R.layout.activity_wheel_path_intl);

        setTitle(R.string.wheel_path);

        // After a recreation the fragment manager may still hold the fragment, and reusing it
        // avoids creating a second instance.
        WheelPathListFragment fragment = findFragment(WheelPathListFragment.class);

        if (fragment == null) {
            fragment = WheelPathListFragment.newInstance();
        }
        loadRootFragment(R.id.container,fragment);
    }
}
