/*
 * Lists the devices found by the scan and lets the user pick one to bind. The list comes from the
 * launching intent or, after recreation, from saved state under the same key, and ResultAdapter
 * reads the shared scanResults field directly. Tapping a row either reopens an already stored
 * device in the main screen and closes the guide, or shows a connecting dialog and, 300 ms later,
 * opens a BLE connection that leads to BindActivity on success. selectedAddress is set on tap and
 * read again in the connect callback, so it must stay unchanged between the two.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tirepressure.TirePressureHelper;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BluetoothClientHolder;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends GuideBaseActivity {

    private String selectedAddress;
    /**
     * Shared key for the intent extra written by ScanActivity and for the saved instance state
     * bundle.
     */
    public static final String EXTRA_SCAN_RESULTS = "scanResultList";
    private static final String TAG = ScanActivity.class.getSimpleName();
    /**
     * Null if the extra was absent, in which case the adapter reports zero rows.
     */
    private ArrayList<SearchResult> scanResults;
    private DatabaseService deviceManager;
    private RecyclerView recyclerView;
    private View refreshView;

    private ResultAdapter resultAdapter;

    private ProgressDialog connectingDialog;

    /**
     * Has no list of its own; item count and bound data come straight from scanResults, so that
     * field must be set before the adapter is attached.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_guide_scan_result, parent, false));
        }

        @Override
        public int getItemCount() {
            return scanResults == null ? 0 : scanResults.size();
        }
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView addressView;
        private View divideView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            addressView = (TextView) itemView.findViewById(R.id.address);
            divideView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
            // The address line is hidden on every row, so the text set in bind is never shown.
            addressView.setVisibility(View.GONE);
        }

        public void bind() {
            final int pos = getAdapterPosition();
            final SearchResult scanResult = scanResults.get(pos);
            if (!TextUtils.isEmpty(scanResult.getName())) {
                titleView.setText(scanResult.getName());
            }

            if (!TextUtils.isEmpty(scanResult.getAddress())) {
                addressView.setText(scanResult.getAddress());
            }

            // Only the first row hides its divider, so each later row is separated from the one
            // above it.
            if (pos == 0)
                divideView.setVisibility(View.GONE);
            else
                divideView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            final SearchResult scanResult = scanResults.get(getAdapterPosition());
            // Derives the plugin name from the advertised device name; if that gives an empty
            // result, the tap does nothing.
            selectedAddress = TirePressureHelper.getPluginName(scanResult.getName());

            if(TextUtils.isEmpty(selectedAddress))
                return;

            // Stored devices for that plugin are matched to the scanned one by address, ignoring
            // case, so "aa:bb" and "AA:BB" count as the same device.
            List<DBDevice> list = deviceManager.getDevices(selectedAddress);
            boolean exist = false;
            //先判断这个设备是否已经绑定在手机了
            if (list != null && list.size() > 0) {
                for (DBDevice dbDevice : list) {
                    if (dbDevice.getDeviceId().equalsIgnoreCase(scanResult.getAddress())) {
                        exist = true;
                        TirePressureHelper.openMainActivity(ScanResultActivity.this, dbDevice.getDeviceId());
                        // Sends the base class finish broadcast naming StepOneActivity and
                        // ScanActivity, then finishes this screen, so the stored device opens
                        // without the guide screens.
                        BaseProjectActivity.sendFinishBroadcast(ScanResultActivity.this, true, StepOneActivity.class.getName(), ScanActivity.class.getName());
                        ScanResultActivity.this.finish();
                        break;
                    }
                }
            }
            if (!exist) {
                showConnectingDialog(scanResult);
                // The connect starts 300 ms after the dialog appears, posted through the handler
                // this class inherits.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice(scanResult);
                    }
                }, 300);
            }
        }
    }

    private void connectDevice(SearchResult device) {
        // Allows 5000 ms to connect, then up to 5000 ms for service discovery with one retry.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();
        BluetoothClientHolder.getClient().connect(device.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // Code 0 means success; any other code closes the dialog and shows a failure
                // message, leaving this list open for another try.
                if (code == 0) {
                    hideProgressDialog();
                    // BindActivity receives the plugin chosen in onClick and the picked
                    // SearchResult under the "device" key.
                    Intent intent = createIntentForPlugin(BindActivity.class, selectedAddress);
                    intent.putExtra("device", device);
                    startActivity(intent);
                } else {
                    hideProgressDialog();
                    showSnack(getString(R.string.tp_guide_connect_fail));
                }
            }
        });
    }


    private void initRecyclerView() {
        refreshView = findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        resultAdapter = new ResultAdapter();
        recyclerView.setAdapter(resultAdapter);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh only finishes this screen, returning to ScanActivity, whose onResume
                // starts a new search.
                finish();
            }
        });
    }

    public void showConnectingDialog(final SearchResult result) {
        // Dismisses any earlier dialog first, so only one connecting dialog exists at a time.
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
        connectingDialog = new ProgressDialog(this);
        connectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog disconnects from that address, whether the connect is
                // pending or done, and leaves the result list.
                BluetoothClientHolder.getClient().disconnect(result.getAddress());
                finish();
            }
        });
        connectingDialog.show();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_scan_result);
        setTitle(getString(R.string.tp_add_device, TirePressureHelper.getPluginDisplayName(this, getPlugin())));

        deviceManager = DatabaseService.getInstance(this);
        if (savedInstanceState != null) {
            scanResults = savedInstanceState.getParcelableArrayList(EXTRA_SCAN_RESULTS);
        } else {
            scanResults = getIntent().getParcelableArrayListExtra(EXTRA_SCAN_RESULTS);
        }
        initRecyclerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved for a null list, so onCreate then reads null back from the restored
        // bundle.
        if (scanResults != null) {
            outState.putParcelableArrayList(EXTRA_SCAN_RESULTS, scanResults);
        }
    }

    @Override
    public void hideProgressDialog() {
        super.hideProgressDialog();
        // Also dismisses and clears the connecting dialog, so both connect outcomes close it
        // through this one call.
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
    }
}
