/*
 * Shows the Bluetooth devices found by a scan as a tappable list. A tap either reopens a device
 * already stored for this plugin, or starts connecting to a new one. The results arrive as a
 * parcelable list in the launching intent under SCAN_RESULT_LIST and are saved again in the
 * instance state, so a recreated activity keeps them. The adapter and view holders read the
 * activity's scanResults field directly. Connecting shows a cancellable progress dialog and then
 * connects 300 ms later. Success opens BindActivity with the chosen result; failure hides the
 * dialog and shows a snack message.
 */
package com.mibetro.airpurifier.ui.activity.guide;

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

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

import airpurifier.config.PluginUtils;

public class ScanResultActivity extends GuideBaseActivity {
    private static final String TAG = ScanActivity.class.getSimpleName();
    public static final String SCAN_RESULT_LIST = "scanResultList";
    /**
     * Read by the adapter and every view holder by row index; it stays null if neither the bundle
     * nor the intent holds the list, and the list then shows zero rows.
     */
    private ArrayList<SearchResult> scanResults;
    private View refreshView;
    private RecyclerView recyclerView;
    /**
     * Holds at most one dialog at a time; showConnectingDialog and hideProgressDialog both dismiss
     * it and reset the field to null.
     */
    private ProgressDialog progressDialog;

    private ScanResultAdapter adapter;

    private DatabaseService deviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_scan_result);
        setTitle(getString(R.string.ap_add_device, PluginUtils.getPluginName(this, this.getPlugin())));
        deviceManager = DatabaseService.getInstance(this);

        // On recreation the saved bundle wins over the intent, so the restored list is the one
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            scanResults = savedInstanceState.getParcelableArrayList(SCAN_RESULT_LIST);
        } else {
            scanResults = getIntent().getParcelableArrayListExtra(SCAN_RESULT_LIST);
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is not written, so after restore the key is absent, scanResults stays null
        // and getItemCount reports zero.
        if (scanResults != null) {
            outState.putParcelableArrayList(SCAN_RESULT_LIST, scanResults);
        }
    }

    private void initViews() {
        refreshView = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ScanResultAdapter();
        recyclerView.setAdapter(adapter);

        // The refresh control does not rescan here; it only finishes this screen.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    /**
     * Any earlier dialog is dismissed first so two never stack. Cancelling this one disconnects
     * the chosen address and closes the screen, so no half-open connection outlives it.
     */
    public void showConnectingDialog(final SearchResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BluetoothClientHolder.getClient().disconnect(result.getAddress());
                finish();
            }
        });
        progressDialog.show();
    }

    /**
     * The options allow 5000 ms to connect, one retry of service discovery and 5000 ms for
     * discovery. In the response, code 0 counts as success and any other code as failure; both
     * branches hide the dialog first.
     */
    private void connectDevice(final SearchResult result) {
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();
        BluetoothClientHolder.getClient().connect(result.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                if (code == 0) {
                    hideProgressDialog();
                    Intent intent = createPluginIntent(BindActivity.class);
                    // BindActivity receives the chosen SearchResult under the "device" key.
                    intent.putExtra("device", result);
                    startActivity(intent);
                } else {
                    hideProgressDialog();
                    showSnack(getString(R.string.ap_guide_connect_fail));
                }
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        super.hideProgressDialog();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultViewHolder>  {

        @Override
        public ScanResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScanResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ap_item_guide_scan_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ScanResultViewHolder holder, int position) {
            holder.bindData();
        }

        @Override
        public int getItemCount() {
            return scanResults == null ? 0 : scanResults.size();
        }
    }

    public class ScanResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView addressView;
        private View dividerView;

        public ScanResultViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            addressView = itemView.findViewById(R.id.address);
            dividerView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
            // The address row is hidden when the holder is built; bindData still fills its text.
            addressView.setVisibility(View.GONE);
        }

        public void bindData() {
            int position = getAdapterPosition();
            final SearchResult result = scanResults.get(position);
            if (!TextUtils.isEmpty(result.getName())) {
                titleView.setText(result.getName());
            }
            if (!TextUtils.isEmpty(result.getAddress())) {
                addressView.setText(result.getAddress());
            }
            // Only the first row hides its divider, so dividers appear between rows and not above
            // the list.
            if (position == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            final SearchResult result = scanResults.get(getAdapterPosition());
            // Stored devices of this plugin are matched by id against the Bluetooth address,
            // ignoring case, so "aa:bb" equals "AA:BB". On a match the device's main screen opens,
            // a finish broadcast names StepOneActivity and ScanActivity, and this screen finishes,
            // ending the guide without connecting again.
            List<DBDevice> addedDevice = deviceManager.queryDevicesByType(getPlugin());
            if (addedDevice != null && addedDevice.size() > 0) {
                for (DBDevice device : addedDevice) {
                    if (device.getDeviceId().equalsIgnoreCase(result.getAddress())) {
                        PluginUtils.startDeviceMain(ScanResultActivity.this, device.getDeviceId());

                        BaseProjectActivity.sendFinishBroadcast(ScanResultActivity.this,
                                true, StepOneActivity.class.getName(), ScanActivity.class.getName());
                        finish();
                        return;
                    }
                }
            }
            // The dialog is shown before the connect call, which is posted 300 ms later on the
            // inherited handler.
            showConnectingDialog(result);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectDevice(result);
                }
            }, 300);
        }
    }
}
