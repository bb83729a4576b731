/*
 * Builds a user-center menu for a MainActivity as a RecyclerView adapter whose rows are keyed by
 * strings read from the user_center_list array resource. The constructor loads those keys and
 * starts an account-info fetch; when the fetch succeeds, the header row is rebound. Each key picks
 * one of four layouts through getItemViewType, and the holder's bind fills the icon, title,
 * notification mark and optional button from the key and from two flags that setUnreadMessage and
 * setNewDevice change. Clicks go back through onClick, which looks the key up again and opens the
 * matching screen, route, permission request or external VIEW intent.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.app.device.PluginSelecterActivity;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.carguide.VehiclesActivity;
import com.mibetro.midrive.app.mine.notifymsg.old.NotifyMsgActivity;
import com.mibetro.midrive.app.mine.prakmonitor.ParkMonitorActivity;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import callback.ActionCallback;
import callback.ResponseCallback2;
import app.account.request.AllUserInfoService;

public class UserCenterAdapter extends RecyclerView.Adapter<UserCenterAdapter.ItemViewHolder> {
    /**
     * Row keys are matched with equals against the entries of R.array.user_center_list, so each
     * array entry must spell one of these strings exactly for its row to get a layout, content and
     * click action.
     */
    public static final String ITEM_HEADER = "header";
    public static final String ITEM_HEADER_MESSAGE = "header_message";
    public static final String ITEM_DEVICES = "devices";
    public static final String ITEM_VEHICLES = "vehicles";
    public static final String ITEM_PARK_MONITOR = "park_monitor";
    public static final String ITEM_LOCALE_GALLERY = "locale_gallery";
    public static final String ITEM_WHEEL_PATH = "wheel_path";
    public static final String ITEM_MESSAGE = "message";
    public static final String ITEM_HELPER = "helper";
    public static final String ITEM_SETTING = "setting";
    public static final String ITEM_ZONE = "zone";
    public static final String ITEM_SPACE = "space";
    public static final String ITEM_OAUTH_CENTER = "oauth_center";
    public static final String ITEM_BBS = "bbs";
    /**
     * View types passed to onCreateViewHolder; every key other than header, header_message and
     * space falls into VIEW_TYPE_ITEM.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_HEADER_MESSAGE = 1;
    public static final int VIEW_TYPE_SPACE = 2;
    public static final int VIEW_TYPE_ITEM = 3;
    private MainActivity activity;
    private DataManager userManager;
    /**
     * Ordered row keys; a row's position is its index here, and every lookup (type, bind, click,
     * refresh) goes through this list.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Shared by the message row's mark and the header-message row's icon, so setUnreadMessage
     * refreshes both rows.
     */
    private boolean hasUnreadMessage;
    /**
     * Controls only the devices row's notification mark.
     */
    private boolean hasNewDevice;
    private ImageLoadService imageLoader;

    public UserCenterAdapter(MainActivity activity) {
        this.activity = activity;
        // The data manager supplies the logged-in account user and its info when the header rows
        // are bound.
        this.userManager = DataManager.getInstance(this.activity);
        this.imageLoader = ServiceFactory.getUniversalImageLoader(this.activity);
        // Runs last so that activity, userManager and imageLoader are already set when the list is
        // filled and the fetch starts.
        loadUserInfo();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown keys still get VIEW_TYPE_ITEM; bind has no case for them, so such a row keeps
        // whatever the layout or a recycled holder last showed.
        String item = items.get(position);
        if (ITEM_HEADER.equals(item)) {
            return VIEW_TYPE_HEADER;
        }
        if (ITEM_HEADER_MESSAGE.equals(item)) {
            return VIEW_TYPE_HEADER_MESSAGE;
        }
        if (ITEM_SPACE.equals(item)) {
            return VIEW_TYPE_SPACE;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Fills the key list from resources, then asks for fresh account info; the list is filled
     * synchronously, so getItemCount reflects all keys once the constructor returns.
     */
    public void loadUserInfo() {
        String[] itemArray = activity.getResources().getStringArray(R.array.user_center_list);
        for (String str : itemArray) {
            items.add(str);
        }

        // Once the response arrives, the header row is rebound so bind reads the new face image
        // and names from userManager; an error leaves the header as first bound.
        new AllUserInfoService(activity, new ResponseCallback2<AllUserInfo>() {
            @Override
            public void onResponse(AllUserInfo o) {
                refreshItem(ITEM_HEADER);
            }

            @Override
            public void onError(int code, String msg) {

            }
        }).fetchAllUserInfo();
    }

    /**
     * Notifies only the first row whose key equals item; indexOf returns -1 when the key is not in
     * the list, so refreshing a key the array does not contain does nothing.
     */
    public void refreshItem(String item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Store the flag first, because the two refreshes rebind through bind, which reads
     * hasUnreadMessage. If only header_message is in the array, just that row updates.
     */
    public void setUnreadMessage(boolean unread) {
        hasUnreadMessage = unread;
        refreshItem(ITEM_MESSAGE);
        refreshItem(ITEM_HEADER_MESSAGE);
    }

    /**
     * The flag is set before the refresh for the same reason: bind on the devices row reads
     * hasNewDevice.
     */
    public void setNewDevice(boolean newDevice) {
        hasNewDevice = newDevice;
        refreshItem(ITEM_DEVICES);
    }

    public void refreshHeader() {
        refreshItem(ITEM_HEADER);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates with attachToRoot false, leaving the RecyclerView to attach the
        // view. The layout is chosen only by the type from getItemViewType.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user_header, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_HEADER_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user_header_message, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_SPACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user, parent, false);
            return new ItemViewHolder(view);
        }
    }


    /**
     * Serves all four layouts; its fields are found by id, and bind writes only the ones each key
     * uses.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private ImageView messageIcon;
        private TextView nameText;
        private ImageView notifyMark;
        private View button;

        /**
         * findViewById returns null for an id that the inflated layout lacks, so which fields are
         * non-null depends on which of the four layouts this holder wraps.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.nameText = (TextView) itemView.findViewById(R.id.name);
            this.button = itemView.findViewById(R.id.btn);
            this.notifyMark = (ImageView) itemView.findViewById(R.id.notify_mark);
            this.messageIcon = (ImageView) itemView.findViewById(R.id.message);
        }

        /**
         * Holders are reused between rows of the same view type, so each item case sets the mark
         * and button visibility and the click listener itself; otherwise a holder that last showed
         * the devices button could show it on another row.
         */
        public void bind(int position) {
            String item = items.get(position);
            switch (item) {
                case ITEM_HEADER:
                case ITEM_HEADER_MESSAGE:

                    // Header data is read only while an account user exists; with none, the icon
                    // and name keep their previous content.
                    if (userManager.getAccountUser() != null) {
                        String faceImageUrl = userManager.getAccountUserInfo().getFaceImageUrl();
                        String nickName = userManager.getAccountUser().getNickName();
                        String accountName = userManager.getAccountUser().getUserName();
                        // An empty or null URL skips loading, so the icon keeps its current image.
                        if (!TextUtils.isEmpty(faceImageUrl)) {
                            AppLogger.debugTag("Fregmentuser", "avatarUrl = " + faceImageUrl);
                            imageLoader.displayImageRefresh(faceImageUrl, icon, false);
                        }
                        // The nickname is preferred. For example, an empty nickname with account
                        // name "abc" shows "abc"; if both are empty, the text is left unchanged.
                        if (!TextUtils.isEmpty(nickName)) {
                            nameText.setText(nickName);
                        } else if (!TextUtils.isEmpty(accountName)) {
                            nameText.setText(accountName);
                        }

                    }
                    // The click checks for an account user again at click time, so the edit screen
                    // opens only if a user is logged in when the tap happens, not just at bind
                    // time.
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (userManager.getAccountUser() != null) {
                                SystemUtils.openActivity(activity, UserInfoEditActivity.class, null);
                            }
                        }
                    });
                    nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (userManager.getAccountUser() != null) {
                                SystemUtils.openActivity(activity, UserInfoEditActivity.class, null);
                            }
                        }
                    });
                    // Only the header_message layout uses messageIcon; the plain header case skips
                    // it.
                    if (ITEM_HEADER_MESSAGE.equals(item)) {
                        // Swaps between the new-message and plain message icons, so after
                        // setUnreadMessage(true) and a rebind the header shows the new-message
                        // drawable.
                        if (hasUnreadMessage) {
                            messageIcon.setImageResource(R.drawable.ic_usercenter_message_new);
                        } else {
                            messageIcon.setImageResource(R.drawable.ic_usercenter_message);
                        }
                        messageIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemUtils.openActivity(activity, NotifyMsgActivity.class, null);
                            }
                        });
                    }
                    break;
                case ITEM_ZONE:
                    icon.setImageResource(R.mipmap.ic_usercenter_zone);
                    nameText.setText(activity.getString(R.string.my_zone));
                    notifyMark.setVisibility(View.GONE);
                    // The holder itself is the row's listener, so taps go to onClick below, which
                    // decides the action from the key.
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;

                case ITEM_HELPER:
                    icon.setImageResource(R.mipmap.ic_usercenter_user_help);
                    nameText.setText(activity.getString(R.string.usercenter_help));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
                case ITEM_BBS:
                    icon.setImageResource(R.mipmap.ic_usercenter_bbs);
                    nameText.setText(activity.getString(R.string.usercenter_bbs));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
                case ITEM_OAUTH_CENTER:
                    icon.setImageResource(R.mipmap.ic_usercenter_oauth_center);
                    nameText.setText(activity.getString(R.string.usercenter_oauth_center));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
                case ITEM_LOCALE_GALLERY:
                    icon.setImageResource(R.mipmap.ic_usercenter_locale_gallery);
                    nameText.setText(activity.getString(R.string.usercenter_locale_gallery));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
                case ITEM_MESSAGE:
                    // The mark's final visibility is decided by hasUnreadMessage just below.
                    notifyMark.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.mipmap.ic_usercenter_notify_msg);
                    nameText.setText(activity.getString(R.string.usercenter_notify_msg));

                    if (hasUnreadMessage) {
                        notifyMark.setVisibility(View.VISIBLE);
                    } else {
                        notifyMark.setVisibility(View.GONE);
                    }
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
                case ITEM_DEVICES:
                    icon.setImageResource(R.mipmap.ic_usercenter_device);
                    nameText.setText(activity.getString(R.string.my_device));
                    // With hasNewDevice true the mark shows; false hides it, also clearing a mark
                    // left over from a recycled holder.
                    if (hasNewDevice) {
                        notifyMark.setVisibility(View.VISIBLE);
                    } else {
                        notifyMark.setVisibility(View.GONE);
                    }
                    // The devices row has two targets: tapping the row opens the device list
                    // through onClick, and tapping the button opens the plugin selector.
                    itemView.setOnClickListener(this);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, PluginSelecterActivity.class));
                        }
                    });
                    // Devices is the only key that shows the button; every other item case hides
                    // it.
                    button.setVisibility(View.VISIBLE);
                    break;
                case ITEM_VEHICLES:
                    icon.setImageResource(R.mipmap.ic_usercenter_vehicle);
                    nameText.setText(activity.getString(R.string.my_car));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
                case ITEM_PARK_MONITOR:
                    icon.setImageResource(R.mipmap.ic_usercenter_park_monitor);
                    nameText.setText(activity.getString(R.string.park_monitor));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
                case ITEM_WHEEL_PATH:
                    icon.setImageResource(R.mipmap.ic_usercenter_wheel_path);
                    nameText.setText(activity.getString(R.string.wheel_path));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
                case ITEM_SETTING:
                    icon.setImageResource(R.mipmap.ic_usercenter_setting);
                    nameText.setText(activity.getString(com.mibetro.midrive.base.R.string.setting));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    button.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The key is read at click time from the current adapter position, so the action
            // follows the row's present place in the list rather than the position it was bound
            // at.
            String item = items.get(getAdapterPosition());
            switch (item) {
                case ITEM_VEHICLES:
                    SystemUtils.openActivity(activity, VehiclesActivity.class, null);
                    break;
                case ITEM_DEVICES:
                    SystemUtils.openActivity(activity, DevicesActivity.class, null);
                    break;
                case ITEM_MESSAGE:
                    SystemUtils.openActivity(activity, NotifyMsgActivity.class, null);

                    break;
                case ITEM_HELPER:
                    break;
                case ITEM_ZONE:
                case ITEM_BBS:
                    break;
                case ITEM_OAUTH_CENTER:
                    // Opens a screen through the router by path instead of by class.
                    RouterUtils.navigate("/app_second/app/mi_internet", activity);
                    break;
                case ITEM_PARK_MONITOR:
                    SystemUtils.openActivity(activity, ParkMonitorActivity.class, null);
                    break;
                case ITEM_SETTING:
                    SystemUtils.openActivity(activity, SettingsActivity.class, null);
                    break;
                case ITEM_LOCALE_GALLERY:
                    // the gallery is opened only once the storage permission is granted
                    activity.requestPermissions(new ActionCallback() {
                        @Override
                        public void run() throws Exception {
                            SystemUtils.openActivity(activity, LocalGalleryActivity.class, null);
                        }
                    }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case ITEM_WHEEL_PATH:
                    // Builds an implicit VIEW intent for a fixed URI; if no installed app handles
                    // it, startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse("name://dashcam.example/wheelpath");
                    intent.setData(uri);
                    activity.startActivity(intent);
                    break;
            }
        }
    }

}
