/*
 * Shows and edits the video settings of a connected dash cam as a list of rows: codec, resolution
 * and, depending on the device, WDR/HDR, a frame rate row and a rear sensor row. onCreate restores
 * the settings object from saved state or the launching intent, picks per-device name and value
 * arrays, builds the row list and attaches the adapter. Tapping an editable row opens a
 * SelectDialog, and the picked value goes through updateMenu, which sends the matching device
 * request. Only after the device reports success does it write the value into the settings object,
 * refresh the row and return the updated settings as JSON in the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.hisi;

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

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardResolutionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.QueryBackSensor;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandFive;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPairRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.StringSettingRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.SystemUtils;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频
 */
public class VideoSettingActivity extends BaseDeviceActivity {

    /**
     * Current settings parsed from JSON; stays null when no "menu" string arrives, and then every
     * row shows an empty value with no click handler. Callbacks in updateMenu write confirmed
     * values here, and it is written back out in both the result and saved state.
     */
    private HisiMenu hisiMenu;
    /**
     * Each Names array is parallel to its Values array: entry i of the names labels value i sent
     * to and read from the device, so both must keep the same length and order.
     */
    private String[] videoCodeNames;
    private String[] videoCodeValues;
    private String[] h264ResolutionNames;
    private String[] h264ResolutionValues;
    private String[] h265ResolutionNames;
    private String[] h265ResolutionValues;
    private String[] frameRateNames;
    private String[] frameRateValues;
    private String[] wdrNames;
    private String[] wdrValues;


    private RecyclerView recyclerView;

    private MenuAdapter adapter;

    /**
     * Row order of the list; filled in onCreate and may gain a row later when the rear sensor
     * query returns.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_video_setting));

        String menuStr;
        // Saved state takes priority over the intent, so settings confirmed before a recreation
        // are not replaced by the stale copy the activity was launched with.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString("menu", "");
        } else {
            menuStr = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuStr)) {
            hisiMenu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        videoCodeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = getResources().getStringArray(R.array.hisi_video_code_values);
        // The H.265 resolution list depends on the plugin name; any plugin not matched falls
        // through to the generic arrays at the end.
        if ("MAIHisiMirrorDashCam".equals(getPluginName()) || "MAIHisiDashCam2".equals(getPluginName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_006_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.hisi_video_265_006_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(getPluginName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0011_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(getPluginName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0016_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(getPluginName()) || "Mai2500HisiDashCam".equals(getPluginName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0016_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(getPluginName())){
            // For these two plugins the channel picks between two array sets that share the same
            // resource pair for both codecs.
            if (getChannel().equals(40001001L) || getChannel().equals(40001002L)){
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values);
            } else {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(getPluginName())){
            if (getChannel().equals(49001001L) || getChannel().equals(49001002L)){
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values);
            } else {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_resolution_values);
            }
        } else {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.hisi_video_265_resolution_values);
        }
        // Same per-plugin choice for H.264 resolutions; it has no
        // MAIHisiMirrorDashCam/MAIHisiDashCam2 branch, so those plugins get the generic H.264
        // arrays.
        if ("MAI4KHisiDashCam".equals(getPluginName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0011_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(getPluginName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0016_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(getPluginName()) || "Mai2500HisiDashCam".equals(getPluginName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0016_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(getPluginName())){
            if (getChannel().equals(40001001L) || getChannel().equals(40001002L)){
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_inland_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(getPluginName())){
            if (getChannel().equals(49001001L) || getChannel().equals(49001002L)){
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_inland_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_resolution_values);
        }
        // WDR and frame rate arrays are the same for every plugin; they are loaded even when their
        // rows are never added.
        wdrNames = getResources().getStringArray(R.array.wdr_names);
        wdrValues = getResources().getStringArray(R.array.hisi_wdr_values);
        frameRateNames = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        frameRateValues = getResources().getStringArray(R.array.video_frame_rate);

        // Codec and resolution rows are always present; the WDR row appears only for the plugins
        // listed below.
        menus.add(SettingMenu.VIDEO_CODE);
        menus.add(SettingMenu.VIDEO_RESOLUTION);
        if ("Mai16HisDashCam".equals(getPluginName())
                || "Mai2500HisiDashCamIntl".equals(getPluginName()) || "Mai2500HisiDashCam".equals(getPluginName())
                || "Mai2400HisiDashCam".equals(getPluginName()) || "Mai2401HisiDashCam".equals(getPluginName())) {
            menus.add(SettingMenu.WDR);
        }

        // The rear sensor row is added asynchronously and only for this plugin; an error is
        // ignored, so the row is simply never shown.
        if ("MAI4KHisiDashCam".equals(getPluginName())) {
            new QueryBackSensor(VideoSettingActivity.this, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int code, String message) {

                }

                @Override
                public void onResponse(Boolean enable) {
                    if (enable) {
                        // The row is appended at the end, and notifyDataSetChanged rebinds every
                        // row so the previous last row gets its divider back.
                        menus.add(menus.size(), SettingMenu.BACKSENSORREC);
                        adapter.notifyDataSetChanged();
                    }
                }
            }).query();
        }

        // The frame rate row needs a frame rate value in the settings plus one of the listed
        // channel, module or plugin matches.
        if (hisiMenu != null && hisiMenu.getP1N0enable() != null
                && (getChannel().equals(35001003L) || getChannel().equals(35001004L)
                || getChannel().equals(37001003L) || getChannel().equals(37001004L)
                || getChannel().equals(40001003L) || getChannel().equals(40001004L)
                || getChannel().equals(38001003L)
                || getModule().equals(38002) || getModule().equals(38004)
                || "Mai2500HisiDashCamIntl".equals(getPluginName()) )) {
            menus.add(SettingMenu.P1N);
        }

        // Must run after the row list is built; it also assigns adapter, which the asynchronous
        // callbacks use.
        initRecyclerView();
    }

    /**
     * The 4K plugin labels the resolution row with a different title; every other plugin uses the
     * standard one.
     */
    private int resolutionTitleId() {
        return "MAI4KHisiDashCam".equals(getPluginName()) ? R.string.video_prerecording_resolution : R.string.dc_video_resolution_title;
    }

