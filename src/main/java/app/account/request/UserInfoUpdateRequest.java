/*
 * Sends profile changes to the account service and parses the reply's resultBodyObject into a
 * DBAccountUserInfo with fastjson. updateUserInfo merges fields from two sources into one
 * UpdateUserInfo bean. updateCountryCode posts to the same endpoint with only a countryCode
 * parameter.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.UpdateUserInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class UserInfoUpdateRequest extends ResponseCallback<DBAccountUserInfo> {


    public UserInfoUpdateRequest(Context context, callback.ResponseCallback2<DBAccountUserInfo> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public DBAccountUserInfo parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), DBAccountUserInfo.class);
    }

    /**
     * Either argument may be null, and its fields are then left unset; passing both null sends a
     * bean with nothing set. Avatar, gender, birthday, driving experience, real name and address
     * come from userInfo, while nickname, mobile and email come from localUser.
     */
    public void updateUserInfo(DBAccountUserInfo userInfo, DBAccountUser localUser) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        UpdateUserInfo updateInfo = new UpdateUserInfo();
        // String fields are copied only when non-empty and object fields only when non-null, so an
        // empty or missing value leaves the bean's field unset rather than blank.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getFaceImageUrl())) {
            updateInfo.setAvatar(userInfo.getFaceImageUrl());
        }
        if (userInfo != null && userInfo.getGender() != null) {
            updateInfo.setGender(userInfo.getGender());
        }
        if (userInfo != null && userInfo.getBirthday() != null) {
            updateInfo.setBirthday(userInfo.getBirthday());
        }
        if (userInfo != null && userInfo.getDrivingExperience() != null) {
            // The value becomes a string by concatenation, e.g. 5 is sent as "5".
            updateInfo.setDriving_experience("" + userInfo.getDrivingExperience());
        }
        if (localUser != null && !TextUtils.isEmpty(localUser.getNickName())) {
            updateInfo.setNick(localUser.getNickName());
        }
        if (localUser != null && !TextUtils.isEmpty(localUser.getMobile())) {
            updateInfo.setMobile(localUser.getMobile());
        }
        if (localUser != null && !TextUtils.isEmpty(localUser.getEmail())) {
            updateInfo.setEmail(localUser.getEmail());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getRealName())) {
            updateInfo.setReal_name(userInfo.getRealName());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAddress())) {
            updateInfo.setAddress(userInfo.getAddress());
        }

        // The bean is converted to a fastjson JSONObject and its fields are merged into the token
        // body, so the bean's property names become the request keys.
        requestBody.addParams((com.alibaba.fastjson.JSONObject) JSON.toJSON(updateInfo));
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/updateUserInfo", requestBody.toString(), this);
    }

    public void updateCountryCode(String code) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("countryCode", code);
        // Same endpoint as updateUserInfo, but the body carries only countryCode beside what
        // TokenRequestBody adds, and the reply is parsed the same way.
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/updateUserInfo", requestBody.toString(), this);
    }
}
