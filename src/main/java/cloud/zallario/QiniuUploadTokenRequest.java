/*
 * Builds upload-token requests for four kinds of upload and posts each one to the same
 * /qiniuApi/V2/getUploadToken endpoint on the configured host. Each request method creates a
 * TokenRequestBody from the inherited context, adds its parameters, and posts the serialized body
 * with this object as the response handler. The methods differ only in the uploadType code they
 * send and in a few extra fields. parseResponse turns the reply's resultBodyObject into a
 * QiniuUploadToken with fastjson and returns it.
 */
package cloud.zallario;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.QiniuUploadToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class QiniuUploadTokenRequest extends ResponseCallback<QiniuUploadToken> {


    /**
     * Both arguments go to ResponseCallback; every request method below reads the inherited
     * context field when it builds its body.
     */
    public QiniuUploadTokenRequest(Context context, ResponseCallback2<QiniuUploadToken> callback) {
        super(context, callback);
    }

    /**
     * Coordinates and poi are added only when they are non-empty, so a null or empty value leaves
     * that key out of the body entirely; every other argument is passed to addParam exactly as
     * given.
     */
    public void requestPoiUploadToken(
            Integer deviceType,
            Integer deviceModule,
            Long deviceChannel,
            String deviceId,
            String coordinatesLat,
            String coordinatesLng,
            String poi,
            Long startTime,
            String localName) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        if (!TextUtils.isEmpty(coordinatesLat))
            requestBody.addParam("coordinatesLat", coordinatesLat);
        if (!TextUtils.isEmpty(coordinatesLng))
            requestBody.addParam("coordinatesLng", coordinatesLng);
        if (!TextUtils.isEmpty(poi))
            requestBody.addParam("poi", poi);
        requestBody.addParam("startTime", startTime);
        requestBody.addParam("localName", localName);
        // 10002 marks this request; because all four methods post to one endpoint, the server can
        // tell them apart only by this code and by their extra fields.
        requestBody.addParam("uploadType", 10002);
        requestBody.addParam("deviceType", deviceType);
        requestBody.addParam("deviceModule", deviceModule);
        requestBody.addParam("deviceChannel", deviceChannel);
        requestBody.addParam("deviceId", deviceId);

        // The host is read from AppConfigManager on every call, so a changed host applies to the
        // next request; this object is passed as the handler for the reply.
        getStorage().post(AppConfigManager.getInstance().getHost() + "/qiniuApi/V2/getUploadToken", requestBody.toString(), this);

    }

    /**
     * Builds the same body as the POI request, except that poi is never sent and referKey is
     * always added, under uploadType 10003.
     */
    public void requestReferUploadToken(
            Integer deviceType,
            Integer deviceModule,
            Long deviceChannel,
            String deviceId,
            String coordinatesLat,
            String coordinatesLng,
            Long startTime,
            String localName,
            String referKey) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        if (!TextUtils.isEmpty(coordinatesLat))
            requestBody.addParam("coordinatesLat", coordinatesLat);
        if (!TextUtils.isEmpty(coordinatesLng))
            requestBody.addParam("coordinatesLng", coordinatesLng);
        requestBody.addParam("startTime", startTime);
        requestBody.addParam("localName", localName);
        requestBody.addParam("referKey", referKey);
        requestBody.addParam("uploadType", 10003);
        requestBody.addParam("deviceType", deviceType);
        requestBody.addParam("deviceModule", deviceModule);
        requestBody.addParam("deviceChannel", deviceChannel);
        requestBody.addParam("deviceId", deviceId);

        getStorage().post(AppConfigManager.getInstance().getHost() + "/qiniuApi/V2/getUploadToken", requestBody.toString(), this);

    }

    /**
     * Takes the same arguments as requestReferUploadToken and builds an identical body; the only
     * difference is uploadType 10001 instead of 10003.
     */
    public void requestFileUploadToken(
            Integer deviceType,
            Integer deviceModule,
            Long deviceChannel,
            String deviceId,
            String coordinatesLat,
            String coordinatesLng,
            Long startTime,
            String localName,
            String referKey) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        if (!TextUtils.isEmpty(coordinatesLat))
            requestBody.addParam("coordinatesLat", coordinatesLat);
        if (!TextUtils.isEmpty(coordinatesLng))
            requestBody.addParam("coordinatesLng", coordinatesLng);
        requestBody.addParam("startTime", startTime);
        requestBody.addParam("localName", localName);
        requestBody.addParam("referKey", referKey);
        requestBody.addParam("uploadType", 10001);
        requestBody.addParam("deviceType", deviceType);
        requestBody.addParam("deviceModule", deviceModule);
        requestBody.addParam("deviceChannel", deviceChannel);
        requestBody.addParam("deviceId", deviceId);

        getStorage().post(AppConfigManager.getInstance().getHost() + "/qiniuApi/V2/getUploadToken", requestBody.toString(), this);

    }


    /**
     * This is the only variant that sends endTime and the encoding fields codec, width and height,
     * and it uses uploadType 10000.
     */
    public void requestVideoUploadToken(
            Integer deviceType,
            Integer deviceModule,
            Long deviceChannel,
            String deviceId,
            String coordinatesLat,
            String coordinatesLng,
            String poi,
            Long startTime,
            Long endTime,
            String localName,
            Boolean h265, int width, int height) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        if (!TextUtils.isEmpty(coordinatesLat))
            requestBody.addParam("coordinatesLat", coordinatesLat);
        if (!TextUtils.isEmpty(coordinatesLng))
            requestBody.addParam("coordinatesLng", coordinatesLng);
        if (!TextUtils.isEmpty(poi))
            requestBody.addParam("poi", poi);
        requestBody.addParam("startTime", startTime);
        requestBody.addParam("endTime", endTime);
        requestBody.addParam("localName", localName);
        requestBody.addParam("uploadType", 10000);
        requestBody.addParam("deviceType", deviceType);
        requestBody.addParam("deviceModule", deviceModule);
        requestBody.addParam("deviceChannel", deviceChannel);
        requestBody.addParam("deviceId", deviceId);

        // h265 is a boxed Boolean that is unboxed here, so a null value throws
        // NullPointerException before anything is posted; true sends codec H265 and false sends
        // H264.
        if (h265) {
            requestBody.addParam("codec", "H265");
        } else {
            requestBody.addParam("codec", "H264");
        }
        // width and height are primitive ints, so they are always sent, including a value of 0.
        requestBody.addParam("width", width);
        requestBody.addParam("height", height);

        getStorage().post(AppConfigManager.getInstance().getHost() + "/qiniuApi/V2/getUploadToken", requestBody.toString(), this);
    }

    /**
     * Only the resultBodyObject field is mapped onto QiniuUploadToken, so any other top-level
     * fields in the reply are ignored here.
     */
    @Override
    public QiniuUploadToken parseResponse(JSONObject response) {
        QiniuUploadToken uploadToken = JSON.parseObject(response.optString("resultBodyObject"), QiniuUploadToken.class);

        return uploadToken;

    }

}
