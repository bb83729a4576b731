/*
 * Turns a device fault bitmask passed in the launching Intent into fault-code labels and shows
 * them in a RecyclerView. onCreate reads the mask and device id and looks up the device's platform
 * plugin. It then expands each set bit into a formatted label in faultCodes, and only after that
 * attaches FaultAdapter, which reads that list directly. The check-fault-book view opens a web
 * page whose address comes from the plugin's config model.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.PowerStationHelper;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;

import java.util.ArrayList;
import java.util.List;

public class FaultActivity extends BaseProjectActivity {
    private static final String EXTRA_ERROR_CODE = "ERROR_CODE";
    private RecyclerView recyclerView;
    /**
     * Filled once in onCreate before the adapter is set and not changed afterwards, so the adapter
     * needs no change notifications.
     */
    private List<String> faultCodes = new ArrayList<>();
    private String deviceId;
    private IPlatformPlugin platformPlugin;

    /**
     * The mask goes under EXTRA_ERROR_CODE and the id under "deviceId", the same keys onCreate
     * reads back.
     */
    public static void start(Context context, String deviceId, int errorCode) {
        Intent starter = new Intent(context, FaultActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra(EXTRA_ERROR_CODE, errorCode);
        context.startActivity(starter);
    }

    private void openFaultHelpPage() {
        // Does nothing unless the plugin is a PowerStationPlugin with a loaded config model, so a
        // tap is ignored for other plugins or while the config is null.
        if (platformPlugin instanceof PowerStationPlugin
                && ((PowerStationPlugin) platformPlugin).getConfigModel() != null) {
            WebViewActivity.start(this,
                    ((PowerStationPlugin) platformPlugin).getConfigModel().h5FaultHelpPage,
                    getString(R.string.ps_fault_title));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ps_fault_title));
        setContentView(R.layout.ps_activity_fault);
        recyclerView = findViewById(R.id.rv_fault);
        findViewById(R.id.tv_check_fault_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaultHelpPage();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A missing extra reads as 0, which skips decoding and leaves the list empty.
        int errorCode = getIntent().getIntExtra(EXTRA_ERROR_CODE, 0);
        deviceId = getIntent().getStringExtra("deviceId");
        platformPlugin = PowerStationHelper.getPluginForDevice(this, deviceId);
        if (errorCode != 0) {
            String s = toBitString(errorCode);
            // Bits 0-15 give codes 1-16 (E series 17-32 on MaiPowerStation1001), bits 16-31 give E series codes 1-16
            for (int i = s.length() - 1; i >= 0; i--) {
                // Index i holds bit 31 - i, so walking i downward visits bits from lowest to
                // highest, and the labels come out in that order. Example: errorCode 0x10001 sets
                // bits 0 and 16. i=31 gives code 1 (an A label, or E 17 on MaiPowerStation1001),
                // then i=15 gives E code 16 - 15 = 1.
                if (i >= 16 && s.charAt(i) == '1') {
                    // Only the plugin id picks the label family; a null plugin falls through to
                    // the A labels.
                    if (platformPlugin != null && platformPlugin.getPlugin().equals("MaiPowerStation1001")) {
                        faultCodes.add(String.format(getString(R.string.ps_fault_code_e), s.length() - i + 16));
                    } else {
                        faultCodes.add(String.format(getString(R.string.ps_fault_code_a), s.length() - i));
                    }
                }
                if (i < 16 && s.charAt(i) == '1') {
                    faultCodes.add(String.format(getString(R.string.ps_fault_code_e), 16 - i));
                }
            }
        }
        recyclerView.setAdapter(new FaultAdapter());
    }

    /**
     * Returns all 32 bits, most significant first and with leading zeros, so index 0 is bit 31.
     * Negative values work because 1 << 31 tests the sign bit like any other. Example: 5 gives 29
     * zeros then "101".
     */
    public static String toBitString(int value) {
        char[] l = new char[32];
        for (int i = 31; i >= 0; i--) {
            l[31 - i] = (1 << i & value) == 0 ? '0' : '1';
        }
        return new String(l);
    }

    /**
     * Binds one faultCodes entry per row; the row count is the list size, so an empty mask shows
     * no rows.
     */
    class FaultAdapter extends RecyclerView.Adapter<FaultViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull FaultViewHolder holder, int position) {
            holder.bind(faultCodes.get(position));
        }

        @NonNull
        @Override
        public FaultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_item_fault, parent, false));
        }

        @Override
        public int getItemCount() {
            return faultCodes.size();
        }
    }

    public class FaultViewHolder extends RecyclerView.ViewHolder {
        TextView codeView;

        public FaultViewHolder(@NonNull View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.tv_fault_code);
        }

        public void bind(String s) {
            codeView.setText(s);
        }
    }
}