    /**
     * The second check overrides the first, though the two plugin sets do not overlap; e.g.
     * "Mai16HisDashCam" yields the dr0016 title, while "MAI4KHisiDashCam" and unlisted plugins
     * keep the default.
     */
    private int videoCodeTitleId() {
        int id = R.string.dc_video_code_title;
        if ("Mai16HisDashCam".equals(getPluginName())
                || "Mai2500HisiDashCamIntl".equals(getPluginName()) || "Mai2500HisiDashCam".equals(getPluginName())
                || "Mai2400HisiDashCam".equals(getPluginName()) || "Mai2401HisiDashCam".equals(getPluginName())) {
            id = R.string.dc_video_code_dr0016_title;
        }
        if ("MAIHisiDashCam".equals(getPluginName()) || "MAIHisiMirrorDashCam".equals(getPluginName())
                || "MAIHisiDashCam2".equals(getPluginName())
                || "MAIStreamMediaDashCam".equals(getPluginName())
                || "MAI4KHisiDashCam".equals(getPluginName())) {
            id = R.string.dc_video_code_title;
        }
        return id;
    }

    /**
     * Defaults to "HDR" and switches to "WDR" for the 2500, 2400 and 2401 plugins;
     * "Mai16HisDashCam" is set to "HDR" explicitly, which matches the default.
     */
    private String wdrTitleText() {
        String text = "HDR";
        if ("Mai2500HisiDashCamIntl".equals(getPluginName()) || "Mai2500HisiDashCam".equals(getPluginName())
                || "Mai2400HisiDashCam".equals(getPluginName()) || "Mai2401HisiDashCam".equals(getPluginName())) {
            text = "WDR";
        }
        if ("Mai16HisDashCam".equals(getPluginName())) {
            text = "HDR";
        }
        return text;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serialises the whole current settings object so the calling screen receives every confirmed
     * change, not only the last one.
     */
    private void setResultWithMenu() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setKeptResult(RESULT_OK, resultIntent);
    }

    /**
     * Row count and content come straight from the activity's menus list; any change to that list
     * must be followed by a notify call.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Returns zero rather than failing if the list is null.
            return menus != null ? menus.size() : 0;
        }
    }

    /**
     * Holds one row's views and handles its click; holders are recycled, so bindView sets every
     * view state it relies on each time.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;

        TextView valueView;

        View arrowView;

        View dividerView;
        /**
         * Set from SystemUtils.isRtl() and only picks which of two fixed orderings the rear sensor
         * row's text uses.
         */
        boolean portrait;

