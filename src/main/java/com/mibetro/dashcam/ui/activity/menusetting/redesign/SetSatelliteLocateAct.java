/*
 * Shows a dash cam's satellite positioning status as one list row holding a status text and a bar
 * chart of per-satellite signal values, plus, in some cases, a list of positioning systems to
 * choose from. onCreate builds the views, then picks a presenter by connection type and asks it
 * for data. Results arrive through updateSatellite, which refreshes the shared signals, labels,
 * colors and entries that the row's bind step feeds into the chart. The consumer callback asks for
 * data again five seconds later through the inherited handler. A chosen positioning mode is
 * written into hisiMenu and handed back to the caller as the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.view2.QuickViewHolder;
import com.mibetro.dashcam.ui.activity.menusetting.contract.SatelliteLocateListener;
import callback.Consumer;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.hisi.SatelliteLocate;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.SatelliteLocatePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SatelliteLocatePresenter2;
import com.mibetro.dashcam.ui.view.mpandroidchart.RoundBarChart;
import com.mibetro.midrive.base.BaseApplication;
import callback.Consumer2;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class SetSatelliteLocateAct extends BleSettingActivity {

    /**
     * TYPE_B (0) is compared with TYPE_A (1) in setupChart. That comparison is always false, so
     * every chart option given that expression is turned off.
     */
    private static final int TYPE_A = 1;
    private static final int TYPE_B = 0;
    private static final int TYPE_C = 1;
    private static final int TYPE_D = 1;
    private RecyclerView recyclerView;
    private SatelliteStatusAdapter adapter;
    private SatelliteChannelAdapter channelAdapter;
    private RecyclerView rvChannel;
    SatelliteLocateListener presenter;
    private Activity activity;
    /**
     * Holds at most one record, at index 0, and backs SatelliteStatusAdapter; updateSatellite
     * replaces the record rather than appending.
     */
    private List<SatelliteLocate> satellites = new ArrayList<>();
    /**
     * Each accept schedules requestSatelliteInfo on the inherited handler 5000 ms later, so every
     * callback leads to exactly one more request.
     */
    private final Consumer2<Boolean> consumer = new Consumer2<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestSatelliteInfo();
                }
            }, 5000);
        }
    };
    private int mode;
    /**
     * Cleared inside setupChart, so chart styling runs on the first bind only.
     */
    private boolean isFirstTimeSetupChart = true;
    private int[] colors;
    /**
     * Holds one BarEntry per signal, with x set to the signal index. While the signal count stays
     * the same, the same objects are reused and only their y values change.
     */
    private List<BarEntry> entries = new ArrayList<>();
    private String[] signals;
    private String[] labels;

    /**
     * Opens the screen for a result with request code 1. Here the "menu" extra carries the device
     * name, while returnResult later puts hisiMenu's JSON under the same key.
     */
    public static void start(Activity activity, String deviceId, String deviceName, int connectionType) {
        Intent intent = new Intent(activity, SetSatelliteLocateAct.class);
        intent.putExtra("menu", deviceName);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_set_satellite_locate);
        setTitleBarColors(ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        setTitle(R.string.dc_satellite_status_title);
        // initView runs first, so the status adapter exists before any data can arrive. The
        // channel click listener reads presenter only when a row is tapped.
        initView();
        initPresenter();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending five-second re-request, so no request is made after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void initPresenter() {
        // VersionFlagOneBis uses SatelliteLocatePresenter2; VersionFlagTwoBis (BLE) uses
        // SatelliteLocatePresenter with the device looked up by deviceId.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            this.presenter = new SatelliteLocatePresenter2(this, consumer);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {//ble
            this.presenter = new SatelliteLocatePresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)), consumer);
        }
        // The dialog is hidden again by onLoadStarted or by updateSatellite.
        showProgressDialog();
        this.presenter.requestSatelliteLocate();
    }

    public void onLoadStarted() {
        hideProgressDialog();
    }

    /**
     * Only one record is kept at index 0, so the status list never holds more than one row. The
     * signal array fixes the bar count: labels, colors and entries are sized again whenever the
     * number of signals changes.
     */
    public void updateSatellite(SatelliteLocate satellite) {
        hideProgressDialog();
        if (satellites.size() > 0) {
            satellites.set(0, satellite);
        } else {
            satellites.add(satellite);
        }
        signals = satellites.get(0).getSignal();

        // Example: a first call with 5 signals finds labels null, so arrays of 5 and entries at x
        // 0..4 are built. A later call with 5 signals only updates the y values, and a call with 6
        // rebuilds everything.
        if (labels == null || labels.length != signals.length) {
            initDataAndColors();
        } else {
            addEntry();
        }

        // Rebinding the single row is what pushes the new entries, colors and labels into the
        // chart.
        adapter.notifyDataSetChanged();
    }

    private String getStatus(String status) {
        // The constant is on the left, so a null status falls through to the positioning text;
        // only an exact match shows as located.
        if (DashCamConstants.VersionDefaultOne.equals(status)) {
            return getString(R.string.dc_satellite_status_success);
        } else {
            return getString(R.string.dc_satellite_status_positioning);
        }
    }

    /**
     * Each signal string must parse as an int because of Integer.parseInt; a value such as "12.5"
     * throws NumberFormatException. Bar height is clamped to 60 to fit the y axis, while the label
     * keeps the raw value: "75" gives a bar of 60 labelled 75.
     */
    private void initDataAndColors() {
        colors = new int[signals.length];
        labels = new String[signals.length];
        entries.clear();
        for (int i = 0; i < signals.length; i++) {
            float val = Float.parseFloat(signals[i]);
            setBarColorAndLabel(i, Integer.parseInt(signals[i]));
            addBarEntry(i, Math.min(val, 60));
        }
    }

    private void setData(BarChart chart) {
        // Clearing first and building a new data set on each bind makes the chart pick up the
        // current colors. The entries list itself is shared with the activity.
        chart.clear();

        BarDataSet set;

        set = new BarDataSet(entries, "");
        set.setColors(colors);
        set.setDrawValues(false);
        // Because setupChart turns on setDrawBarShadow, this color fills each bar's full height
        // range behind it, matching the title bar background.
        set.setBarShadowColor(ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));

        BarData data = new BarData(set);
        // x values step by 1, so a width of 0.5 leaves half of each slot empty.
        data.setBarWidth(0.5F);
        chart.setData(data);

    }

    private void addEntry() {
        // Needs entries to already hold signals.length items. updateSatellite ensures this by
        // calling initDataAndColors whenever the length changes.
        for (int i = 0; i < signals.length; i++) {
            float val = Float.parseFloat(signals[i]);
            setBarColorAndLabel(i, Integer.parseInt(signals[i]));
            entries.get(i).setY(Math.min(val, 60));
        }
    }

    /**
     * Moves the check mark and stores the index as the positioning mode string. It then sets
     * RESULT_OK, so the caller receives the updated menu when the screen finishes.
     */
    public void onPositioningModeChanged(int index) {
        if (channelAdapter != null) {
            channelAdapter.setSelectedIndex(index);
        }
        hisiMenu.setSatellite_positioning_mode(String.valueOf(index));
        returnResult();
    }


    public class SatelliteStatusAdapter extends RecyclerView.Adapter<QuickViewHolder> {

        @Override
        public void onBindViewHolder(QuickViewHolder holder, final int position) {
            SatelliteLocate data = satellites.get(position);
            holder.setText(R.id.dc_item_satellite_status_tv, getStatus(data.getStatus()));

            RoundBarChart chart = (RoundBarChart) holder.findView(R.id.dc_item_satellite_status_chart);
            // Later binds reuse the chart's settings and only refresh the labels and data.
            if (isFirstTimeSetupChart) {
                setupChart(chart);
            }

            AxisBase xAxis = chart.getXAxis();
            IndexAxisValueFormatter formatter = new IndexAxisValueFormatter();
            formatter.setValues(labels);
            // Asks for one label per bar without forcing that exact count.
            xAxis.setLabelCount(signals.length, false);
            xAxis.setValueFormatter(formatter);

            setData(chart);
        }

        @Override
        public QuickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setsatellite_text, parent, false);
            return new QuickViewHolder(activity, itemView);
        }

        @Override
        public int getItemCount() {
            return satellites == null ? 0 : satellites.size();
        }

    }

    public interface OnChannelSelectedListener {
        void onChannelSelected(int position);
    }

    public class SatelliteChannelAdapter extends RecyclerView.Adapter<SatelliteChannelAdapter.ChannelViewHolder> {
        private List<String> channels;
        /**
         * Index of the checked row. It doubles as the positioning mode value, with 0 being the
         * first entry.
         */
        private int selectedIndex = 0;
        private OnChannelSelectedListener listener;

        private void onItemClick(int position, View view) {
            if (listener != null) {
                listener.onChannelSelected(position);
            }
        }

        /**
         * Redraws every row, so the previous selection loses its accent color and check icon.
         */
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, final int position) {

            String channel = channels.get(position);
            if (channel == null) {
                return;
            }
            holder.titleView.setText(channel);
            // A tap only reports the position to the listener; the highlight moves only when
            // setSelectedIndex is called.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
            holder.titleView.setTextColor(ContextCompat.getColor(activity, position == selectedIndex ? R.color.colorAccent : com.mibetro.midrive.base.R.color.dialog_text));
            holder.checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }

        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChannelViewHolder(LayoutInflater.from(activity).inflate(R.layout.dc_item_setting2, parent, false));
        }

        public void bind(List<String> data, OnChannelSelectedListener listener) {
            this.channels = data;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return channels != null ? channels.size() : 0;
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView checkIcon;

            public ChannelViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.name);
                checkIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
            }
        }

    }

    private void initView() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_set_satellite);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SatelliteStatusAdapter();
        recyclerView.setAdapter(adapter);
        // The channel list appears only when logging is enabled and the connection is
        // VersionFlagOneBis. Otherwise channelAdapter stays null, which onPositioningModeChanged
        // checks for.
        if (!BaseApplication.fromContext(this).isLogEnabled() || connectionType != DashCamConstants.VersionFlagOneBis) {
            return;
        }
        rvChannel = findViewById(R.id.rv_channel);
        rvChannel.setVisibility(View.VISIBLE);
        rvChannel.setLayoutManager(new LinearLayoutManager(this));
        List<String> channels = new ArrayList<>();
        channels.add("GPS");
        channels.add("GLONASS");
        channels.add("北斗");
        // These three plugins get two more systems, so positions 3 and 4 exist only for them.
        if ("Mai2820DashCamIntl".equals(getPluginName()) || "Mai2820DashCam".equals(getPluginName()) || "Mai2821DashCamIntl".equals(getPluginName())) {
            channels.add("Galileo");
            channels.add("QZSS");
        }
        channelAdapter = new SatelliteChannelAdapter();
        channelAdapter.bind(channels, new OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(int position) {
                presenter.setPositioningMode(position);
            }
        });
        rvChannel.setAdapter(channelAdapter);
        // The stored mode must be a numeric string; it becomes the checked row.
        if (hisiMenu.getSatellite_positioning_mode() != null) {
            channelAdapter.setSelectedIndex(Integer.parseInt(hisiMenu.getSatellite_positioning_mode()));
        }
    }

    private void requestSatelliteInfo() {
        presenter.requestSatelliteLocate();
    }

    private void returnResult(){
        Intent intent = new Intent();
        // The whole menu object, including the new positioning mode, is returned as JSON.
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        intent.putExtra("IS_REQUEST", true);
        setResult(Activity.RESULT_OK, intent);
    }

    private void setupChart(BarChart chart) {
        isFirstTimeSetupChart = false;
        // Because 0 == 1 is false, borders, scaling and dragging are off, and touch is disabled
        // below as well.
        chart.setDrawBorders(TYPE_B == TYPE_A);
        chart.setScaleEnabled(TYPE_B == TYPE_A);
        chart.setDragEnabled(TYPE_B == TYPE_A);

        chart.getDescription().setEnabled(TYPE_B == TYPE_A);
        chart.getAxisRight().setEnabled(TYPE_B == TYPE_A);
        chart.getLegend().setEnabled(TYPE_B == TYPE_A);

        chart.setClickable(false);
        chart.setTouchEnabled(false);
        chart.setDrawValueAboveBar(false);

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(true);

        chart.setExtraBottomOffset(20);

        AxisBase leftYAxis = chart.getAxisLeft();
        // The fixed 0 to 60 range matches the clamp applied to every bar value.
        leftYAxis.setAxisMaximum(60f);
        leftYAxis.setAxisMinimum(0F);

        leftYAxis.setDrawGridLines(TYPE_B == TYPE_A);
        leftYAxis.setDrawAxisLine(TYPE_B == TYPE_A);
        leftYAxis.setDrawLabels(TYPE_B == TYPE_A);
        XAxis xAxis = chart.getXAxis();
        // Granularity 1 keeps one label per integer x, which matches the bar indices that the
        // index formatter maps into labels.
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(TYPE_B == TYPE_A);
        xAxis.setDrawAxisLine(TYPE_B == TYPE_A);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.dc_color_999999));
    }

    private void addBarEntry(int i, float val) {
        BarEntry entry = new BarEntry(i, val);
        entries.add(entry);
    }

    /**
     * 通过信号值获取颜色值
     */
    private int getChartColor(float val) {
        // Every bar gets the same dc_color_chart color; val does not change the result.
        return ContextCompat.getColor(activity, R.color.dc_color_chart);
    }

    private void setBarColorAndLabel(int index, int value) {
        colors[index] = getChartColor(value);
        labels[index] = String.valueOf(value);
    }

}
