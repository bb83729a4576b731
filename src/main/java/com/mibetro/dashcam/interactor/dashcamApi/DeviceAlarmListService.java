/*
 * Requests device alarm lists from the dashcam API and parses each reply into DeviceAlarm objects
 * with their attachment lists. Single requests pass this object as the callback. For general
 * device types, requestAlarmListBetween pages instead: loadAlarmPage makes one new service per
 * page, whose callback adds the page to a shared list and then either requests the next page,
 * keyed by the earliest createTime seen, or delivers the gathered alarms, filtered by type, to the
 * caller's callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceAlarmListService extends ResponseCallback<List<DeviceAlarm>> {

    /**
     * Page size for requestAlarmList only; the other requests and the paging loop use
     * MAX_PAGE_COUNT.
     */
    public static final int DEFAULT_PAGE_COUNT = 10;
    public static final int MAX_PAGE_COUNT = 100;

    public DeviceAlarmListService(Context context, callback.ResponseCallback2<List<DeviceAlarm>> callback) {
        super(context, callback);
    }

    public void requestAlarmList(String deviceId, Long createTime) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pageCount", DEFAULT_PAGE_COUNT);
        if (createTime != null) {
            requestBody.addParam("createTime", createTime);
        }
        getStorage().request(apiHost.getHost() + (DashCamUtils.isGeneralDeviceType() ? "/dashcamApi/V2/getDeviceAlarmList" : "/dashcamApi/getDeviceAlarmList"), requestBody.toString(), this);
    }

    @Override
    public List<DeviceAlarm> parseResponse(JSONObject resultBody) {
        List<DeviceAlarm> alarms = JSON.parseArray(resultBody.optString("resultBodyObject"), DeviceAlarm.class);
        // A null parse becomes an empty list, so this method never returns null.
        if (alarms == null) {
            return new ArrayList<>();
        }
        for (DeviceAlarm alarm : alarms) {
            List<DeviceAlarm.Attachment> attachments = null;
            // Timestamps are fixed before the attachment string is parsed; an attachment that
            // fails to parse is logged and its list is left unset.
            DashCamUtils.fixAlarmTimestamps(alarm);
            if (alarm.getAttachment() != null) {
                try {
                    attachments = JSON.parseArray(alarm.getAttachment(), DeviceAlarm.Attachment.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (attachments != null) {
                alarm.setAttachmentList(attachments);
            }
        }
        return alarms;
    }

    /**
     * Package-private and used by loadAlarmPage on a per-page service; it always calls the V2 list
     * endpoint with 100 alarms per page, and a null alarmTypes is left out of the body.
     */
    void requestAlarmListV2(String deviceId, Long createTime, List<Integer> alarmTypes) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pageCount", MAX_PAGE_COUNT);
        if (createTime != null) {
            requestBody.addParam("createTime", createTime);
        }
        if (alarmTypes != null) {
            requestBody.addParam("alramTypes", alarmTypes);
        }
        getStorage().request(apiHost.getHost() + "/dashcamApi/V2/getDeviceAlarmListV2", requestBody.toString(), this);
    }

    public void requestAlarmListInDay(String deviceId, Long createTime, List<Integer> alarmTypes) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pageCount", MAX_PAGE_COUNT);
        // Example: createTime 1,000,000 sends createTime 87,400,000 and beginTime 1,000,000,
        // bounding a 24-hour window; with no createTime neither bound is sent.
        if (createTime != null) {
            // one day in milliseconds after the begin time
            requestBody.addParam("createTime", createTime + 86400000L);
            requestBody.addParam("beginTime", createTime);
        }
        // Unlike requestAlarmListV2, alarmTypes is added even when null.
        requestBody.addParam("alramTypes", alarmTypes);
        getStorage().request(apiHost.getHost() + (DashCamUtils.isGeneralDeviceType() ? "/dashcamApi/V2/getDeviceAlarmList" : "/dashcamApi/getDeviceAlarmList"), requestBody.toString(), this);
    }

    public void requestAlarmListBetween(String deviceId, long beginTime, long endTime, List<Integer> alarmTypes) {
        // General device types run the paged loop from endTime with page index 1, an empty result
        // list and the inherited callback, so replies go through the per-page services rather than
        // this object. Other types send one request bounded by beginTime and endTime.
        if (DashCamUtils.isGeneralDeviceType()) {
            List<DeviceAlarm> out = new ArrayList<>();
            loadAlarmPage(deviceId, endTime, alarmTypes, out, 1, beginTime, callback);
            return;
        }
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pageCount", MAX_PAGE_COUNT);
        requestBody.addParam("createTime", beginTime);
        requestBody.addParam("endTime", endTime);
        requestBody.addParam("alramTypes", alarmTypes);
        getStorage().request(apiHost.getHost() + "/dashcamApi/getDeviceAlarmList", requestBody.toString(), this);
    }

    /**
     * Static hop that starts the next page on the given service, whose context the new per-page
     * service takes.
     */
    static void fetchNextPage(DeviceAlarmListService service,
                              String deviceId,
                              Long nextCreateTime,
                              List<Integer> alarmTypes,
                              List<DeviceAlarm> out,
                              int pageIndex,
                              long beginTime,
                              callback.ResponseCallback2<List<DeviceAlarm>> callback) {
        service.loadAlarmPage(deviceId, nextCreateTime, alarmTypes, out, pageIndex, beginTime, callback);
    }

    static void finishPaging(List<DeviceAlarm> out,
                             List<Integer> alarmTypes,
                             callback.ResponseCallback2<List<DeviceAlarm>> callback) {
        deliverResult(out, alarmTypes, callback);
    }

    private static void deliverResult(List<DeviceAlarm> out,
                                      List<Integer> alarmTypes,
                                      callback.ResponseCallback2<List<DeviceAlarm>> callback) {
        // With no callback the collected alarms are dropped.
        if (callback == null) {
            return;
        }
        callback.onResponse(DeviceAlarmUtils.filterByTypes(out, alarmTypes));
    }

    /**
     * Each call creates a fresh service whose anonymous callback handles this page, so that
     * service's parseResponse fixes timestamps and attachments before onResponse runs; out is one
     * list shared by all pages and grows by each non-empty page.
     */
    private void loadAlarmPage(String deviceId,
                               Long createTime,
                               List<Integer> alarmTypes,
                               List<DeviceAlarm> out,
                               int pageIndex,
                               long beginTime,
                               callback.ResponseCallback2<List<DeviceAlarm>> callback) {
        DeviceAlarmListService httpService = new DeviceAlarmListService(context, new callback.ResponseCallback2<List<DeviceAlarm>>() {
            @Override
            public void onResponse(List<DeviceAlarm> result) {
                if (result != null && !result.isEmpty()) {
                    out.addAll(result);
                }
                // Paging ends when DeviceAlarmUtils.hasEnoughAlarmsSince returns false for this
                // page, given beginTime, the page size 100, the page index and the fixed value 5;
                // the filtered list is then delivered.
                if (!DeviceAlarmUtils.hasEnoughAlarmsSince(result, beginTime,
                        MAX_PAGE_COUNT, pageIndex, 5)) {
                    finishPaging(out, alarmTypes, callback);
                } else {
                    // The earliest createTime of this page becomes the createTime of the next
                    // request; if none is found the loop ends and delivers what it has.
                    Long next = DeviceAlarmUtils.getEarliestCreateTime(result);
                    if (next == null) {
                        finishPaging(out, alarmTypes, callback);
                    } else {
                        fetchNextPage(DeviceAlarmListService.this, deviceId, next, alarmTypes, out, pageIndex + 1, beginTime, callback);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // An error on any page is forwarded as is, and the alarms gathered by earlier
                // pages are not delivered.
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        httpService.requestAlarmListV2(deviceId, createTime, alarmTypes);
    }
}
