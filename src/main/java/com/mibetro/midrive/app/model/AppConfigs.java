/*
 * Describes an app configuration JSON document as public fields bound through fastjson's JSONField
 * names, which let dashed keys such as min-version-order fill ordinary Java fields. The top-level
 * class holds scalar values and five nested sections, each its own static class; the after-service
 * section further nests lists of phone and mail entries. There are no methods, so readers take
 * values straight from the fields and must handle null for any section or key the document omits.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigs {

    @JSONField(name = "min-version-order")
    public String minVersion;

    /**
     * Initialised to 0, so the value stays 0 when the key is absent, unlike the reference fields,
     * which stay null.
     */
    @JSONField(name = "agreementVersion")
    public int agreementVersion = 0;

    @JSONField(name = "server")
    public Interfaces interfaces;

    @JSONField(name = "yz-param")
    public YzParam mYzParam;

    @JSONField(name = "afterService")
    public AfterService afterService;

    /**
     * Bound to the key spelled websit, so changing the annotation value would stop this field from
     * being filled.
     */
    @JSONField(name = "websit")
    public String webSit;

    @JSONField(name = "appDeviceType")
    public DeviceType appDeviceType;

    @JSONField(name = "app-param")
    public AppParamList appParamList;

    public static class Interfaces {
        @JSONField(name = "host")
        public String host;
        @JSONField(name = "backup-host")
        public String backHost;
        @JSONField(name = "resource")
        public String resource;
        @JSONField(name = "backup-resource")
        public String backupResource;
        @JSONField(name = "wx-miniProgram")
        public int wxMinProgramEnvironment = 0;
    }

    public static class YzParam {
        @JSONField(name = "homepage")
        public String homepage;
        @JSONField(name = "orderList")
        public String orderList;
        @JSONField(name = "addressList")
        public String addressList;
        @JSONField(name = "integral")
        public String integral;
    }

    public static class AfterService {
        @JSONField(name = "line")
        public String line;
        @JSONField(name = "whatsApp")
        public String whatsApp;
        /**
         * Either list is null, not empty, when its key is missing, so check for null before
         * iterating.
         */
        @JSONField(name = "telephones")
        public List<ContactItem> telephones;
        @JSONField(name = "emails")
        public List<MailItem> emails;
    }

    /**
     * There are no annotations here, so keys are matched to the field names country and number as
     * written.
     */
    public static class ContactItem {
        public String country;
        public String number;
    }

    public static class MailItem {
        public String region;
        public String address;
    }


    /**
     * Marked with Gson's SerializedName rather than JSONField; the names equal the field names, so
     * fastjson, which maps by field name when no JSONField is present, still fills them.
     */
    public static class DeviceType {
        @SerializedName(value = "type")
        public int type;
        @SerializedName(value = "model")
        public int model;
        @SerializedName(value = "channel")
        public long channel;
    }

    /**
     * Each entry is a string bound to its own key, and several Java names differ from their keys
     * in case or wording, such as networkCheckedDownloadUrl from networkCheckedDownloadAddr, so
     * search by the annotation value when tracing a key.
     */
    public static class AppParamList {
        @JSONField(name = "h5policy")
        public String h5policy;

        @JSONField(name = "h5protocol")
        public String h5protocol;

        @JSONField(name = "networkCheckedDownloadAddr")
        public String networkCheckedDownloadUrl;

        @JSONField(name = "h5mijiaconnectsupport")
        public String h5MiJiaConnectSupport;

        @JSONField(name = "h5mijiaconnecthelper")
        public String h5MiJiaConnectHelper;

        @JSONField(name = "h5DownloadPage")
        public String h5DownloadPage;

        @JSONField(name = "h5RealnameAuth")
        public String h5RealnameAuth;

        @JSONField(name = "h5feedhelper")
        public String h5FeedHelper;

        @JSONField(name = "h5feedpage")
        public String h5FeedPage;

        @JSONField(name = "h5MySubscriptions")
        public String h5MySubscriptions;

        @JSONField(name = "h5deviceHelper")
        public String h5DeviceHelper;

        @JSONField(name = "h5PointsDesc")
        public String h5PointsDesc;

        @JSONField(name = "h5parkmonitorhelper")
        public String h5ParkMonitorHelper;

        @JSONField(name = "h5BleScanHelper")
        public String h5BleScanHelper;

        @JSONField(name = "h5DrivingRouteHelp")
        public String h5DrivingRouteHelp;

        @JSONField(name = "h5MobileData")
        public String h5MobileData;

        @JSONField(name = "h5CloudGalleryHelp")
        public String h5CloudGalleryHelp;

        @JSONField(name = "h5WarrantyActivation")
        public String h5WarrantyActivation;

        @JSONField(name = "h5AccountTransfer")
        public String h5AccountTransfer;

        @JSONField(name = "contactCustomerUrl")
        public String contactCustomerUrl;
    }
}
