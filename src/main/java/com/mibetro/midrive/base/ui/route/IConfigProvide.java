/*
 * Declares the configuration and service contract that base UI code obtains as an ARouter
 * provider. It supplies the base URL, channel, locale, credentials, user, environment, region and
 * app key. It also shows toasts and dialogs, reports events and status, and fetches cloud gallery
 * details and socket access info as RxJava Observables.
 */
package com.mibetro.midrive.base.ui.route;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

public interface IConfigProvide extends IProvider {
    String getBaseUrl();

    /**
     * An implementation that doesn't override this reports false.
     */
    default boolean isEnabled() {
        return false;
    }

    String getChannel();

    String getLanguageTag();

    Locale getLocale();

    String getToken();

    String getUserId();

    String getAccountName();

    String getMySubscriptionsUrl();

    int getEnvironment();

    String getRegion();

    void showToast(Context context, int msgRes, int duration);

    void openDialog(Context context, String title, String message);

    void reportEvent(int name, int code, int success, String msg, String type);

    void reportDetailedEvent(int name, int code, int success, String msg, String type);

    void sendStatus(int opType, int resultType, int step, String message);

    Observable<MaiCommonResult<List<CloudGalleryFileDetail>>> getCloudGalleryFileDetails(List<String> ids);

    Observable<MaiCommonResult<SocketAccessInfo>> getSocketAccessInfo(String mac);

    String getAppKey();
}
