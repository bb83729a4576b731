/*
 * Scans for purifiers each time the screen resumes and routes to a result or failure screen.
 * onResume starts a 6-second low-energy search and the spread animation, and onPause stops both.
 * Devices whose name contains the plugin's name prefix are collected once each. When the search
 * stops, an empty list opens ScanFailActivity, and a non-empty list goes to ScanResultActivity
 * under "scanResultList" while searching is still true.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import airpurifier.config.AirPurifierConfig;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.ui.view.SpreadView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import airpurifier.config.PluginUtils;

import java.util.ArrayList;

public class ScanActivity extends GuideBaseActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();

    private SpreadView spreadView;
    private boolean searching;

    private ArrayList<SearchResult> foundDevices = new ArrayList<>();

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            AppLogger.debugTag(TAG, "onSearchStarted:");
            // searching is set here and cleared on stop or cancel. onSearchStopped uses it to
            // decide whether to open the results screen.
            searching = true;
            foundDevices.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            AppLogger.debugTag(TAG, "onDeviceFounded" + device.getName() + "  " + device.getAddress());
            // Devices with no name are skipped. Duplicates are detected with SearchResult.equals
            // through the list's contains.
            if (!TextUtils.isEmpty(device.getName()) && device.getName().contains(AirPurifierConfig.getNamePrefix(getPlugin()))) {
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                }
            }
        }

        @Override
        public void onSearchStopped() {
            AppLogger.debugTag(TAG, "onSearchStopped");
            // The fail screen opens on any stop with no matches, whatever the value of searching.
            if (foundDevices.size() <= 0) {
                startActivity(createPluginIntent(ScanFailActivity.class));
            } else if (searching) {
                Intent intent = createPluginIntent(ScanResultActivity.class);
                intent.putParcelableArrayListExtra("scanResultList", foundDevices);
                startActivity(intent);
            }
            searching = false;
        }

        @Override
        public void onSearchCanceled() {
            AppLogger.debugTag(TAG, "onSearchCanceled");
            searching = false;
        }
    };

    @TargetApi(21)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewRaw(R.layout.ap_activity_guide_scan);

        setRecordState(false, Color.TRANSPARENT);

        initViews();
    }

    private void stopScanAnimation() {
        spreadView.stopSpread();
    }

    private void initViews() {
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(getString(R.string.ap_add_device, PluginUtils.getPluginName(this, getPlugin())));
        spreadView = findViewById(R.id.spreadView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The search and animation stop when the screen is left. onResume starts a fresh search,
        // so returning from the result or fail screen scans again.
        BluetoothClientHolder.getClient().stopSearch();
        stopScanAnimation();
    }

    private void startScanAnimation() {
        spreadView.startSpread();
    }

    private void startSearch() {
        // A low-energy search lasting 6000 ms, whose end triggers onSearchStopped.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6 * 1000, 1)
                .build();
        BluetoothClientHolder.getClient().search(request, searchResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSearch();
        startScanAnimation();
    }
}
