/*
 * Shows the SD card state of a device. updateStatusView picks a title, icon and message for each
 * SDSTATUS value. showSpace records an SDSpace, rebuilds the detail rows from whichever space
 * strings are non-empty, then updates the status view. The nested adapter and view holder read
 * detailTypes and sdSpace directly, so a row shows whatever those fields hold when it binds.
 * createView must run before either public method, since both touch the views it looks up, and
 * setMinSpaceText should be called before a LOWCAP status is shown because its value fills that
 * message.
 */
package com.mibetro.dashcam.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.SDSpace;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeviceSDStatus extends BaseFragment {

    /**
     * Row kinds stored in detailTypes; bindView switches on them, and any other value leaves a
     * row's texts as they were.
     */
    private static final int TYPE_TOTAL  = 0x00;
    private static final int TYPE_PHOTO  = 0x01;
    private static final int TYPE_EVENT  = 0x02;
    private static final int TYPE_NORMAL = 0x03;
    private static final int TYPE_PARK   = 0x04;
    private static final int MSG_CHECK_STATUS = 1;
    private View rootView;
    private View detailContainer;
    private RecyclerView detailList;
    private ImageView sdIcon;
    private TextView sdInfo;
    private String minSpaceText;
    /**
     * Ordered row kinds shown by the detail list; its size is the adapter's item count and each
     * index is an adapter position.
     */
    private List<Integer> detailTypes = new ArrayList<>();
    private SDDetailAdapter detailAdapter;
    /**
     * Last space passed to showSpace; rows read their value strings from it at bind time, not when
     * showSpace runs.
     */
    private SDSpace sdSpace;

    public void setMinSpaceText(String minSpaceText) {
        this.minSpaceText = minSpaceText;
    }

    /**
     * Only the OK branch shows the detail container and hides the message; every other handled
     * status hides the details and shows an orange message under the icon. A null or unlisted
     * status matches no branch and leaves title and views as they were. getActivity() is
     * dereferenced directly, so this must run while the fragment is attached.
     */
    public void updateStatusView(SDSTATUS sdstatus) {
        if (SDSTATUS.OK == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_normal);
            detailContainer.setVisibility(View.VISIBLE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.GONE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_normal);
        } else if (SDSTATUS.LOWCAP == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_lowspace);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            // The low-space message is formatted with minSpaceText as its argument, so the value
            // last given to setMinSpaceText appears in the text.
            sdInfo.setText(getString(R.string.dc_sd_status_lowspace_info, minSpaceText));
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.BREAKEN == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_broken);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_broken_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.NONO == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_notfound);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_error);
            sdInfo.setText(R.string.dc_sd_status_notfound_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.ERROR == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_error);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_error_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.CHECKING == sdstatus) {
            // Each CHECKING update queues MSG_CHECK_STATUS on the base class handler for delivery
            // 2000 ms later; calling this again while still checking queues another.
            mSafeHandler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 2000);
            getActivity().setTitle(R.string.dc_sd_status_optimizing);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_optimizing_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.UNUSE == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_not_ready);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_not_ready_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.LOWCLASS == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_lowclass);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_lowclass_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.LOWSPD == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_lowwrspd);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_lowwrspd_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.AGED == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_aged);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_aged_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.USE_LONG_TIME == sdstatus) {
            getActivity().setTitle(R.string.dc_sd_status_long_time);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_long_time_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        }
    }

    /**
     * space must not be null, since its getters are called directly. The list is rebuilt from
     * scratch on each call, so a field that was set before but is now null or empty loses its row.
     */
    public void showSpace(SDSpace space, SDSTATUS sdstatus) {
        sdSpace = space;
        if (detailTypes.size() > 0) {
            detailTypes.clear();
        }

        // TextUtils.isEmpty treats null and an empty string alike. Rows are added in the order
        // total, photo, event, park, normal, so park precedes normal even though its type value is
        // higher; for example with total, event and normal set, detailTypes becomes [0, 2, 3].
        if (!TextUtils.isEmpty(sdSpace.getTotalSpace())) {
            detailTypes.add(TYPE_TOTAL);
        }
        if (!TextUtils.isEmpty(sdSpace.getPhotoSpace())) {
            detailTypes.add(TYPE_PHOTO);
        }
        if (!TextUtils.isEmpty(sdSpace.getEventSpace())) {
            detailTypes.add(TYPE_EVENT);
        }
        if (!TextUtils.isEmpty(sdSpace.getParkSpace())) {
            detailTypes.add(TYPE_PARK);
        }
        if (!TextUtils.isEmpty(sdSpace.getNormalSpace())) {
            detailTypes.add(TYPE_NORMAL);
        }

        updateStatusView(sdstatus);

        // The adapter is told to refresh only for OK, the one status under which updateStatusView
        // makes the detail container visible.
        if (SDSTATUS.OK.equals(sdstatus)) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container this two-argument inflate attaches the layout and returns the
        // container itself, so the lookups below search the container.
        rootView = inflater.inflate(R.layout.dc_fragment_sdcard_status, container);
        detailContainer = rootView.findViewById(R.id.sdcard_detail_container);
        detailList = rootView.findViewById(R.id.sdcard_detail_list);
        sdIcon = rootView.findViewById(R.id.sdcard_icon);
        sdInfo = rootView.findViewById(R.id.sdcard_info);
        detailList.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailList.setItemAnimator(new DefaultItemAnimator());
        // Lets RecyclerView skip re-measuring itself when the adapter contents change.
        detailList.setHasFixedSize(true);
        detailAdapter = new SDDetailAdapter();
        detailList.setAdapter(detailAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adapter over detailTypes: every row uses the same item layout, and filling it is left to
     * SDDetailViewHolder.bindView.
     */
    public class SDDetailAdapter extends RecyclerView.Adapter<SDDetailViewHolder> {

        @Override
        public void onBindViewHolder(SDDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public SDDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SDDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_sd_detail, parent, false));
        }

        @Override
        public int getItemCount() {
            return detailTypes.size();
        }
    }

    /**
     * Holds one row's name, value and divider views; bindView fills them for the type stored at
     * its position.
     */
    public class SDDetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView valueText;
        View divider;

        public SDDetailViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.name);
            valueText =  (TextView)itemView.findViewById(R.id.value);
            divider = itemView.findViewById(R.id.divide);
        }

        /**
         * position must be a valid index into detailTypes. Each row pairs a fixed label with the
         * matching sdSpace string; the photo row wraps its string in a count format instead of
         * showing it raw.
         */
        public void bindView(int position) {
            switch(detailTypes.get(position)) {
                case TYPE_TOTAL:
                    nameText.setText(R.string.dc_sd_detail_storage_total);
                    valueText.setText(sdSpace.getTotalSpace());
                    break;
                case TYPE_PHOTO:
                    nameText.setText(R.string.dc_sd_detail_storage_photo);
                    valueText.setText(getString(R.string.dc_sd_detail_storage_photo_count, sdSpace.getPhotoSpace()));
                    break;
                case TYPE_EVENT:
                    nameText.setText(R.string.dc_sd_detail_storage_event);
                    valueText.setText(sdSpace.getEventSpace());
                    break;
                case TYPE_NORMAL:
                    nameText.setText(R.string.dc_sd_detail_storage_normal);
                    valueText.setText(sdSpace.getNormalSpace());
                    break;
                case TYPE_PARK:
                    nameText.setText(R.string.dc_sd_detail_storage_park);
                    valueText.setText(sdSpace.getParkSpace());
                    break;
                default:
                    break;
            }
            // The divider is hidden only on the last row; with detailTypes [0, 2, 3], rows 0 and 1
            // show it and row 2 does not.
            divider.setVisibility(position == detailTypes.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
