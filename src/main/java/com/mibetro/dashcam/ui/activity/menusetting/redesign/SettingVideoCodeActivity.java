/*
 * Lets the user pick the dash cam's video encoding from a list and sends the choice to the device
 * through a VideoCodeSetter picked by connection type. loadData reads display names and device
 * values from resource arrays that line up by index, finds the row matching hisiMenu's current
 * encoding and builds one CodeItem per name. initView shows those rows between a single header row
 * and a single footer row in a ConcatAdapter. Tapping an unselected row shows a progress dialog
 * and hands the value to the setter, and onSetResult or onSetFailed closes the loop. On success
 * hisiMenu is updated, resolution included, and returned to the caller as JSON.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.VideoCodePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SettingVideoCodePresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.VideoCodeSetter;

/**
 * 视频编码设置
 *
 */
public class SettingVideoCodeActivity extends BleSettingActivity {

    /**
     * Passed to startActivityForResult by launch, so the caller's result callback sees this code
     * for replies from this screen.
     */
    private static final int REQUEST_CODE = 1;//进入当前页面请求码

    private Context context = this;

    /**
     * Device-side encoding values; index i matches codeNames[i] and items[i], and is the value
     * sent when row i is tapped.
     */
    private String[] codeValues;
    private List<CodeItem> items = new ArrayList<>();
    private String[] codeNames;
    /**
     * Position in codeValues of the current encoding; the row at this index is drawn as selected,
     * and tapping it sends nothing. Set in loadData and again after a successful change.
     */
    private int selectedIndex;

    /**
     * Assigned in loadData only when connectionType is VersionFlagOneBis or VersionFlagTwoBis;
     * both presenters are built with this activity.
     */
    VideoCodeSetter codeSetter;

    private RecyclerView recyclerView;
    private VideoCodeAdapter codeAdapter;
    private ConcatAdapter concatAdapter;

    /**
     * Puts the current menu string, connection type and device id into the extras "menu",
     * "con_type" and "deviceId", then starts this screen for a result.
     */
    public static void launch(Activity activity, String deviceId, String menu, int conType) {
        Intent intent = new Intent(activity, SettingVideoCodeActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_recyclerview);
        setTitle(R.string.dc_70mai_device1500_guide_videocode_title);
        // loadData runs before initView, so items, codeValues and selectedIndex are filled before
        // the adapters that read them are created.
        loadData();
        initView();
    }


    private void loadData() {
        codeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        codeValues = getResources().getStringArray(R.array.hisi_video_code_values);
        // Matches hisiMenu's current encoding string against codeValues to find which row starts
        // selected.
        selectedIndex = DashCamUtils.indexOfString(codeValues, hisiMenu.getVideoencode());

        // Paired with codeNames by index in the loop below, so row i gets explanation i; the names
        // array must have no more entries than this two-entry array, in the same order.
        String[] codeExplains = {getString(R.string.dc_setting_video_code_h265_explain), getString(R.string.dc_setting_video_code_h264_explain)};

        for (int i = 0; i < codeNames.length; i++) {
            CodeItem item = new CodeItem(codeNames[i], codeExplains[i]);
            items.add(item);
        }

        // The second branch also builds the setter with a device from BleDeviceManager, looked up
        // by deviceId and given the stored DeviceDatabase record for that id.
        if (connectionType == DashCamConstants.VersionFlagOneBis){
            codeSetter = new VideoCodePresenter(this);
        }

        if (connectionType == DashCamConstants.VersionFlagTwoBis){
            codeSetter = new SettingVideoCodePresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }

    }

    private void initView() {
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        codeAdapter = new VideoCodeAdapter();
        // ConcatAdapter gives each child its local position: with two codecs the list rows are
        // header 0, codecs 1 and 2, footer 3, while VideoCodeAdapter sees positions 0 and 1, which
        // index items and codeValues directly.
        RecyclerView.Adapter[] adapters = {new TopAdapter(), codeAdapter, new FootAdapter()};
        concatAdapter = new ConcatAdapter(adapters);
        recyclerView.setAdapter(concatAdapter);
    }

    public class FootAdapter extends RecyclerView.Adapter<FootAdapter.FootHolder> {

        @NonNull
        @Override
        public FootHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FootHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_foot, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FootHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {

            // Exactly one footer row, whatever the number of codecs.
            return 1;
        }

