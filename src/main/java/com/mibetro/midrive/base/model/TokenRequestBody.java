/*
 * Builds a JSON request body that always carries the user token. When the UUID-token platform is
 * supported, it also carries the app uuid, a timestamp and the channel. The constructor gathers
 * these once, and callers then add their own parameters. toString adds a sig value, computed from
 * channel, timestamp and getSignContent, before rendering the JSON.
 */
package com.mibetro.midrive.base.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.SecureManager;

import java.util.Iterator;
import java.util.Map;

import analytics.AppConstants;

public class TokenRequestBody {

    private JSONObject mBody;
    private boolean mSupportUUIDToken;
    private String mUuid;
    private Long mTs;
    private Long mChannel;
    private String mUserToken;

    public TokenRequestBody(Context context) {
        mSupportUUIDToken = BaseApplication.fromContext(context).isSupportedPlatform("UUID-token");
        mUuid = SecureManager.getInstance(context).getAppUuid();
        // The timestamp is the local clock shifted by AppConstants.cloudTimeDelta. It is fixed for
        // this object, so a body signed later still uses the time it was built.
        mTs = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
        mChannel = BaseApplication.fromContext(context).getChannelId();
        if (BaseApplication.fromContext(context).getUserToken() != null) {
            mUserToken = BaseApplication.fromContext(context).getUserToken().getToken();
        }
        mBody = new JSONObject();
        if (mSupportUUIDToken) {
            try {
                mBody.put("uuid", mUuid);
            } catch (Exception e) {
                //do nothing
            }
            try {
                mBody.put("ts", mTs);
            } catch (Exception e) {
                //do nothing
            }
            try {
                mBody.put("channel", mChannel);
            } catch (Exception e) {
                //do nothing
            }
        }

        try {
            // token is put even when no user token exists, in which case its value is null.
            mBody.put("token", mUserToken);
        } catch (Exception e) {
            //do nothing
        }
    }

    public void addParam(String key, Object value) {
        try {
            // A key already present, such as token or channel, is overwritten.
            mBody.put(key, value);
        } catch (Exception e) {
            //do nothing
        } 
    }

    public void addParams(String params) {
        try {
            // A string that fails to parse adds nothing; the error is only printed.
            org.json.JSONObject jsonObject = new org.json.JSONObject(params);
            Iterator<String> iterator = jsonObject.keys();
            for (; iterator.hasNext(); ) {
                String key = iterator.next();
                Object val = jsonObject.get(key);
                mBody.put(key, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //do nothing
        }
    }

    public void addParams(JSONObject params) {
        if (params != null) {
            for (Map.Entry<String, Object> param: params.entrySet()) {
                mBody.put(param.getKey(), param.getValue());
            }
        }
    }

    public void setChannel(Long channel) {
        mChannel = channel;
        try {
            // Updates the body even when UUID tokens are not supported. It also changes the
            // channel used by sign and getSignContent, so call it before toString.
            mBody.put("channel", channel);
        } catch (Exception e) {
            //do nothing
        }
    }

    public String sign() {
        return new MibetroKeyUtils().sign(mChannel, mTs, getSignContent());
    }

    @Override
    public String toString() {
        if (mSupportUUIDToken) {
            try {
                // Calling toString again recomputes and replaces sig rather than adding a second
                // one.
                mBody.put("sig", sign());
            } catch (Exception e) {
                //do nothing
            }
        }
        return mBody.toString();
    }

    public String getSignContent() {
        StringBuilder sb = new StringBuilder();
        // For token abc, uuid u1 and channel 7, the content is abcu17. A null token contributes
        // nothing, while a null uuid or channel appends the text null.
        sb.append(mUserToken == null ? "" : mUserToken);
        sb.append(mUuid);
        sb.append(mChannel);
        return sb.toString();
    }
}
