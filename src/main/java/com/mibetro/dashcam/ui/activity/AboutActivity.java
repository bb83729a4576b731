/*
 * Shows a read-only list of device details, built from an AboutActIntentData parcel that start
 * packs into the launching intent. onCreate restores the parcel, preferring the saved-state copy,
 * copies its fields, creates the RecyclerView and then builds the rows. That order matters because
 * setupInfoItems attaches the adapter to the view. Rows live in infoItems, the same list object
 * the adapter reads, so rows added later by the 4G status and rear-camera requests appear once the
 * adapter is notified.
 */
package com.mibetro.dashcam.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.GetRear4KCameraInfo;
import com.mibetro.dashcam.interactor.hisicardvapi.GetStatus4g;
import com.mibetro.dashcam.model.Rear4KCameraInfo;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import callback.ResponseCallback2;

public class AboutActivity extends BleSettingActivity {

    /**
     * The parcel carries every field; deviceId and connect type are also put beside it as plain
     * extras under "deviceId" and "con_type".
     */
    public static void start(Activity context, AboutActIntentData intentData) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("deviceId", intentData.getDeviceId());
        intent.putExtra("con_type", intentData.getConnectType());
        intent.putExtra(PARCELABLE_ARG_KEY, intentData);
        context.startActivity(intent);
    }

    private List<InfoItem> infoItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private InfoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_about);
        setTitle(R.string.dc_about_title);

        // After recreation the copy stored by onSaveInstanceState is used; the intent extra is
        // read only on first creation.
        if (null != savedInstanceState)
            intentData = savedInstanceState.getParcelable(PARCELABLE_ARG_KEY);
        else
            intentData = getIntent().getParcelableExtra(PARCELABLE_ARG_KEY);

        ImmersionBar.with(this)
                .statusBarColor(R.color.dc_bg_color_f7f7f7)
                .navigationBarColor(R.color.dc_bg_color_f7f7f7)
                .init();
        setRecordState(true, androidx.core.content.ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        // Requires a parcel under PARCELABLE_ARG_KEY; without one intentData is null and this line
        // throws.
        firmwareVersion = intentData.getFirmwareVersion();
        firmwareSubVersion = intentData.getFirmwareSubVersion();
        dashcamChannel = intentData.getDashcamChannel();
        edogVersion = intentData.getEdogVersion();
        channel4G = intentData.getChannel4G();
        version4G = intentData.getVersion4G();
        // The RecyclerView must exist before setupInfoItems, which sets the adapter on it.
        initRecyclerView();
        setupInfoItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the parcel across recreation so onCreate can rebuild the same rows.
        outState.putParcelable(PARCELABLE_ARG_KEY, intentData);
    }

    public static final String PARCELABLE_ARG_KEY = "parcelableArg";

    /**
     * Parcelable holder for the values shown on this screen; the parcel layout is five strings, an
     * int, a string and a long, in field order.
     */
    public static class AboutActIntentData implements Parcelable {

        /**
         * 固件版本
         */
        private String firmwareVersion;

        /**
         * 固件子版本
         */
        private String firmwareSubVersion;

        /**
         * edog版本
         */
        private String edogVersion;

        /**
         * 4g通道
         */
        private String channel4G;

        /**
         * 4g模块版本
         */
        private String version4G;

        /**
         * 连接方式
         */
        private int connectType;

        /**
         * 设备id
         */
        private String deviceId;

        /**
         * dashcam通道
         */
        private long dashcamChannel;

        public AboutActIntentData(String firmwareVersion, String firmwareSubVersion, String edogVersion, String channel4G, String version4G, int connectType, String deviceId, long dashcamChannel) {
            this.firmwareVersion = firmwareVersion;
            this.firmwareSubVersion = firmwareSubVersion;
            this.edogVersion = edogVersion;
            this.channel4G = channel4G;
            this.version4G = version4G;
            this.connectType = connectType;
            this.deviceId = deviceId;
            this.dashcamChannel = dashcamChannel;
        }

        public long getDashcamChannel() {
            return dashcamChannel;
        }

        public int getConnectType() {
            return connectType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getEdogVersion() {
            return edogVersion;
        }

        public String getChannel4G() {
            return channel4G;
        }

        public String getVersion4G() {
            return version4G;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getFirmwareSubVersion() {
            return firmwareSubVersion;
        }

        /**
         * Reads in the same order as writeToParcel; any change to one side must be made to the
         * other and to the protected constructor.
         */
        public void readFromParcel(Parcel in) {
            firmwareVersion = in.readString();
            firmwareSubVersion = in.readString();
            edogVersion = in.readString();
            channel4G = in.readString();
            version4G = in.readString();
            connectType = in.readInt();
            deviceId = in.readString();
            dashcamChannel = in.readLong();
        }

        public void setDashcamChannel(long dashcamChannel) {
            this.dashcamChannel = dashcamChannel;
        }

        public void setConnectType(int connectType) {
            this.connectType = connectType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setEdogVersion(String edogVersion) {
            this.edogVersion = edogVersion;
        }

        public void setChannel4G(String channel4G) {
            this.channel4G = channel4G;
        }

        public void setVersion4G(String version4G) {
            this.version4G = version4G;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setFirmwareSubVersion(String firmwareSubVersion) {
            this.firmwareSubVersion = firmwareSubVersion;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order here defines the parcel layout that the Parcel constructor and readFromParcel read
         * back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(firmwareVersion);
            dest.writeString(firmwareSubVersion);
            dest.writeString(edogVersion);
            dest.writeString(channel4G);
            dest.writeString(version4G);
            dest.writeInt(connectType);
            dest.writeString(deviceId);
            dest.writeLong(dashcamChannel);
        }

        public static final Creator<AboutActIntentData> CREATOR = new Creator<AboutActIntentData>() {
            @Override
            public AboutActIntentData createFromParcel(Parcel source) {
                return new AboutActIntentData(source);
            }

            @Override
            public AboutActIntentData[] newArray(int size) {
                return new AboutActIntentData[size];
            }
        };

        protected AboutActIntentData(Parcel in) {
            this.firmwareVersion = in.readString();
            this.firmwareSubVersion = in.readString();
            this.edogVersion = in.readString();
            this.channel4G = in.readString();
            this.version4G = in.readString();
            this.connectType = in.readInt();
            this.deviceId = in.readString();
            this.dashcamChannel = in.readLong();
        }
    }

    private AboutActIntentData intentData;

    private String firmwareVersion;

    private String firmwareSubVersion;

    /**
     * Boxed so the null check in addDashcamChannelItem applies; onCreate fills it from the
     * parcel's primitive long.
     */
    private Long dashcamChannel;

    private String edogVersion;

    private String channel4G;

    private String version4G;

    /**
     * Only a positive channel gets a row; 0 or a negative value is left out of the list.
     */
    private void addDashcamChannelItem() {
        if (dashcamChannel != null && dashcamChannel > 0) {
            infoItems.add(createInfoItem(getString(R.string.dc_about_dashcam_channel), String.valueOf(dashcamChannel)));
        }
    }

    /**
     * Wraps the callback request in an Observable. A response without a version becomes an error,
     * and errors are ignored, so the rear camera row is simply absent on failure. The subscription
     * is registered through addDisposable.
     */
    private void loadRearCamInfo() {
        addDisposable(Observable.create(new ObservableOnSubscribe<Rear4KCameraInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<Rear4KCameraInfo> emitter) throws Exception {
                new GetRear4KCameraInfo(AboutActivity.this, new ResponseCallback2<Rear4KCameraInfo>() {
                    @Override
                    public void onError(int code, String message) {
                        emitter.onError(new Exception(message));
                    }

                    @Override
                    public void onResponse(Rear4KCameraInfo response) {
                        if (response != null && response.getVersion() != null) {
                            emitter.onNext(response);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("rearCam version is null"));
                        }
                    }
                }).send();
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(rear4KCameraInfo -> addRearCamVersionItem(rear4KCameraInfo), RxSchedulers.ignoreErrorConsumer));

    }

    /**
     * Row order is device name, firmware, e-dog, then the 4G and channel rows chosen by connection
     * type, with async rows appended last. For example, firmware "1.2" with sub-version "3" shows
     * "v1.2.3", and with a null sub-version shows "v1.2".
     */
    private void setupInfoItems() {
        infoItems.add(createInfoItem(getString(R.string.dc_device_detail_name), DashCamUtils.getPluginName(this, getPluginName())));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
        if (!TextUtils.isEmpty(firmwareVersion)) {
            infoItems.add(createInfoItem(getString(R.string.dc_about_firmware_version),
                    "v" + firmwareVersion + (firmwareSubVersion != null ? "." + firmwareSubVersion : "")));
        }
        if (!TextUtils.isEmpty(edogVersion)) {
            infoItems.add(createInfoItem(getString(R.string.dc_about_edog_version), "v" + edogVersion));
        }

        // With 4G support, the VersionFlagTwoBis type takes the 4G version and channel from the
        // parcel. VersionFlagOneBis adds a not-installed placeholder for the version and fetches
        // the real values in load4GStatus. Without 4G support only the channel row is added.
        if (getDashCam().support4G(getChannel())) {
            if (connectionType == DashCamConstants.VersionFlagTwoBis) {
                addVersion4GItem(version4G);
                addDashcamChannelItem();
                addChannel4GItem(channel4G);
            }
            if (connectionType == DashCamConstants.VersionFlagOneBis) {
                addVersion4GItem("");
                addDashcamChannelItem();
                load4GStatus();
            }
        } else {
            addDashcamChannelItem();
        }
        if (getDashCam().supportInsideCamera()) {
            // Started before the adapter is created just below; its result callback uses that
            // adapter.
            loadRearCamInfo();
        }

        adapter = new InfoAdapter(this, infoItems);
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private InfoItem createInfoItem(String title, String value) {
        InfoItem infoItem = new InfoItem();
        infoItem.setValue(value);
        infoItem.setTitle(title);
        return infoItem;
    }

    /**
     * Appends the row at the end and notifies only that position, so the existing rows are not
     * rebound.
     */
    private void addRearCamVersionItem(Rear4KCameraInfo rear4KCameraInfo) throws Exception {
        infoItems.add(createInfoItem(getString(R.string.dc_rear_camera_version), rear4KCameraInfo.getVersion()));
        adapter.notifyItemInserted(infoItems.size() - 1);
    }

    /**
     * On error only the progress dialog is hidden, and no 4G channel row is added. On success the
     * 4G channel row is appended at the end of the list.
     */
    private void load4GStatus() {
        new GetStatus4g(this, new ResponseCallback2<Status4g>() {
            @Override
            public void onError(int code, String message) {
                hideProgressDialog();
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onResponse(Status4g response) {
                hideProgressDialog();
                if (response != null) {
                    addChannel4G(AboutActivity.this, response.getChannel4G());
                    // Only status "1" with a non-empty module version replaces the placeholder
                    // value in the first row whose title is the 4G version label; otherwise the
                    // placeholder stays.
                    if ("1".equals(response.getStatus4G())) {
                        //状态为1且version4G不为空时，更新版本
                        if (!TextUtils.isEmpty(response.getVersion4Gmodule())) {
                            for (InfoItem info : getInfoItems(AboutActivity.this)) {
                                if (getString(R.string.dc_about_4g_version).equals(info.getTitle())) {
                                    //刷新显示
                                    info.setValue(response.getVersion4Gmodule());
                                    break;
                                }
                            }
                        }
                    }
                    // A full refresh covers both the appended channel row and the value changed in
                    // place.
                    if (getAdapter(AboutActivity.this) != null) {
                        getAdapter(AboutActivity.this).notifyDataSetChanged();
                    }
                }
            }
        }).send();
    }

    /**
     * An empty or null channel shows the not-installed text instead.
     */
    private void addChannel4GItem(String channel4G) {
        infoItems.add(createInfoItem(getString(R.string.dc_about_4g_channel),
                TextUtils.isEmpty(channel4G) ? getString(R.string.dc_about_not_install_4g) : channel4G));
    }

    /**
     * An empty or null version shows the not-installed text, which load4GStatus may later
     * overwrite.
     */
    private void addVersion4GItem(String version4G) {
        if (!TextUtils.isEmpty(version4G)) {
            infoItems.add(createInfoItem(getString(R.string.dc_about_4g_version),
                    version4G));
        } else {
            infoItems.add(createInfoItem(getString(R.string.dc_about_4g_version),
                    getString(R.string.dc_about_not_install_4g)));
        }
    }

    /**
     * One title and value row.
     */
    public static class InfoItem {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Holds the activity's own infoItems list rather than a copy, so items appended there show up
     * after a notify call.
     */
    static class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        private List<InfoItem> items;

        public InfoAdapter(Context context, List<InfoItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions outside the list are ignored rather than throwing.
            if (items == null || position < 0 || position > items.size() - 1) return;

            InfoItem infoItem = items.get(position);
            InfoViewHolder viewHolder = (InfoViewHolder) holder;
            InfoViewHolder.getValueView(viewHolder).setText(infoItem.getValue());
            InfoViewHolder.getNameView(viewHolder).setText(infoItem.getTitle());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates item_about without attaching it; the RecyclerView adds the view itself.
            return new InfoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_about, parent, false));
        }

        static class InfoViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private TextView valueView;

            public InfoViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                valueView = itemView.findViewById(R.id.tv_value);
            }

            static TextView getNameView(InfoViewHolder holder) {
                return holder.nameView;
            }

            static TextView getValueView(InfoViewHolder holder) {
                return holder.valueView;
            }
        }
    }

    /**
     * Static accessors let the anonymous callbacks reach this activity's list, adapter and row
     * builder through an explicit instance.
     */
    static List<InfoItem> getInfoItems(AboutActivity activity) {
        return activity.infoItems;
    }

    static InfoAdapter getAdapter(AboutActivity activity) {
        return activity.adapter;
    }

    static void addChannel4G(AboutActivity activity, String channel4G) {
        activity.addChannel4GItem(channel4G);
    }
}
