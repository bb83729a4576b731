/*
 * Deletes a sub-device on the server, then locally: deleteSubdevice posts the sub-device's id and
 * offline device id, and parseResponse removes it from DeviceDatabase only when the reply
 * confirms, reporting TRUE or FALSE to the callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class DeleteSubdeviceInteractor extends ResponseCallback<Boolean> {

    /**
     * Set by deleteSubdevice and read by parseResponse, so it holds the sub-device of the most
     * recent call when a reply arrives.
     */
    private SubDevice subDevice;

    public DeleteSubdeviceInteractor(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // A missing resultBodyObject counts as false, so nothing is deleted locally and FALSE is
        // returned.
        if (response.optBoolean("resultBodyObject")) {
            DeviceDatabase.getInstance(context).deleteSubDevice(subDevice);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public void deleteSubdevice(SubDevice subDevice) {
        this.subDevice = subDevice;
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("subdeviceId", subDevice.getId());
        requestBody.addParam("offlineDeviceId", subDevice.getOfflineDeviceId());
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/deleteSubdevice", requestBody.toString(), this);
    }
}
