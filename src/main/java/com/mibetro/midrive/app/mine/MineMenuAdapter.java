package com.mibetro.midrive.app.mine;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.List;

/**
 * Each row is keyed by a string from R.array.user_center_list. The strings are compared with the
 * KEY_ constants below, so the two must match exactly.
 */
public class MineMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 个人中心列表项对应的key
     */

    public static final String KEY_HEADER = "header";
    public static final String KEY_HEADER_MESSAGE = "header_message";
    public static final String KEY_DEVICES = "devices";
    public static final String KEY_VEHICLES = "vehicles";
    public static final String KEY_PARK_MONITOR = "park_monitor";
    public static final String KEY_LOCALE_GALLERY = "locale_gallery";
    public static final String KEY_WHEEL_PATH = "wheel_path";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_HELPER = "helper";
    public static final String KEY_SETTING = "setting";
    public static final String KEY_ZONE = "zone";
    public static final String KEY_SPACE = "space";
    public static final String KEY_OAUTH_CENTER = "oauth_center";

    public static final String KEY_PROBLEM_FEEDBACK = "problem_feedback";
    public static final String KEY_BBS = "bbs";
    public static final String KEY_CLOUD = "cloud";
    public static final String KEY_DEBUG = "debug";
    public static final String KEY_CUSTOMER_SERVICE = "customer_service";

    /**
     * "header" maps to VIEW_TYPE_HEADER, "space" to VIEW_TYPE_SPACE, and every other key to
     * VIEW_TYPE_ITEM.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SPACE = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    private final Activity activity;
    private List<String> items;

    public MineMenuAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Returns 0 before setItems(), so getItemViewType() is never called with a null list.
        return null != items ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        String action = items.get(position);
        if (action.equals(KEY_HEADER)) return VIEW_TYPE_HEADER;
        if (action.equals(KEY_SPACE)) return VIEW_TYPE_SPACE;
        return VIEW_TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The view type is recomputed from the key, so the holder cast below matches what
        // onCreateViewHolder() built.
        int viewType = getItemViewType(position);
        String action = items.get(position);
        if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header rows get their click listeners on every bind. Space rows are never bound.
            headerViewHolder.wheelPathView.setOnClickListener(this::onTravelClick);
            headerViewHolder.helpCenterView.setOnClickListener(this::onHelpClick);
        } else if (viewType == VIEW_TYPE_ITEM) {
            MineMenuAdapter.ItemViewHolder itemHolder = (MineMenuAdapter.ItemViewHolder) holder;
            // Item keys without a case here get no text, icon or listener from this method.
            switch (action) {
                case MineMenuAdapter.KEY_PARK_MONITOR:
                    itemHolder.nameView.setText(R.string.park_monitor);
                    itemHolder.logoView.setImageResource(R.mipmap.ic_park_monitor);
                    itemHolder.itemView.setOnClickListener(this::onParkMonitorClick);
                    break;
                case MineMenuAdapter.KEY_OAUTH_CENTER:
                    itemHolder.nameView.setText(R.string.usercenter_oauth_center);
                    itemHolder.logoView.setImageResource(R.mipmap.ic_oauth_center);
                    itemHolder.itemView.setOnClickListener(this::onOauthCenterClick);
                    break;
                case MineMenuAdapter.KEY_LOCALE_GALLERY:
                    itemHolder.nameView.setText(R.string.usercenter_locale_gallery);
                    itemHolder.logoView.setImageResource(R.mipmap.ic_locale_gallery);
                    itemHolder.itemView.setOnClickListener(this::onLocalGalleryClick);
                    break;
                case MineMenuAdapter.KEY_SETTING:
                    itemHolder.nameView.setText(R.string.app_setting);
                    itemHolder.logoView.setImageResource(R.mipmap.ic_setting);
                    itemHolder.itemView.setOnClickListener(this::onSettingClick);
                    break;
                case MineMenuAdapter.KEY_DEBUG:
                    itemHolder.nameView.setText("DEBUG");
                    itemHolder.logoView.setImageResource(R.mipmap.ic_setting);
                    itemHolder.itemView.setOnClickListener(this::onDebugClick);
                    break;
                case MineMenuAdapter.KEY_CLOUD:
                    itemHolder.nameView.setText(R.string.cloud_space);
                    itemHolder.logoView.setImageResource(R.mipmap.ic_cloud);
                    itemHolder.itemView.setOnClickListener(this::onCloudClick);
                    break;
                case MineMenuAdapter.KEY_CUSTOMER_SERVICE:
                    itemHolder.nameView.setText(R.string.contact_customer_service);
                    itemHolder.logoView.setImageResource(R.drawable.ic_customer_service);
                    itemHolder.itemView.setOnClickListener(this::onCustomerServiceClick);
                    break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_personal_center_head, parent, false));
        } else if (viewType == VIEW_TYPE_SPACE) {
            return new SpaceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_setting_space, parent, false));
        } else {
            return new MineMenuAdapter.ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_personal_common, parent, false));
        }
    }


    /**
     * The adapter keeps the given list itself, not a copy. The debug entry is therefore appended
     * to the caller's list too, and it is added again on every call.
     */
    public void setItems(List<String> items) {
        this.items = items;
        // "debug" is added last, after the array entries, and only when debug logging is on.
        if (MiDrive.getInstance().isDebugLogging()) {
            this.items.add(KEY_DEBUG);
        }
        notifyDataSetChanged();
    }

    private void onDebugClick(View view) {
        RouterUtils.start(activity, "/app_second/app/debug", null);
    }

    private void onCloudClick(View view) {
        RouterUtils.navigate("/app_second/cloudGallery", activity);
    }

    private void onTravelClick(View view) {
        RouterUtils.navigate("/app/travel", activity);
    }

    private void onSettingClick(View view) {
        RouterUtils.navigate("/app_second/app/setting", activity);
    }

    private void onHelpClick(View view) {
        Bundle bundle = new Bundle();
        // The help page URL comes from the loaded app config and is opened in the web view with a
        // help title.
        bundle.putString("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5DeviceHelper);
        bundle.putString("page_initial_title", activity.getString(R.string.usercenter_help));
        SystemUtils.openActivity(activity, WebViewActivity.class, bundle);
    }


    private void onCustomerServiceClick(View view) {
        RouterUtils.navigate("/app_second/app/customerService", activity);
    }

    private void onOauthCenterClick(View view) {
        RouterUtils.navigate("/app_second/app/mi_internet", activity);
    }

    private void onParkMonitorClick(View view) {
        RouterUtils.navigate("/app_second/park/monitor", activity);
    }

    /**
     * Storage permission is requested before the gallery opens. The cast requires this adapter to
     * be built with a MainActivity whenever the gallery row is present.
     */
    private void onLocalGalleryClick(View view) {
        ((MainActivity) activity).requestPermissions(() -> openLocalGallery(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    private void openLocalGallery() throws Exception {
        RouterUtils.navigate("/app_second/localgallery", activity);
    }

    static class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView logoView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_item_name);
            logoView = itemView.findViewById(R.id.iv_item_logo);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout wheelPathView;
        RelativeLayout helpCenterView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            wheelPathView = itemView.findViewById(R.id.rl_wheel_path);
            helpCenterView = itemView.findViewById(R.id.rl_help_center);
        }
    }

}
