/*
 * Drives the user-center list, with one row per key in a string-array resource. The key order
 * defines row positions, and each key chooses both the row's layout (header or plain item) and
 * what onBindViewHolder puts in it. The header row shows the signed-in account from DataManager:
 * construction fetches account info when none is cached and rebinds position 0 on success. Unread
 * messages arrive through setUnreadCount and refreshHeader, which rebind just the matching row by
 * key. Plain rows get their rounded-group background from their position relative to the header
 * and the last two entries. Their click handlers open routes, a web view, a Flutter page or the
 * clipboard.
 */
package com.mibetro.midrive.app.maintab;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.StringFormatKt;

import callback.ResponseCallback2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.account.request.AllUserInfoService;

public class UserCenterAdapter extends RecyclerView.Adapter<UserCenterAdapter.UserCenterViewHolder> {

    private static final String LOCALE_GALLERY_KEY = "locale_gallery";
    private static final String CLOUD_GALLERY_KEY = "cloud_gallery";
    private static final String WHEEL_PATH_KEY = "wheel_path";
    private static final String MESSAGE_KEY = "message";
    private static final String CARE_KEY = "care";
    private static final String SETTING_KEY = "setting";
    private static final String HEADER_KEY = "header";
    public static final String CUSTOMER_KEY = "customer";
    public static final String MY_SUBSCRIBE_KEY = "my_subscribe";
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Fixed-size list from Arrays.asList. A key's index is its adapter position, and refreshItem
     * looks positions up by key.
     */
    private final List<String> menuItems;
    private final Context context;
    private final DataManager userService;
    /**
     * Null until setCloseListener is called. Binding the header before then clears the close
     * icon's listener.
     */
    private View.OnClickListener closeListener;
    /**
     * Defaults to 0, which keeps the message badge hidden until setUnreadCount sets a positive
     * count.
     */
    private int unreadCount;

    public UserCenterAdapter(Context context) {
        this.context = context;
        this.menuItems = Arrays.asList(BaseApplication.getAppContext().getResources().getStringArray(R.array.user_center_list));
        this.userService = DataManager.getInstance(context);
        // Called from the constructor, so the request starts as soon as the adapter exists. It may
        // start before the adapter is attached.
        fetchUserInfo();
    }

