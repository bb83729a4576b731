/*
 * Builds the notification for a received medal, which is always clickable and shows a medal
 * message, action label and system title from string resources. A click reads the signed-in
 * account from DataManager and, if a user ID is present, routes to the medal detail screen with
 * the medal and user data in a Bundle. Both click overloads build the same Bundle and differ only
 * in which Context they pass to the router.
 */
package com.mibetro.midrive.app.model;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgBody;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.RouterUtils;

public class NotifyMedalBody extends NotifySystemMsgBody {

    private String name;
    private String url;
    /**
     * Boxed, and unboxed to a long when a click fills the Bundle, so it must be set before either
     * click handler runs.
     */
    private Integer medalId;

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context mContext) {
        return mContext.getString(R.string.notify_msg_medal_action);
    }

    public Integer getMedalId() {
        return medalId;
    }

    @Override
    public String getMessage(Context mContext) {
        // The medal name fills the format argument of the received-medal string, so a null name is
        // formatted as text by the string formatter.
        return mContext.getString(R.string.notify_msg_medal_received, this.name);
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle(Context mContext) {
        return mContext.getString(R.string.system_notify);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void handleOnClick(Context context) {
        // Exits without navigating when there is no account user info or it has no user ID; the
        // avatar and nickname may still be null and are then put in the Bundle as null strings.
        DataManager dm = DataManager.getInstance(context);

        String userAvatar = dm.getAccountUserInfo() != null ? dm.getAccountUserInfo().getFaceImageUrl() : null;
        String userName = dm.getAccountUser() != null ? dm.getAccountUser().getNickName() : null;
        Long id = dm.getAccountUserInfo() != null ? dm.getAccountUserInfo().getUserID() : null;
        if (id == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The Integer medalId widens to long for the "id" key, which the detail route reads
        // together with "userId", "userName" and "userAvatar".
        bundle.putLong("id", medalId);
        bundle.putLong("userId", id);
        bundle.putString("userName", userName);
        bundle.putString("userAvatar", userAvatar);
        RouterUtils.navigate("/app_second/medal/detail", context, bundle);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        DataManager dm = DataManager.getInstance(activity);

        String userAvatar = dm.getAccountUserInfo() != null ? dm.getAccountUserInfo().getFaceImageUrl() : null;
        String userName = dm.getAccountUser() != null ? dm.getAccountUser().getNickName() : null;
        Long id = dm.getAccountUserInfo() != null ? dm.getAccountUserInfo().getUserID() : null;
        if (id == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", medalId);
        bundle.putLong("userId", id);
        bundle.putString("userName", userName);
        bundle.putString("userAvatar", userAvatar);
        RouterUtils.navigate("/app_second/medal/detail", activity, bundle);
    }

    public void setMedalId(Integer medalId) {
        this.medalId = medalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
