/*
 * Runs one timed Bluetooth LE search while the screen is in front, then moves to the next guide
 * step based on the outcome. onResume starts the search and onPause stops it, so each return to
 * this screen begins a fresh scan. The shared searchResponse callback collects matching devices
 * into scanResults and tracks the searching flag. When the search stops, it opens
 * ScanResultActivity with the collected list, or ScanFailActivity if nothing matched.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.tirepressure.TirePressureHelper;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BluetoothClientHolder;
import com.mibetro.tirepressure.ui.view.SpreadView;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;

/**
 * 扫描
 */
public class ScanActivity extends GuideBaseActivity {
    private static final String LOG_TAG = ScanActivity.class.getSimpleName();

    private SpreadView spreadView;
    //结果队列
    private ArrayList<SearchResult> scanResults = new ArrayList();
    //是否正在扫描
    private boolean searching;

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            AppLogger.debugTag(LOG_TAG, "onSearchStarted:");
            searching = true;
            scanResults.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult result) {
            // Keeps only named results that pass matchesDeviceName and are not already in the
            // list, so a device reported several times during one scan is listed once.
            if (result!=null && !TextUtils.isEmpty(result.getName()) && matchesDeviceName(result.getName()) && !scanResults.contains(result)) {
                scanResults.add(result);
            }
        }

        @Override
        public void onSearchStopped() {
            AppLogger.debugTag(LOG_TAG, "onSearchStopped");
            if (scanResults.size() > 0) {
                // A stop that arrives after onSearchCanceled has cleared the flag opens nothing,
                // even when matches were found.
                if (searching) {
                    Intent i = createIntent(ScanResultActivity.class);
                    i.putParcelableArrayListExtra(ScanResultActivity.EXTRA_SCAN_RESULTS, scanResults);
                    startActivity(i);
                }
            } else {
                // An empty list always leads to the failure screen, whatever the flag holds.
                startActivity(createIntent(ScanFailActivity.class));
            }
            searching = false;
        }

        @Override
        public void onSearchCanceled() {
            AppLogger.debugTag(LOG_TAG, "onSearchCanceled");
            searching = false;
        }
    };

    private boolean matchesDeviceName(String name) {
        // A category of zero or more accepts a name holding either fixed fragment, for example one
        // containing "70mai_t02_", whatever the plugin; a negative category instead requires the
        // current plugin's id prefix.
        if(getCategory() >= 0) {
            return name.contains("70mai_t01_") ||
                    name.contains("70mai_t02_");
        }

        return name.contains(TirePressureHelper.getIdPrefix(getPlugin()));
    }

    private void releaseScanResources() {
    }

    private void initViews() {
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_bar_title)).setText(getString(R.string.tp_add_device, TirePressureHelper.getPluginDisplayName(this, getPlugin())));
        spreadView = (SpreadView) findViewById(R.id.spreadView);
    }

    private void prepareScan() {
    }

    private void startScan() {
        // Scans for LE devices only, in a single round lasting 6000 ms, after which the library
        // reports onSearchStopped.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6000, 1).build();

        BluetoothClientHolder.getClient().search(request, searchResponse);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRaw(R.layout.tp_activity_guide_scan);
        setRecordState(false, 0);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps a scan from running behind another screen; results found so far are
        // discarded, because the next onResume starts a new search that clears the list.
        BluetoothClientHolder.getClient().stopSearch();
        releaseScanResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        prepareScan();
        startScan();

    }

}
