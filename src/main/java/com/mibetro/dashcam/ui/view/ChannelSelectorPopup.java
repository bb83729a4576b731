/*
 * Shows a bottom popup listing channel names from a string array. It lets the user pick one and
 * saves the chosen index as the channel number. While it is shown, the activity window is dimmed
 * to half alpha. The dismiss listener restores full alpha. A row tap stores the index in
 * selectedChannel, highlights it through the adapter, and enables Save. Save either sends a BLE
 * menu-set packet to the device or passes the number to a HisiFormatCardTask request. Every
 * outcome of either path hides the progress dialog, dismisses the popup and runs the caller's
 * callback. The constructor also shows the popup, so building it is enough to display it.
 */
package com.mibetro.dashcam.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFormatCardTask;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.google.protobuf.nano.MessageNano;
import callback.ActionCallback;

public class ChannelSelectorPopup extends PopupWindow {

    /**
     * Row index that is sent as the channel number. It starts at 0, but Save stays disabled until
     * a row is tapped, so the button never sends that default.
     */
    private int selectedChannel;

    public ChannelSelectorPopup(final CustomActivity activity, final boolean sendToDevice, final String device, final ActionCallback onSaveSuccessListener) {

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 80% of the display height, truncated; e.g. 2000 px gives 1600.
        int height = (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.8);

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View contentView = inflater.inflate(R.layout.layout_channel_selector, null);
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        // Focusable so the popup takes key events. Outside taps are also swallowed by the touch
        // interceptor below.
        setFocusable(true);
        setOutsideTouchable(false);
        // Dimming starts here, before showing. Every dismissal path undoes it through the dismiss
        // listener.
        setWindowDim(true, activity);
        setAnimationStyle(R.style.PopupAnimation);

        setOnDismissListener(() -> onPopupDismissed(activity));

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        final TextView saveButton = contentView.findViewById(R.id.save);
        // Enabled only inside onChannelSelected, which prevents a save with no explicit pick.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(view -> onSaveClicked(sendToDevice, activity, device, onSaveSuccessListener, view));

        String[] channels = activity.getResources().getStringArray(R.array.hisi_channel_selector_name);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final ChannelAdapter adapter = new ChannelAdapter();
        adapter.setData(activity, channels, new ItemSelectListener() {
            @Override
            public void onChannelSelected(int selectedChannel) {
                ChannelSelectorPopup.this.selectedChannel = selectedChannel;
                adapter.setSelectedPosition(selectedChannel);
                //点击某个频道后，保存按钮生效
                saveButton.setEnabled(true);
            }
        });
        recyclerView.setAdapter(adapter);
        // consume touches outside the content view so the popup is not dismissed by them
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final int[] location = new int[2];
                    // Compares raw screen coordinates against the content view's on-screen
                    // rectangle, edges included. Only ACTION_DOWN is checked. Returning false lets
                    // every other event through.
                    contentView.getLocationOnScreen(location);
                    final int tx = (int) event.getRawX();
                    final int ty = (int) event.getRawY();
                    if (tx < location[0] || tx > contentView.getWidth() + location[0]
                            || ty < location[1] || ty > location[1] + contentView.getHeight()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Anchored to the activity's content root, so that view must already exist when the
        // constructor runs.
        showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    private void onSaveClicked(boolean sendToDevice, final CustomActivity activity, final String device, final ActionCallback onSaveSuccessListener, View view) {
        // sendToDevice chooses the BLE path with the device id. Otherwise the task path is used,
        // and it needs no device.
        if (sendToDevice) {
            sendChannelToDevice(activity, selectedChannel, device, onSaveSuccessListener);
        } else {
            sendChannelByInteractor(activity, selectedChannel, onSaveSuccessListener);
        }
    }

    private void onPopupDismissed(CustomActivity activity) {
        setWindowDim(false, activity);
    }

    /**
     * Wraps the channel in a SysWifiChannel inside a menu-set request with menu id 75. It builds
     * the packet and resolves the device by id from the device database through BleDeviceManager.
     * It then sends the encoded bytes with a callback keyed by the packet's type and id.
     */
    private void sendChannelToDevice(final CustomActivity activity, final int channelNo, final String device, final ActionCallback onSaveSuccessListener) {
        startLoading(activity);
        SettingMenuProtos.SettingMenu.SysWifiChannel sysWifiChannel = new SettingMenuProtos.SettingMenu.SysWifiChannel();
        sysWifiChannel.chn = channelNo;
        SettingMenuProtos.SettingMenu.MenuSetRequest menuSetRequest = DashCamUtils.newMenuSetRequest();
        menuSetRequest.menu.mid = 75;
        menuSetRequest.menu.setSysWifiChannel(sysWifiChannel);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(menuSetRequest);
        BleDeviceManager.getInstance().getOrUpdateDevice(device, DeviceDatabase.getInstance(activity).getDeviceById(device))
                .getBleClient().send(2, MessageNano.toByteArray(packet), true,
                new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet2) {
                        onChannelConfirmed(ChannelSelectorPopup.this, activity, onSaveSuccessListener);
                    }

                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket packet2) {

                        // On failure, the channel number is stored as a string in default shared
                        // preferences. The popup then closes exactly as on success, so the
                        // caller's callback runs either way.
                        SharedPrefsUtil.putDefault(activity, "com.mibetro.dashcam.wifi.channel", String.valueOf(channelNo));
                        onChannelConfirmed(ChannelSelectorPopup.this, activity, onSaveSuccessListener);
                    }
                });
    }

    private void sendChannelByInteractor(final CustomActivity activity, final int channelNo, final ActionCallback onSaveSuccessListener) {
        startLoading(activity);
        // The channel is passed as a decimal string. Response and error both close the popup the
        // same way.
        new HisiFormatCardTask(activity, new callback.ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                onChannelConfirmed(ChannelSelectorPopup.this, activity, onSaveSuccessListener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                onChannelConfirmed(ChannelSelectorPopup.this, activity, onSaveSuccessListener);
            }
        }).request(String.valueOf(channelNo));
    }

    private void setWindowDim(boolean show, CustomActivity activity) {
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 0.5 dims the whole activity window behind the popup; 1.0 restores it.
        lp.alpha = show ? 0.5f : 1.0f;
        activity.getWindow().setAttributes(lp);
    }

    private void startLoading(Activity activity) {
        // The progress dialog is shown only for BaseProjectActivity hosts; other activities get no
        // loading indicator.
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).showProgressDialog();
        }
    }

    private static void onChannelConfirmed(ChannelSelectorPopup popup, CustomActivity activity, final ActionCallback onSaveSuccessListener) {
        popup.dismissAndRun(activity, onSaveSuccessListener);
    }

    private void dismissAndRun(CustomActivity activity, final ActionCallback onSaveSuccessListener) {
        // Loading is hidden before the try block, so the progress dialog goes away even if dismiss
        // or the callback throws. If dismiss throws, the callback is skipped and the exception is
        // only printed.
        finishLoading(activity);
        try {
            ChannelSelectorPopup.this.dismiss(); //dialog消失
            onSaveSuccessListener.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishLoading(Activity activity) {
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).hideProgressDialog();
        }
    }

    /**
     * setData must run before the adapter is attached, because onCreateViewHolder inflates with
     * the stored context. Until names are set, getItemCount reports 0.
     */
    public static class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
        private String[] channelNames;
        private Context context;
        private ItemSelectListener itemClickListener;

        private void onItemClick(int pos, View v) {
            if (itemClickListener != null) {
                itemClickListener.onChannelSelected(pos);
            }
        }

        /**
         * -1 means nothing is selected: every row uses the default text color and hides its check
         * mark.
         */
        private int selectedPosition = -1;

        @SuppressLint("NotifyDataSetChanged")
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Rebinds every row, so the previously highlighted row loses its accent color and
            // check mark.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull ChannelViewHolder holder, final int position) {
            String item = channelNames[position];

            // Null names skip binding entirely, including the click listener.
            if (item != null) {
                holder.nameView.setText(item);
                // The click reports the position captured at bind time, which becomes the selected
                // channel.
                holder.itemView.setOnClickListener(v -> onItemClick(position, v));
                if (selectedPosition != -1) {
                    holder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, position == selectedPosition ? R.color.colorAccent : com.mibetro.midrive.base.R.color.dialog_text));
                    holder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                    holder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.mibetro.midrive.base.R.color.dialog_text));
                }
            }
        }

        @androidx.annotation.NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {

            // attachToRoot is false, so the row takes its layout params from the RecyclerView
            // without being added twice.
            return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.dc_item_setting2, parent, false));
        }

        public void setData(Context context, String[] channelNames, ItemSelectListener listener) {
            this.channelNames = channelNames;
            this.itemClickListener = listener;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return channelNames != null ? channelNames.length : 0;
        }

        static class ChannelViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            TextView nameView;
            ImageView checkView;

            public ChannelViewHolder(@androidx.annotation.NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                checkView = itemView.findViewById(R.id.selected_iv);
            }
        }
    }

    public interface ItemSelectListener {
        void onChannelSelected(int selectedChannel);
    }
}
