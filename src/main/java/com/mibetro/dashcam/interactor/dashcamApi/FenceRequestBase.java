/*
 * Builds and posts the geofence calls to /fenceApi (create, update, delete, get and status change)
 * with this object as the response callback, leaving parsing of the result type T to subclasses.
 * Create and update convert a DeviceFence to a DeviceFenceBean, fill in its text fields and radius
 * unit, and send it as JSON through one shared Gson instance; the other calls send only a device
 * id and, for status, a boolean.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.model.DeviceFenceBean;
import com.mibetro.dashcam.model.DeviceFenceBeanKt;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.utils.UnitManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import callback.ResponseCallback2;

public abstract class FenceRequestBase<T> extends ResponseCallback<T> {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .disableHtmlEscaping()
            .create();

    public FenceRequestBase(Context context, ResponseCallback2<T> callback) {
        super(context, callback);
    }

    public void createFence(DeviceFence fence) {
        TokenRequestBody body = new TokenRequestBody(context);
        DeviceFenceBean bean = DeviceFenceBeanKt.toDeviceFenceBean(fence);
        // Gson skips null fields by default, so setting "" keeps poi and address present in the
        // JSON.
        if (TextUtils.isEmpty(bean.getPoi())) {
            bean.setPoi("");
        }
        if (TextUtils.isEmpty(bean.getAddress())) {
            bean.setAddress("");
        }
        // For non-general device types the unit is null, and Gson leaves radiusUnit out of the
        // body.
        bean.setRadiusUnit(DashCamUtils.isGeneralDeviceType() ? UnitManager.INSTANCE.getCurrentUnit().getId() : null);
        body.addParams(GSON.toJson(bean));
        getStorage().postBody(apiHost.getBaseUrl() + "/fenceApi/createFence", body.toString(), this);
    }

    public void deleteFence(String fenceDeviceId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", fenceDeviceId);
        getStorage().postBody(apiHost.getBaseUrl() + "/fenceApi/deleteFence", body.toString(), this);
    }

    public void updateFence(DeviceFence fence) {
        DeviceFenceBean fenceBean = DeviceFenceBeanKt.toDeviceFenceBean(fence);
        TokenRequestBody body = new TokenRequestBody(context);
        if (TextUtils.isEmpty(fenceBean.getPoi())) {
            fenceBean.setPoi("");
        }
        if (TextUtils.isEmpty(fenceBean.getAddress())) {
            fenceBean.setAddress("");
        }
        // Same handling as createFence; both must change together so that created and updated
        // fences are sent alike.
        fenceBean.setRadiusUnit(DashCamUtils.isGeneralDeviceType() ? UnitManager.INSTANCE.getCurrentUnit().getId() : null);
        body.addParams(GSON.toJson(fenceBean));
        getStorage().postBody(apiHost.getBaseUrl() + "/fenceApi/updateFence", body.toString(), this);
    }

    public void getFence(String fenceDeviceId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", fenceDeviceId);
        getStorage().postBody(apiHost.getBaseUrl() + "/fenceApi/getFence", body.toString(), this);
    }

    public void updateFenceStatus(String deviceId, boolean open) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        body.addParam("status", open);
        getStorage().postBody(apiHost.getBaseUrl() + "/fenceApi/updateFenceStatus", body.toString(), this);
    }
}
