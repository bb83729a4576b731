/*
 * Lets the user choose the video encoding the camera records with during device setup, with one
 * selectable row per encoding and the supported resolutions and aspect ratios as its subtitle.
 * onCreate binds the two text views. setupContent then parses the camera menu JSON held by the
 * base class and picks the HEVC or H.264 description from whether the phone can decode HEVC. It
 * also marks the row matching the camera's current encode value and builds the row list before
 * attaching the adapter. Tapping another row sends the chosen value to the camera, and only a
 * positive reply moves the selection, redraws the list and re-checks the warning tip.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVideoEncodeRequest;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.List;

public class DeviceGuideVideoCodeActivity extends DeviceGuideBaseActivity {
    /**
     * Parallel arrays indexed by row position: names give row titles, values are what is sent to
     * the camera, and descs hold the subtitles; videoDescs is sized from the names array.
     */
    private String[] videoCodeNames;
    private String[] videoCodeValues;
    private String[] videoDescs;
    private TextView descriptionTV;
    private TextView errorTipView;
    private RecyclerView recyclerView;
    private VideoCodeAdapter adapter;
    /**
     * Row index whose value equals the camera's current encode setting; bind highlights that row
     * and onClick skips the request when it is tapped again.
     */
    private int selectVideoCodeIndex;
    private HisiMenu currentMenu;
    /**
     * Half-width of the window around each nominal ratio; the open windows are (1.72, 1.82) for
     * 16:9, (1.28, 1.38) for 4:3 and (1.55, 1.65) for 16:10, so they never overlap.
     */
    private float ratioErrorRange = 0.05f;
    private final float RATIO_16_9 = 1.77f;
    private final float RATIO_4_3 = 1.33f;
    private final float RATIO_16_10 = 1.6f;
    private static final String RATIO_16_9_TEXT = "[16:9]";
    private static final String RATIO_4_3_TEXT = "[4:3]";
    private static final String RATIO_16_10_TEXT = "[16:10]";

    /**
     * Rows shown by the adapter; it stays empty when there is no menu, and the list then has no
     * rows.
     */
    private List<VideoCodeItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_video_code);
        setTitle(R.string.dc_70mai_device1500_guide_videocode_title);
        // Views must be bound before setupContent, which can call connectDeviceWifi and so touch
        // errorTipView.
        bindViews();

        setupContent();
    }

    private void setupContent() {
        videoCodeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = getResources().getStringArray(R.array.hisi_video_code_values);
        videoDescs = new String[videoCodeNames.length];
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(buildIntent(DeviceCameraAngleCheckActivity.class));
            }
        });
        // Without menu JSON nothing is parsed, no rows are built and the selection keeps its
        // default of 0, but the list and the next button are still set up.
        if (hisiMenu != null) {
            currentMenu = JSON.parseObject(hisiMenu, HisiMenu.class);
            // 相机状态 描述
            if (supportsHevc()) {
                descriptionTV.setText(R.string.dc_70mai_device1500_guide_videocode_hevc_desc);
            } else {
                descriptionTV.setText(R.string.dc_70mai_device1500_guide_videocodeh264_desc);
            }
            // Looks up the camera's current encode value in the values array to decide which row
            // starts highlighted.
            selectVideoCodeIndex = DashCamUtils.indexOfString(videoCodeValues, currentMenu.getVideoencode());
            connectDeviceWifi();
            // Only the front camera's format lists are read; slot 0 gets the HEVC formats and slot
            // 1 the H.264 ones, so the names array needs at least two entries or these writes
            // throw.
            String[] hevc = currentMenu.getVideo_format().getFront().getHevc();
            String[] h264 = currentMenu.getVideo_format().getFront().getH264();
            StringBuilder hevcStr = describeFormats(hevc);
            videoDescs[0] = hevcStr.toString();
            StringBuilder h264Str = describeFormats(h264);
            videoDescs[1] = h264Str.toString();
            // Rows past index 1 get a null subtitle because only the first two descriptions are
            // filled.
            buildItems();

        }
        // The adapter reads items and selectVideoCodeIndex live, so it is attached after both are
        // ready.
        recyclerView = (RecyclerView) findViewById(R.id.deivce_guide_videocode_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VideoCodeAdapter();
        recyclerView.setAdapter(adapter);

    }

    private void bindViews() {
        descriptionTV = (TextView) findViewById(R.id.deivce_guide_videocode_desc_tv);
        errorTipView = (TextView) findViewById(R.id.deivce_guide_videocode_error_tip_tv);
    }

    private void buildItems() {
        for (int i = 0; i < videoCodeNames.length; i++) {
            VideoCodeItem item = new VideoCodeItem(videoCodeNames[i], videoDescs[i]);
            items.add(item);
        }

    }

    /**
     * Shows the warning tip when the phone has no HEVC decoder and row 1, the one whose subtitle
     * lists the H.264 formats, is selected; it runs at setup and again after each successful
     * change.
     */
    public void connectDeviceWifi() {
        if (!supportsHevc()) {
            if (selectVideoCodeIndex == 1) {// 当前相机是h264时
                errorTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class VideoCodeAdapter extends RecyclerView.Adapter<VideoCodeAdapter.ItemViewHolder> {
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(position);

        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse the generic setting item layout, with its explain line as the subtitle.
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            TextView subtitleView;
            ImageView selectedIV;
            /**
             * Position from the last bind, read by onClick to know which row was tapped.
             */
            int position;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.name);
                subtitleView = (TextView) itemView.findViewById(R.id.setting_explain);
                selectedIV = (ImageView) itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bind(int position) {
                final VideoCodeItem item = items.get(position);
                this.position = position;
                // Every bind resets colours, background and tick, since a recycled holder keeps
                // the look of the row it showed before.
                subtitleView.setVisibility(View.VISIBLE);
                titleView.setText(item.getTitle());
                subtitleView.setText(item.getSubtitle());
                if (selectVideoCodeIndex == position) {
                    selectedIV.setVisibility(View.VISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    subtitleView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    itemView.setBackground(getResources().getDrawable(R.drawable.bg_setting_item_selected));
                } else {
                    selectedIV.setVisibility(View.INVISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    subtitleView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackground(getResources().getDrawable(R.drawable.bg_setting_item_unselected));
                }

            }

            @Override
            public void onClick(View v) {
                // Tapping the already selected row reports success without contacting the camera.
                if (selectVideoCodeIndex == position) {
                    showSnack(getString(R.string.modify_success));
                } else {
                    // The value sent is taken from videoCodeValues at the same position as the row
                    // title, so the two arrays must stay aligned.
                    final String targetValue = videoCodeValues[position];
                    showLoading();
                    // Loading stays on until one of the two callbacks runs; both hide it.
                    new SetVideoEncodeRequest(DeviceGuideVideoCodeActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onResponse(Boolean obj) {
                            hideLoading();
                            if (obj) {
                                showSnack(getString(R.string.modify_success));
                                // The menu copy, selection and list change only after the camera
                                // confirms; a false reply or an error leaves them as they were.
                                currentMenu.setVideoencode(targetValue);
                                // The row position is read from the holder when the reply arrives,
                                // not from the saved field.
                                selectVideoCodeIndex = getAdapterPosition();
                                adapter.notifyDataSetChanged();
                                connectDeviceWifi();
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int errorType, String errorMsg) {
                            hideLoading();
                            showSnack(getString(R.string.modify_fail));
                        }
                    }).send(targetValue);
                }
            }
        }
    }


    /**
     * Title and subtitle pair for one row.
     */
    class VideoCodeItem {
        private String title;
        private String subtitle;

        public VideoCodeItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle2(String title) {
            this.title = title;
        }
    }

    /**
     * Maps a width-to-height ratio to its bracketed label, trying 16:9, then 4:3, then 16:10, and
     * returns an empty string when none matches; for 1920x1080 the ratio 1.778 lies in (1.72,
     * 1.82) and gives "[16:9]", while 2560x1080 at 2.37 gives "".
     */
    private String getAspectRatioText(float ratio) {
        if (ratio > (RATIO_16_9 - ratioErrorRange) && ratio < (RATIO_16_9 + ratioErrorRange)) {
            return RATIO_16_9_TEXT;
        }
        if (ratio > (RATIO_4_3 - ratioErrorRange) && ratio < (RATIO_4_3 + ratioErrorRange)) {
            return RATIO_4_3_TEXT;
        }
        if (ratio > (RATIO_16_10 - ratioErrorRange) && ratio < (RATIO_16_10 + ratioErrorRange)) {
            return RATIO_16_10_TEXT;
        }
        return "";
    }

    /**
     * Builds the subtitle for one encoding: each entry's ratio label is followed by the text from
     * DashCamUtils.formatResolution, then the last character of the whole result is removed; an
     * empty array gives an empty builder and nothing is removed.
     */
    public StringBuilder describeFormats(String[] formats) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < formats.length; i++) {
            String str = formats[i];
            // 截取 1280x720P这样的字符串
            String[] dimenStr = str.substring(0, str.lastIndexOf("P")).split("x");
            // The cast applies to the width before dividing, so the division is done in float:
            // 1280 / 720 = 1.778 rather than the integer 1. A zero height gives infinity or NaN,
            // which matches no window and adds an empty label.
            sb.append(getAspectRatioText((float) Integer.parseInt(dimenStr[0]) / Integer.parseInt(dimenStr[1])));
            sb.append(describeFormat(sb, str));
        }
        // drop the trailing separator
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb;

    }

    private String describeFormat(StringBuilder sb, String str) {
        return DashCamUtils.formatResolution(str);
    }

    // Whether the phone has a decoder for H.265 (HEVC) video
    private static boolean supportsHevc() {
        // Builds the full codec list on every call, skips encoders and returns true at the first
        // decoder listing the HEVC MIME type, compared case-insensitively; it returns false when
        // none does.
        for (android.media.MediaCodecInfo info : new android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if ("video/hevc".equalsIgnoreCase(type)) return true;
            }
        }
        return false;
    }
}