    private void refreshItem(String menuItem) {
        // A key absent from the resource array gives -1, and then nothing is rebound.
        int position = menuItems.indexOf(menuItem);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    private void fetchUserInfo() {
        // A cached account user skips the network call. The header then binds from the cache at
        // first layout.
        if (userService.getAccountUser() != null) {
            return;
        }

        AllUserInfoService userInfoService = new AllUserInfoService(context,
                new ResponseCallback2<AllUserInfo>() {
                    @Override
                    public void onResponse(AllUserInfo data) {
                        // The response object is not read here. The rebind of position 0 draws the
                        // header from userService.
                        notifyItemChanged(0);
                    }

                    // Failures are ignored, so the header keeps whatever it showed before,
                    // possibly empty fields.
                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
        userInfoService.fetchAllUserInfo();
    }

    private Pair<String, String> resolveServerName(String server) {
        // Empty or null input returns two empty strings rather than a formatted label.
        if (TextUtils.isEmpty(server)) {
            return Pair.create("", "");
        }

        // The five known codes become localized server names. Any other code falls through
        // unchanged and is used as the name itself.
        switch (server) {
            case "all_70mai_na_dev":
                server = context.getString(R.string.app_na_dev_server);
                break;
            case "all_70mai_na_pre":
                server = context.getString(R.string.app_na_beta_server);
                break;
            case "all_70mai_na":
                server = context.getString(R.string.app_na_server);
                break;
            case "all_70mai_eu":
                server = context.getString(R.string.app_eu_server);
                break;
            case "all_70mai_intl":
                server = context.getString(R.string.app_intl_server);
                break;
        }

        // The first value is the display label, with the name filled into the app_server_name
        // template. The second is the bare resolved name, which the header puts in front of the
        // uid for copying.
        return Pair.create(
                StringFormatKt.formatAppString(R.string.app_server_name,
                        java.util.Collections.singletonMap("name", server)
                ), server);
    }

    private void updateItemBackground(UserCenterViewHolder holder, int position) {
        // The header row is skipped here, so the item-only views, which are missing from the
        // header layout, are never touched for it.
        if (menuItems.get(position).equals(HEADER_KEY)) {
            return;
        }
        // The first plain row is index 1 when the header key is present and index 0 otherwise.
        boolean isItemCareAndDataStash = menuItems.contains(HEADER_KEY) ? position == 1 : position == 0;
        boolean isItemSetting = menuItems.size() - 1 == position;
        boolean isItemData = menuItems.size() - 2 == position;
        Drawable itemBg;
        // The checks run in order: the last row first, then the first plain row, then the
        // second-to-last row. With [header, a, b], row 1 is both first and second-to-last, and the
        // top-rounded branch wins. Row 2 takes the last-row style.
        if (isItemSetting) {
            holder.roundBottom.setVisibility(View.GONE);
            holder.roundTop.setVisibility(View.GONE);
            // Only the last row shows the top pad, which separates it from the group above. Every
            // other row hides the pad.
            holder.topPad.setVisibility(View.VISIBLE);
            itemBg = ResourcesCompat.getDrawable(context.getResources(),
                    com.mibetro.midrive.base.R.drawable.item_select_white_radius, null);
        } else {
            holder.topPad.setVisibility(View.GONE);
            if (isItemCareAndDataStash) {
                holder.roundBottom.setVisibility(View.GONE);
                holder.roundTop.setVisibility(View.VISIBLE);
                itemBg = ResourcesCompat.getDrawable(context.getResources(),
                        com.mibetro.midrive.base.R.drawable.item_select_white_top_radius, null);
            } else if (isItemData) {
                holder.roundBottom.setVisibility(View.VISIBLE);
                holder.roundTop.setVisibility(View.GONE);
                itemBg = ResourcesCompat.getDrawable(context.getResources(),
                        com.mibetro.midrive.base.R.drawable.item_select_white_bottom_radius, null);
            } else {
                holder.roundBottom.setVisibility(View.GONE);
                holder.roundTop.setVisibility(View.GONE);
                itemBg = ResourcesCompat.getDrawable(context.getResources(),
                        com.mibetro.midrive.base.R.drawable.item_select_white, null);
            }
        }
        holder.itemContainer.setBackground(itemBg);
    }

    /**
     * Package-level accessor so LocalGalleryOpener can reach the private context.
     */
    static Context getContext(UserCenterAdapter adapter) {
        return adapter.context;
    }

    private void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The package name serves as the clip label. Only the text is what gets pasted.
        ClipData clip = ClipData.newPlainText(context.getPackageName(), text);
        clipboard.setPrimaryClip(clip);

        // The "copied" snack appears only when the context is a BaseActivity. Otherwise the copy
        // happens silently.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showSnack(context.getString(R.string.user_right_center_copied));
        }
    }

    private void onCopyClick(String text, View view) {
        copyToClipboard(text);
    }

    private void onAvatarClick(View view) {
        // Opening the profile editor needs a signed-in account. Taps without one do nothing.
        if (userService.getAccountUser() != null)
            RouterUtils.navigate("/app_second/edit/user", context, null);
    }

    private void onCustomerServiceClick(View view) {
        HashMap<String, Object> params = new HashMap<>();
        // The after-service config is serialized to JSON and passed under "data" to the
        // customer.service Flutter page.
        String value = JsonUtils.toJson(AppConfigManager.getInstance().getAppConfigs().afterService);
        params.put("data", value);
        AppUtils.openFlutterPage(context, "customer.service", params);
    }

    private void onNicknameClick(View view) {
        if (userService.getAccountUser() != null)
            RouterUtils.navigate("/app_second/edit/user", context, null);
    }

    private void onLocaleGalleryClick(View view) {
        if (context instanceof BaseActivity) {
            MainActivity mainActivity = (MainActivity) context;
            // LocalGalleryOpener is handed over as the callback for the write-storage request, and
            // it performs the gallery navigation when run.
            mainActivity.requestPermissions(new LocalGalleryOpener(this),
                    null, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    private void onWheelPathClick(View view) {
        RouterUtils.navigate("/app/travel", (MainActivity) context);
    }

    private void onMessageClick(View view) {
        Bundle params = new Bundle();
        // msg_mode is 2 when the device_4g feature is supported and 1 otherwise.
        params.putInt("msg_mode", AppUtils.isFeatureSupported(BaseApplication.getAppContext(), "device_4g") ? 2 : 1);
        RouterUtils.navigate("/app_second/message", context, params);
    }

    private void onSettingClick(View view) {
        RouterUtils.navigate("/app_second/app/setting", context, null);
    }

    private void onCloudGalleryClick(View view) {
        RouterUtils.navigate("/app_second/cloudGallery", context, null);
    }

    private void onWarrantyClick(View view) {
        String checkWarrantyUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5WarrantyActivation;
        // An empty configured URL makes the tap do nothing. onSubscribeClick behaves the same way
        // but also logs.
        if (TextUtils.isEmpty(checkWarrantyUrl)) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", checkWarrantyUrl);
        context.startActivity(intent);
    }

    private void onSubscribeClick(View view) {
        String mySubscribeUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5MySubscriptions;
        if (TextUtils.isEmpty(mySubscribeUrl)) {
            AppLogger.debug("h5MySubscriptions is null");
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", mySubscribeUrl);
        context.startActivity(intent);
    }


    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        // Only the message row is rebound. If the resource array has no message key, the count is
        // stored but nothing redraws.
        refreshItem(MESSAGE_KEY);
    }

    @Override
    public void onBindViewHolder(@NonNull UserCenterViewHolder holder, int position) {
        String item = menuItems.get(position);

        // Runs before the key switch for every row. It returns early for the header.
        updateItemBackground(holder, position);

        // There is no default case, so an unknown key leaves a recycled holder showing its
        // previous text, icon and click listener.
        switch (item) {
            case LOCALE_GALLERY_KEY:
                holder.name.setText(context.getString(R.string.usercenter_locale_gallery));
                holder.icon.setImageResource(R.mipmap.ic_main_user_locale_gallery);
                holder.itemView.setOnClickListener(this::onLocaleGalleryClick);
                break;
            case CLOUD_GALLERY_KEY:
                holder.name.setText(context.getString(R.string.cloud_space));
                holder.icon.setImageResource(R.mipmap.ic_main_cloud_space);
                holder.itemView.setOnClickListener(this::onCloudGalleryClick);
                break;
            case WHEEL_PATH_KEY:
                holder.name.setText(context.getString(R.string.wheel_path));
                holder.icon.setImageResource(R.mipmap.ic_main_user_wheel_path);
                holder.itemView.setOnClickListener(this::onWheelPathClick);
                break;
            case MESSAGE_KEY:
                holder.name.setText(context.getString(R.string.usercenter_notify_msg));
                holder.icon.setImageResource(com.mibetro.midrive.base.R.mipmap.nav_msg_normal);
                if (unreadCount > 0) {
                    holder.notifyMark.setVisibility(View.VISIBLE);
                    // Counts above 99 are capped for display. 150 shows "99+" and 7 shows "7".
                    holder.notifyMark.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                } else {
                    holder.notifyMark.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(this::onMessageClick);
                break;
            case SETTING_KEY:
                holder.name.setText(context.getString(com.mibetro.midrive.base.R.string.setting));
                holder.icon.setImageResource(com.mibetro.midrive.base.R.mipmap.nav_setting_normal);
                holder.itemView.setOnClickListener(this::onSettingClick);
                break;
            case HEADER_KEY:
                // With no signed-in account, the avatar, name, uid and server text keep their
                // previous contents. The listeners below are still attached.
                if (userService.getAccountUser() != null) {
                    String facePic = userService.getAccountUserInfo().getFaceImageUrl();
                    String nickname = userService.getAccountUser().getNickName();
                    String username = userService.getAccountUser().getUserName();
                    Long uid = userService.getAccountUser().getId();

                    if (!TextUtils.isEmpty(facePic)) {
                        ImageUtils2.displayUrl(holder.avatar, facePic, R.mipmap.ic_avatar_default);
                    }
                    // The nickname is preferred and the username is the fallback. If both are
                    // empty, the label is left unchanged.
                    if (!TextUtils.isEmpty(nickname)) {
                        holder.userName.setText(nickname);
                    } else if (!TextUtils.isEmpty(username)) {
                        holder.userName.setText(username);
                    }
                    // Locale.US keeps the digits ASCII whatever the device locale. A uid of 12345
                    // shows "ID:12345".
                    holder.uid.setText(String.format(Locale.US, "ID:%1$d", uid));

                    // The header always resolves the intl server code, so its label and copied
                    // text come from app_intl_server.
                    Pair<String, String> nameAndServer = resolveServerName("all_70mai_intl");
                    holder.server.setText(nameAndServer.first);
                    // The copied text is the resolved server name, a space and the uid, such as
                    // the name followed by " 12345". It is shared by taps on the server label and
                    // on the uid.
                    String serverInfo = nameAndServer.second + " " + uid;
                    View.OnClickListener clickListener = view -> onCopyClick(serverInfo, view);
                    holder.server.setOnClickListener(clickListener);
                    holder.uid.setOnClickListener(clickListener);
                }
                holder.closeIcon.setOnClickListener(closeListener);
                holder.avatar.setOnClickListener(this::onAvatarClick);
                holder.userName.setOnClickListener(this::onNicknameClick);
                break;
            case CARE_KEY:
                holder.name.setText(context.getString(R.string.app_care));
                holder.icon.setImageResource(R.drawable.ic_main_app_care);
                holder.itemView.setOnClickListener(this::onWarrantyClick);
                break;
            case MY_SUBSCRIBE_KEY:
                holder.name.setText(context.getString(R.string.usercenter_my_subscribe));
                holder.icon.setImageResource(R.drawable.ic_usercenter_my_subscribe);
                holder.itemView.setOnClickListener(this::onSubscribeClick);
                break;
            case CUSTOMER_KEY:
                holder.name.setText(context.getString(R.string.contact_customer_service));
                holder.icon.setImageResource(R.mipmap.ic_customer_service);
                holder.itemView.setOnClickListener(this::onCustomerServiceClick);
                break;
        }
    }

    @NonNull
    @Override
    public UserCenterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts use the same holder class. Views missing from a layout come back null from
        // findViewById, so each bind path must touch only its own layout's views.
        UserCenterViewHolder holder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            holder = new UserCenterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bottom_drawer_head, parent, false));
        } else {
            holder = new UserCenterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_setting, parent, false));
        }
        // Follows the locale's direction, so rows mirror for right-to-left languages.
        holder.itemView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        return holder;
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, although the constructor always assigns one.
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the header key gets the header layout. Every other key, including unknown ones,
        // uses the plain item layout.
        return HEADER_KEY.equals(menuItems.get(position)) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public void refreshHeader() {
        refreshItem(HEADER_KEY);
    }

    /**
     * Holds the views of both layouts. Fields for views the inflated layout lacks stay null.
     */
    public static class UserCenterViewHolder extends RecyclerView.ViewHolder {

        View itemContainer;

        View topPad;
        ImageView icon;
        TextView name;
        TextView notifyMark;
        ImageView arrow;
        View roundTop;
        View roundBottom;

        ImageView closeIcon;
        ImageView avatar;
        TextView userName;
        TextView uid;
        TextView server;

        public UserCenterViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item);
            topPad = itemView.findViewById(R.id.top_pad);
            icon = itemView.findViewById(R.id.ivIcon);
            arrow = itemView.findViewById(R.id.ivArrow);
            roundTop = itemView.findViewById(R.id.round_top);
            roundBottom = itemView.findViewById(R.id.round_bottom);

            closeIcon = itemView.findViewById(R.id.ivClose);
            avatar = itemView.findViewById(R.id.ivAvatar);
            userName = itemView.findViewById(R.id.tvUserName);
            name = itemView.findViewById(R.id.tvName);
            notifyMark = itemView.findViewById(R.id.notify_mark);
            server = itemView.findViewById(R.id.tvServer);
            uid = itemView.findViewById(R.id.tvUid);
        }
    }
}
