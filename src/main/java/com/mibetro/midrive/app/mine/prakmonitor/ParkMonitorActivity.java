/*
 * Hosts the park monitor screen: it sets the layout and title and adds a helper button that opens
 * a help page in WebViewActivity. The page URL and title go in a Bundle, and the URL comes from
 * the app configuration held by AppConfigManager.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.SystemUtils;

/**
 * Registered with ARouter under this path and group.
 */
@Route(path = "/app_second/park/monitor", group = "app_second", extras = 0x01)
public class ParkMonitorActivity extends BaseActivity {

    private AppConfigs appConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_monitor);
        setTitle(R.string.park_monitor);
        setNextButton(getString(com.mibetro.midrive.base.R.string.helper), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // appConfigs is assigned at the end of onCreate, but it is read only when the
                // button is tapped, after onCreate has returned.
                bundle.putString("url", appConfigs.appParamList.h5ParkMonitorHelper);
                bundle.putString("page_initial_title", getString(R.string.park_monitor_event_helper_title));
                SystemUtils.openActivity(ParkMonitorActivity.this, WebViewActivity.class, bundle);
            }
        });

        appConfigs = AppConfigManager.getInstance().getAppConfigs();
    }
}