        public MenuViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            portrait = SystemUtils.isRtl();
        }

        /**
         * Sets the title, the current value's display name and whether the row is clickable; the
         * display name is found by looking up the stored value in the value array and reading the
         * same index in the names array.
         */
        public void bindView(int position) {
            SettingMenu menu = menus.get(position);
            switch (menu) {
                case VIDEO_CODE:
                    nameView.setText(videoCodeTitleId());
                    // A missing value blanks the text and explicitly clears the listener, because
                    // a recycled holder may still carry a listener from an earlier row.
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // indexOfValue falls back to 0, so an unknown value shows the first name
                        // instead of throwing.
                        int index = indexOfValue(videoCodeValues, hisiMenu.getVideoencode());
                        valueView.setText(videoCodeNames[index]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    nameView.setText(resolutionTitleId());
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getResolution())
                            || TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // The codec decides which resolution list applies: "hevc" uses the H.265
                        // arrays, any other codec value uses the H.264 arrays.
                        if ("hevc".equals(hisiMenu.getVideoencode())) {
                            int index = indexOfValue(h265ResolutionValues, hisiMenu.getResolution());
                            valueView.setText(h265ResolutionNames[index]);
                        } else {
                            int index = indexOfValue(h264ResolutionValues, hisiMenu.getResolution());
                            valueView.setText(h264ResolutionNames[index]);
                        }
                        itemView.setOnClickListener(this);
                    }
                    break;
                case P1N:
                    nameView.setText(R.string.video_frame_rate_dr0016);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        int index = indexOfValue(frameRateValues, hisiMenu.getP1N0enable());
                        valueView.setText(frameRateNames[index]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case WDR:
                    nameView.setText(wdrTitleText());
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        int index = indexOfValue(wdrValues, hisiMenu.getWdr_enable());
                        valueView.setText(wdrNames[index]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                // Shows fixed text only; onClick has no case for this row, so tapping it does
                // nothing.
                case BACKSENSORREC:
                    nameView.setText(R.string.post_record_resolution);
                    valueView.setText(portrait ? "1080 * 1920" : "1920 * 1080");
                    break;
            }

            // Hides the divider under the last row; with 3 rows, position 2 hides it and positions
            // 0 and 1 show it.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The row is looked up at click time by adapter position, so rows appended after
            // binding still resolve to the right setting.
            SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case VIDEO_CODE:
                    // The same guard as bindView, which keeps updateMenu from running while
                    // hisiMenu is null.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        int index = indexOfValue(videoCodeValues, hisiMenu.getVideoencode());
                        SelectDialog selectDialog = new SelectDialog(VideoSettingActivity.this);
                        selectDialog.setConfirmMode(true);
                        selectDialog.setTitle(getString(videoCodeTitleId()));
                        // The current value is preselected; a value missing from the list
                        // preselects the first option.
                        selectDialog.setOptionsWithSelected(Arrays.asList(videoCodeNames), index);
                        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The picked position is mapped back through the value array, so
                                // the device receives the value string and never the display name.
                                updateMenu(videoCodeValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case VIDEO_RESOLUTION:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getResolution())
                            && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        int index;
                        SelectDialog selectDialog = new SelectDialog(VideoSettingActivity.this);
                        // The list is fixed when the dialog opens; the listener resolves the
                        // picked position against this same values array even if the codec changes
                        // meanwhile.
                        String[] valueNames, values;
                        if ("hevc".equals(hisiMenu.getVideoencode())) {
                            index = indexOfValue(h265ResolutionValues, hisiMenu.getResolution());
                            valueNames = h265ResolutionNames;
                            values = h265ResolutionValues;
                        } else {
                            index = indexOfValue(h264ResolutionValues, hisiMenu.getResolution());
                            valueNames = h264ResolutionNames;
                            values = h264ResolutionValues;
                        }
                        // Options are the names of the current codec's list, and the index comes
                        // from that same list.
                        selectDialog.setOptionsWithSelected(Arrays.asList(valueNames), index);
                        selectDialog.setConfirmMode(true);
                        selectDialog.setTitle(getString(resolutionTitleId()));
                        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                updateMenu(values[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case P1N:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                        // Frame rate uses the shared frame rate arrays for every device.
                        int index = indexOfValue(frameRateValues, hisiMenu.getP1N0enable());
                        SelectDialog selectDialog = new SelectDialog(VideoSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.video_frame_rate_dr0016));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(frameRateNames), index);
                        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                updateMenu(frameRateValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case WDR:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        // The dialog title reuses the row's per-plugin HDR/WDR text.
                        int index = indexOfValue(wdrValues, hisiMenu.getWdr_enable());
                        SelectDialog selectDialog = new SelectDialog(VideoSettingActivity.this);
                        selectDialog.setTitle(wdrTitleText());
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(wdrNames), index);
                        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                updateMenu(wdrValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog and sends one request according to the row. Each callback hides the
     * progress, and only a true response updates hisiMenu, refreshes the row, shows a success
     * message and stores the result. Errors and false responses leave the stored value unchanged.
     * Callers must make sure hisiMenu is non-null, which the dialog guards in onClick do.
     */
    private void updateMenu(final String value, final SettingMenu menu) {
        showProgressDialog();
        // The row index is read before the asynchronous request so the callbacks refresh the row
        // the user changed.
        final int position = menus.indexOf(menu);
        switch (menu) {
            case VIDEO_CODE:
                // The codec is sent together with the first resolution value of the new codec's
                // list, e.g. choosing "hevc" sends h265ResolutionValues[0], so the pair sent
                // always comes from one list.
                new SetPairRequest(VideoSettingActivity.this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String message) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideProgressDialog();
                        if (aBoolean) {
                            // The codec is stored before the resolution is read back, so rows
                            // bound in between already use the new codec's arrays.
                            hisiMenu.setVideoencode(value);

                            // Reads back the device's resolution after the codec change; a
                            // non-null answer is stored and both the codec and resolution rows are
                            // refreshed.
                            new HisiCardResolutionRequest(VideoSettingActivity.this, new ResponseCallback2<String>() {
                                @Override
                                public void onError(int code, String message) {
                                    // This failure message leaves the new codec in place, since it
                                    // was already stored and returned as the result.
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                }
                                @Override
                                public void onResponse(String resolution) {
                                    if (resolution != null) {
                                        hisiMenu.setResolution(resolution);

                                        adapter.notifyItemChanged(position);
                                        adapter.notifyItemChanged(menus.indexOf(SettingMenu.VIDEO_RESOLUTION));
                                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                        setResultWithMenu();
                                    } else {
                                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                    }
                                }
                            }).sendCommand();
                            // The result is stored as soon as the codec is accepted, whatever the
                            // follow-up query does; a successful query stores it again with the
                            // new resolution.
                            setResultWithMenu();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendPair(value, "hevc".equals(value) ? h265ResolutionValues[0] : h264ResolutionValues[0]);
                break;
            case VIDEO_RESOLUTION:
                // Resends the current codec with the chosen resolution, so the device always gets
                // a codec and resolution pair.
                new SetPairRequest(VideoSettingActivity.this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String message) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideProgressDialog();
                        if (aBoolean) {
                            hisiMenu.setResolution(value);

                            adapter.notifyItemChanged(position);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            setResultWithMenu();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendPair(hisiMenu.getVideoencode(), value);
                break;
            case P1N:
                // The frame rate value alone is sent through SetBooleanCommandFive.
                new SetBooleanCommandFive(VideoSettingActivity.this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String message) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideProgressDialog();
                        if (aBoolean) {
                            hisiMenu.setP1N0enable(value);
                            adapter.notifyItemChanged(position);
                            // After a frame rate change the resolution row is rebound as well as
                            // the frame rate row.
                            adapter.notifyItemChanged(menus.indexOf(SettingMenu.VIDEO_RESOLUTION));
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            setResultWithMenu();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendCommandFive(value);
                break;
            case WDR:
                // The WDR value is sent as a single string setting.
                new StringSettingRequest(VideoSettingActivity.this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String message) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean success) {
                        hideProgressDialog();
                        if (success) {
                            hisiMenu.setWdr_enable(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            setResultWithMenu();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendStringSetting(value);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(hisiMenu));
    }

    /**
     * Linear search for an exact match; no match returns 0 rather than -1, so callers can always
     * index the parallel names array. With values {"a","b","c"}, "b" gives 1 and "z" gives 0.
     */
    public int indexOfValue(String[] values, String theValue) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(theValue)) {
                return i;
            }
        }
        return 0;
    }
}