        public class FootHolder extends RecyclerView.ViewHolder {

            TextView textView;

            public FootHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.include_bottom_tv);
            }

            public void bindView(int position) {
                // Fixed text; the position argument is not used.
                textView.setText(R.string.dc_setting_video_code_explain2_have_screen);
            }
        }
    }

    public class TopAdapter extends RecyclerView.Adapter<TopAdapter.TopHolder> {

        @NonNull
        @Override
        public TopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TopAdapter.TopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_top, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TopHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Exactly one header row.
            return 1;
        }

        public class TopHolder extends RecyclerView.ViewHolder {

            ImageView iconView;
            TextView titleView;

            public TopHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.setting_top_tv);
                iconView = itemView.findViewById(R.id.setting_top_iv);
            }

            public void bindView(int position) {
                titleView.setText(R.string.dc_setting_video_code_explain);
                iconView.setImageResource(R.mipmap.dc_ic_setting_video_code);
            }
        }
    }

    public class VideoCodeAdapter extends RecyclerView.Adapter<VideoCodeAdapter.VideoCodeHolder> {

        @NonNull
        @Override
        public VideoCodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoCodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoCodeHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // One row per CodeItem built in loadData.
            return null == items ? 0 : items.size();
        }

        public class VideoCodeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Local position saved by bindView, so onClick knows which codeValues entry the tapped
             * row stands for.
             */
            int position;
            TextView nameView, explainView;
            ImageView checkView;

            public VideoCodeHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                explainView = itemView.findViewById(R.id.setting_explain);
                checkView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                CodeItem item = items.get(position);
                this.position = position;
                // Made visible on every bind because every row on this screen has an explanation.
                explainView.setVisibility(View.VISIBLE);
                nameView.setText(item.getName());
                explainView.setText(item.getExplain());
                // Both branches set the check icon, both text colours and the background, because
                // recycled holders keep whatever the previous bind set.
                if (selectedIndex == position) {
                    checkView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    explainView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    checkView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    explainView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }

            }

            @Override
            public void onClick(View view) {
                // Choosing the encoding already in use closes the screen with a success message
                // and without calling returnResult.
                if (selectedIndex == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    DashCamUtils.finishActivity(SettingVideoCodeActivity.this);
                } else {
                    // The progress dialog stays up until onSetResult or onSetFailed hides it.
                    String value = codeValues[position];
                    showProgressDialog();
                    codeSetter.setVideoEncoder(value);
                }
            }
        }
    }

    /**
     * Only called after a confirmed change: serialises the whole updated hisiMenu with fastjson
     * under "menu" and adds the IS_REQUEST flag.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        intent.putExtra("IS_REQUEST", true);
        setResult(RESULT_OK, intent);
    }

    /**
     * 修改失败
     */
    public void onSetFailed() {
        // Unlike onSetResult, this leaves the screen open so another choice can be tried.
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * 修改反馈
     *
     * @param isSuccessful 修改是否成功
     * @param value        修改成功后的值
     */
    public void onSetResult(boolean isSuccessful, String value) {
        hideProgressDialog();
        if (isSuccessful) {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            // Changing the encoding also resets the resolution to the first front resolution
            // listed for the new codec: "hevc" takes front.getHevc()[0], and any other value, for
            // example an H.264 one, takes front.getH264()[0].
            hisiMenu.setVideoencode(value);
            HisiMenu.VideoFormat videoFormat = hisiMenu.getVideo_format();
            HisiMenu.VideoFormat.Front front = videoFormat.getFront();
            if ("hevc".equals(value)) {
                hisiMenu.setResolution(front.getHevc()[0]);
            } else {
                hisiMenu.setResolution(front.getH264()[0]);
            }
            // Re-derived from the value the device confirmed, then the list is redrawn so the
            // check mark moves.
            selectedIndex = DashCamUtils.indexOfString(codeValues, value);
            codeAdapter.notifyDataSetChanged();
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        // Closes the screen after both outcomes; on failure no result is set here.
        DashCamUtils.finishActivity(SettingVideoCodeActivity.this);
    }

    /**
     * Display name and explanation for one codec row.
     */
    class CodeItem {

        private String name;
        private String explain;

        public CodeItem(String name, String explain) {
            this.name = name;
            this.explain = explain;
        }

        public String getExplain() {
            return explain;
        }

        public String getName() {
            return name;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
