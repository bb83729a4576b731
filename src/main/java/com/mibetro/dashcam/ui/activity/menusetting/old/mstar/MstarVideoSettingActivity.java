/*
 * Shows and edits a dash camera's video settings (codec, resolution and a P1N entry) as a list of
 * rows, starting from a MenuSettings object passed as JSON under the key "menu" in the intent or
 * saved state. onCreate parses that JSON, loads parallel name/value string arrays from resources,
 * fills menuList and attaches the adapter. Each bound row reads menuSettings to show the current
 * label and opens a SelectDialog on tap. A choice goes to updateSetting, which sends the matching
 * device request; only on success does it write the value into menuSettings, refresh the affected
 * rows and store the JSON as the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.mstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.SetVideoCodecRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetVideoResolutionRequest;
import com.mibetro.dashcam.interactor.cardvapi.CardFlagRequest;
import com.mibetro.dashcam.interactor.cardvapi.StringValueRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import callback.ResponseCallback2;

public class MstarVideoSettingActivity extends BaseDeviceActivity {

    /**
     * Parsed from the "menu" JSON and shared by every row and callback; stays null when no JSON
     * arrived, and then every row shows an empty value and ignores taps.
     */
    private MenuSettings menuSettings;
    /**
     * Rows in display order: VIDEO_CODE and VIDEO_RESOLUTION are always added, P1N only when the
     * settings carry a non-null P1N value.
     */
    private List<SettingMenu> menuList = new ArrayList<>();
    /**
     * Labels and device values are parallel arrays: an index found in a values array is used
     * directly in the matching names array, so each pair must share length and order.
     */
    private String[] videoCodeNames;
    private String[] videoCodeValues;

    /**
     * Resolution tables per codec; the H265 pair is used only when the codec is exactly "H265",
     * and the H264 pair for any other codec.
     */
    private String[] h265ResolutionNames;
    private String[] h265ResolutionValues;

    private String[] h264ResolutionNames;
    private String[] h264ResolutionValues;

    /**
     * Used for the P1N row instead of the p1nHz pair when the plugin name is
     * "Mai2800MstarDashCam"; both pairs are matched against the same getP1N value.
     */
    private String[] frameRateNames;
    private String[] frameRateValues;

    private String[] p1nHzNames;
    private String[] p1nHzValues;

    private RecyclerView recyclerView;
    private SettingAdapter adapter;

    /**
     * Runs at the end of onCreate, after menuList and all arrays are filled, since binding reads
     * both.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binding is delegated to SettingViewHolder.bindView, which reads menuList and menuSettings at
     * bind time; updateSetting calls notifyItemChanged so a changed row rebinds with fresh values.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false);
            return new SettingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return menuList != null ? menuList.size() : 0;
        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView valueView;
        View dividerView;
        View arrowView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Sets title, value text and click listener for the row type, then the divider. Each
         * branch either sets or clears the listener, because a recycled holder would otherwise
         * keep the listener of the row it showed before.
         */
        public void bindView(int position) {
            SettingMenu setting = menuList.get(position);
            switch (setting) {
                case VIDEO_CODE:
                    videoCodeClick(setting);
                    break;
                case VIDEO_RESOLUTION:
                    resolutionClick(setting);
                    break;
                // The P1N row takes its labels and values from one of two table pairs depending on
                // the plugin; the stored field and the update request are the same either way.
                case P1N:
                    if ("Mai2800MstarDashCam".equals(MstarVideoSettingActivity.this.getPluginName())) {
                        frameRateClick(setting);
                    } else {
                        p1nClick(setting);
                    }
                    break;
            }

            // Hides the divider only under the last row: with three rows, position 2 satisfies 2
            // >= 2 and is hidden, positions 0 and 1 keep it.
            if (position >= menuList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        private void videoCodeClick(SettingMenu setting) {
            titleView.setText(R.string.dc_video_code_dr0016_title);
            if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getVideoCode())) {
                // A codec string missing from videoCodeValues maps to index 0, so the first label
                // is shown.
                valueView.setText(videoCodeNames[indexOfVideoCode(menuSettings.getVideoCode())]);
                itemView.setOnClickListener(v -> {
                    // The index is looked up again at tap time, so the dialog preselects the codec
                    // held when it opens.
                    int indexVideoCode = indexOfVideoCode(menuSettings.getVideoCode());
                    SelectDialog selectDialog = new SelectDialog(MstarVideoSettingActivity.this);
                    selectDialog.setTitle(getString(R.string.dc_video_code_dr0016_title));
                    selectDialog.setConfirmMode(true);
                    selectDialog.setOptionsWithSelected(Arrays.asList(videoCodeNames), indexVideoCode);
                    selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // The dialog index selects the device value at the same position, so
                            // updateSetting receives the value, not the label.
                            updateSetting(videoCodeValues[index], setting);
                        }
                    });
                    selectDialog.show();
                });
            } else {
                // Without settings there is nothing to show or edit, so the row is blanked and
                // made inert.
                valueView.setText("");
                itemView.setOnClickListener(null);
            }
        }

        private void frameRateClick(SettingMenu setting) {
            titleView.setText(R.string.video_frame_rate_dr0016);

            if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getP1N())) {
                // Computed once at bind and captured by the listener; it stays current because a
                // successful P1N update calls notifyItemChanged on this row, which rebinds it.
                int indexFrameRate = indexOfFrameRate(frameRateValues, menuSettings.getP1N());
                valueView.setText(frameRateNames[indexFrameRate]);

                itemView.setOnClickListener(v -> {

                    SelectDialog selectDialog = new SelectDialog(MstarVideoSettingActivity.this);
                    selectDialog.setTitle(getString(R.string.video_frame_rate_dr0016));
                    selectDialog.setConfirmMode(true);
                    selectDialog.setOptionsWithSelected(Arrays.asList(frameRateNames), indexFrameRate);
                    selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            updateSetting(frameRateValues[index], setting);
                        }
                    });
                    selectDialog.show();
                });
            } else {
                valueView.setText("");
                itemView.setOnClickListener(null);
            }
        }

        private void resolutionClick(SettingMenu setting) {
            titleView.setText(R.string.dc_video_resolution_title);
            // Both fields must be non-empty, because the codec decides which table the resolution
            // is looked up in.
            if (menuSettings != null
                    && !TextUtils.isEmpty(menuSettings.getVideoResolution())
                    && !TextUtils.isEmpty(menuSettings.getVideoCode())) {

                if (menuSettings.getVideoCode().equals("H265")) {
                    valueView.setText(h265ResolutionNames[indexOfH265Resolution(menuSettings.getVideoResolution())]);
                } else {
                    valueView.setText(h264ResolutionNames[indexOfH264Resolution(menuSettings.getVideoResolution())]);
                }
                itemView.setOnClickListener(v -> {
                    int indexResolution;
                    // The codec is read again at tap time and once more in onItemSelected, so the
                    // labels shown and the value sent come from the same table, e.g. codec "H265"
                    // and choice 2 sends h265ResolutionValues[2].
                    if ("H265".equals(menuSettings.getVideoCode())) {
                        indexResolution = indexOfH265Resolution(menuSettings.getVideoResolution());
                    } else {
                        indexResolution = indexOfH264Resolution(menuSettings.getVideoResolution());
                    }
                    SelectDialog selectDialog = new SelectDialog(MstarVideoSettingActivity.this);
                    selectDialog.setTitle(getString(R.string.dc_video_resolution_title));

                    if ("H265".equals(menuSettings.getVideoCode())) {
                        selectDialog.setOptionsWithSelected(Arrays.asList(h265ResolutionNames), indexResolution);
                    } else {
                        selectDialog.setOptionsWithSelected(Arrays.asList(h264ResolutionNames), indexResolution);
                    }

                    selectDialog.setConfirmMode(true);
                    selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if ("H265".equals(menuSettings.getVideoCode())) {
                                updateSetting(h265ResolutionValues[index], setting);
                            } else {
                                updateSetting(h264ResolutionValues[index], setting);
                            }
                        }
                    });
                    selectDialog.show();
                });
            } else {
                valueView.setText("");
                itemView.setOnClickListener(null);
            }
        }

        private void p1nClick(SettingMenu setting) {
            titleView.setText(R.string.dc_p1n_title);
            if (menuSettings != null
                    && !TextUtils.isEmpty(menuSettings.getP1N())) {
                // Captured at bind like the frame-rate index and refreshed by the rebind after a
                // successful update.
                int indexP1n = indexOfP1n(menuSettings.getP1N(),p1nHzValues);
                valueView.setText(p1nHzNames[indexP1n]);
                itemView.setOnClickListener(v -> {

                    SelectDialog selectDialog = new SelectDialog(MstarVideoSettingActivity.this);
                    selectDialog.setTitle(getString(R.string.dc_p1n_hz_select_title));
                    selectDialog.setOptionsWithSelected(Arrays.asList(p1nHzNames), indexP1n);
                    selectDialog.setConfirmMode(true);
                    selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            updateSetting(p1nHzValues[index], setting);
                        }
                    });
                    selectDialog.show();
                });
            } else {
                valueView.setText("");
                itemView.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Item clicks are handled by the listeners set in bindView
        }
    }

    /**
     * Linear search for an exact match; returns 0 when nothing matches, including a null argument,
     * since equals(null) is false. Callers index a names array with the result, so the fallback
     * shows the first label.
     */
    public int indexOfH264Resolution(String resolution) {
        for (int i = 0; i < h264ResolutionValues.length; i++) {
            if (h264ResolutionValues[i].equals(resolution)) {
                return i;
            }
        }
        return 0;
    }

    public int indexOfH265Resolution(String resolution) {
        for (int i = 0; i < h265ResolutionValues.length; i++) {
            if (h265ResolutionValues[i].equals(resolution)) {
                return i;
            }
        }
        return 0;
    }

    public int indexOfVideoCode(String videoCode) {
        for (int i = 0; i < videoCodeValues.length; i++) {
            if (videoCodeValues[i].equals(videoCode)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same search over the array passed in; note the value comes first here but second in
     * indexOfFrameRate.
     */
    public int indexOfP1n(String p1n,String [] mP1nHzValues) {
        for (int i = 0; i < mP1nHzValues.length; i++) {
            if (mP1nHzValues[i].equals(p1n)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same search as indexOfP1n with arguments reversed: table first, value second.
     */
    public int indexOfFrameRate(String[] values, String videoFrameRate) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(videoFrameRate)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Serializes the whole current menuSettings, so the caller gets every change made so far, not
     * only the latest; runs after each successful update.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(menuSettings));
        setKeptResult(Activity.RESULT_OK, data);
    }

    /**
     * Shows progress, then dispatches by row type. Every callback hides progress, and only a
     * successful response changes menuSettings. position is taken before the request so the
     * callbacks refresh the row that started the change.
     */
    private void updateSetting(String option, SettingMenu setting) {
        showProgressDialog();
        int position = menuList.indexOf(setting);
        switch (setting) {
            case VIDEO_CODE: {
                SetVideoCodecRequest request = new SetVideoCodecRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean re) {
                        hideProgressDialog();
                        if (re) {
                            // The codec is stored before the read-back so the resolution row
                            // rebinds against the new codec's table.
                            menuSettings.setVideoCode(option);
                            // Read back the resolution after the codec changed
                            StringValueRequest valueRequest = new StringValueRequest(MstarVideoSettingActivity.this, new ResponseCallback2<String>() {
                                @Override
                                public void onResponse(String t) {
                                    if (t != null) {
                                        menuSettings.setVideoResolution(t);
                                        adapter.notifyItemChanged(position);
                                        adapter.notifyItemChanged(menuList.indexOf(SettingMenu.VIDEO_RESOLUTION));
                                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                        returnResult();
                                    } else {
                                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                }
                            });

                            // Progress was already hidden above, so this read-back runs with no
                            // progress dialog.
                            valueRequest.fetchValue();

                            // Called right after starting the fetch, so the result already holds
                            // the new codec even if the read-back fails; a successful read-back
                            // calls returnResult again with the new resolution.
                            returnResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }


                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }
                });
                // The callback is attached at construction; setOption passes the chosen device
                // value.
                request.setOption(option);
                break;
            }
            case VIDEO_RESOLUTION: {
                SetVideoResolutionRequest request = new SetVideoResolutionRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean re) {
                        hideProgressDialog();
                        if (re) {
                            // The stored value must be one from the resolution table, otherwise
                            // the row falls back to index 0 on rebind.
                            menuSettings.setVideoResolution(option);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }


                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }
                });
                request.setOption(option);
                break;
            }
            case P1N: {
                CardFlagRequest request = new CardFlagRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideProgressDialog();
                        if (aBoolean) {
                            menuSettings.setP1N(option);
                            adapter.notifyItemChanged(position);
                            // The resolution row is refreshed together with the P1N row after a
                            // successful change.
                            adapter.notifyItemChanged(menuList.indexOf(SettingMenu.VIDEO_RESOLUTION));
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }
                });
                // Unlike the other two cases, the P1N value is passed through request(option).
                request.request(option);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_video_setting));

        String menu;
        // Saved state wins over the intent, so changes made before the activity was recreated
        // survive; both use the key "menu".
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString("menu", "");
        } else {
            menu = getIntent().getStringExtra("menu");
        }

        // Missing or empty JSON leaves menuSettings null.
        if (!TextUtils.isEmpty(menu)) {
            menuSettings = JSON.parseObject(menu, MenuSettings.class);
        }
        videoCodeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = getResources().getStringArray(R.array.video_code_values);

        h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2800_resolution_names);
        h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2800_resolution_values);
        h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2800_resolution_names);
        h264ResolutionValues = getResources().getStringArray(R.array.video_264_dr2800_resolution_values);
        p1nHzNames = getResources().getStringArray(R.array.p1n_hz_names);
        p1nHzValues = getResources().getStringArray(R.array.p1n_hz_values);
        frameRateNames = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        frameRateValues = getResources().getStringArray(R.array.mstar_video_frame_rate);

        menuList.add(SettingMenu.VIDEO_CODE);
        menuList.add(SettingMenu.VIDEO_RESOLUTION);
        // An empty P1N string still adds the row, but the row then shows no value and ignores
        // taps.
        if (menuSettings != null) {
            if (menuSettings.getP1N() != null) {
                menuList.add(SettingMenu.P1N);
            }
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads, so a recreated activity restarts from the
        // latest settings.
        outState.putString("menu", JSON.toJSONString(menuSettings));
    }
}
