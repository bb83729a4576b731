/*
 * Exposes app configuration, analytics forwarding, network calls and account data to other modules
 * through the IConfigProvide route "/app/config". Most getters read the AppConfigManager singleton
 * that init stores, so init must run before them. Event methods pass their arguments straight
 * through to AppBridge, socket and gallery lookups return MiDriveApi observables, and user and
 * beta data are read from account storage and shared preferences and serialized to JSON strings.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.ext.ExtKt;
import com.mibetro.midrive.app.flutter.AppBridge;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/app/config")
public class ConfigProvide implements IConfigProvide {
    /**
     * This is null until init runs, so the config-backed getters throw NullPointerException if
     * they are called earlier.
     */
    private AppConfigManager configManager;

    @Override
    public boolean isEnabled() {
        return AppUtils.isFeatureSupported(BaseApplication.getAppContext(), "device_4g");
    }

    @Override
    public String getChannel() {
        return configManager.getAppConfigs().appParamList.h5DeviceHelper;
    }

    @Override
    public int getEnvironment() {
        return configManager.getWxMinProgramEnvironment();
    }

    @Override
    public String getRegion() {
        // The after-service section of the app configs is returned serialized as JSON.
        return JsonUtils.toJson(configManager.getAppConfigs().afterService);
    }

    @Override
    public void reportEvent(int type, int code, int moduleCode, String msgTag, String msgName) {
        // These three reporting methods forward their arguments unchanged to AppBridge.
        AppBridge.addDeviceInfo(type, code, moduleCode, msgTag, msgName);
    }

    @Override
    public void reportDetailedEvent(int type, int code, int moduleCode, String msgTag, String msgName) {
        AppBridge.updateDeviceInfo(type, code, moduleCode, msgTag, msgName);
    }

    @Override
    public void sendStatus(int type, int code, int moduleCode, String msgTag) {
        AppBridge.removeDeviceInfo(type, code, moduleCode, msgTag);
    }

    @Override
    public java.util.Locale getLocale() {
        return LanguageManager.INSTANCE.getCurrentLocale();
    }

    @Override
    public String getMySubscriptionsUrl() {
        String url = configManager.getAppConfigs().appParamList.h5MySubscriptions;
        // An empty or null URL is only logged; it is still returned as is.
        if (TextUtils.isEmpty(url)) {
            AppLogger.debug("===> getMySubscriptionsUrl is null");
        }
        return url;
    }

    @Override
    public String getLanguageTag() {
        return ExtKt.readAssetFileSync("70mai_device.json");
    }

    @Override
    public String getToken() {
        // This returns the resource host from the config manager.
        return configManager.getResourceHost();
    }

    @Override
    public Observable<MaiCommonResult<SocketAccessInfo>> getSocketAccessInfo(String type) {
        // The endpoint depends on AppUtils.isNotExcludedDevice: true uses getDeviceSocketAccess,
        // false uses getSocketAccessInfo, and both take the same type.
        if (AppUtils.isNotExcludedDevice()) {
            return MiDriveApi.getDeviceSocketAccess(type);
        } else {
            return MiDriveApi.getSocketAccessInfo(type);
        }
    }

    @Override
    public void openDialog(Context context, String url, String title) {
        // A null or empty URL starts nothing.
        if (TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("page_initial_title", title);
        context.startActivity(intent);
    }

    @Override
    public Observable<MaiCommonResult<List<CloudGalleryFileDetail>>> getCloudGalleryFileDetails(List<String> fileIds) {
        return MiDriveApi.getCloudGalleryFileDetails(fileIds);
    }

    /**
     * The cloud host every plugin request is posted to (getBaseUrl() + path).
     */
    @Override
    public String getBaseUrl() {
        return configManager.getHost();
    }

    /**
     * This reads the JSON list saved under "saved.app.beta.list" and returns null when nothing is
     * stored. Otherwise the parsed list is wrapped under the key "betaDeviceModuleList", so a
     * stored "[...]" becomes {"betaDeviceModuleList":[...]}. If parsing yields null, the result is
     * {"betaDeviceModuleList":[]}.
     */
    public String getBetaDeviceModuleList() {
        String betaDeviceModules = (String) SharedPrefsUtil.getDefault(
                BaseApplication.getAppContext(), "saved.app.beta.list", "");
        if (TextUtils.isEmpty(betaDeviceModules)) {
            AppLogger.debug("===> getBetaDeviceModuleList end data is null");
            return null;
        }
        List<UserConfigResult.BetaDeviceModule> newBetaList = (List<UserConfigResult.BetaDeviceModule>) JsonUtils.fromJson(betaDeviceModules, new TypeToken<List<UserConfigResult.BetaDeviceModule>>() {
        }.getType());
        HashMap<String, List<UserConfigResult.BetaDeviceModule>> betaJson = new HashMap<>();
        betaJson.put("betaDeviceModuleList", newBetaList != null ? newBetaList : Collections.emptyList());
        return JsonUtils.toJson(betaJson);
    }

    @Override
    public void showToast(Context context, int type, int version) {
        // The registered platform plugins are scanned in the map's iteration order. The first one
        // whose supportList contains DeviceType(type, version), compared with equals, gets
        // addDevice; if none matches, only an error is logged.
        Map<String, IPlatformPlugin> platformPluginMap = MiDrive.getInstanceFrom(context).getPlatformPlugins();
        IPlatformPlugin mPlatformPlugin = null;
        DeviceType param = new DeviceType(type, version);
        for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
            if (platformPlugin.supportList().contains(param)) {
                mPlatformPlugin = platformPlugin;
                break;
            }
        }
        if (null != mPlatformPlugin) {
            mPlatformPlugin.addDevice(context);
        } else {
            AppLogger.error("===>mPlatformPlugin == null ");
        }
    }

    @Override
    public String getAccountName() {
        // This returns the same host as getBaseUrl.
        return configManager.getHost();
    }

    @Override
    public String getUserId() {
        // This builds a JSON object with userID, nickName and userName, where nickName is "" when
        // there is no stored account user. All puts happen after every read, so any exception,
        // such as a null user token, leaves the map empty and an empty object is serialized.
        String mUserInfo = "";
        HashMap<String, Object> userInfo = new HashMap();
        try {
            DBAccountUser user = DataManager.getInstance(BaseApplication.getAppContext()).getAccountUser();
            String nickName = "";
            if (user != null) {
                nickName = user.getNickName();
            }
            UserToken userToken = LoginManager2.getInstance().getUserToken();
            String username = userToken.getUserName();
            long userId = userToken.getUserID();
            userInfo.put("userID", userId);
            userInfo.put("nickName", nickName);
            userInfo.put("userName", username);
        } catch (Exception e) {
            AppLogger.debug("===> getUserInfo " + e.getMessage());
        }

        mUserInfo = JsonUtils.toJson(userInfo);
        return mUserInfo;
    }

    @Override
    public void init(Context context) {
        // The context is not used here; only the singleton is stored.
        configManager = AppConfigManager.getInstance();
    }

    @Override
    public String getAppKey() {
        return null;
    }
}
