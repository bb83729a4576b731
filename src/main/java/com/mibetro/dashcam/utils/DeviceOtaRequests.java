/*
 * Wraps device OTA lookups as RxJava Observables. Cached entries are read from DeviceDatabase, and
 * live checks go through OtaVersionQuery, whose callback becomes either a single emission or a
 * CustomException. The get*VersionInfo methods first load a DBDevice and DBDeviceInfo pair for the
 * id and pick the installed version. They then call one of the fetch or request helpers and wrap
 * the answer, the current version and the device id in a DeviceVersionInfo. Cache keys are the
 * device id directly followed by the channel, and cacheKey and joinStrings share that format.
 * Nothing runs until an Observable is subscribed.
 */
package com.mibetro.dashcam.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginDetailService;
import com.mibetro.dashcam.interactor.versionapi.OtaVersionQuery;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DeviceVersionInfo;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;

import callback.ResponseCallback2;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

/**
 * OTA 数据处理单元
 */
public class DeviceOtaRequests {

    /**
     * Key under which an OTA entry is stored and looked up: the device id directly followed by the
     * channel, with no separator. For example, "abc" and 123 give "abc123", and a null channel is
     * appended as the text "null".
     */
    private static String cacheKey(String deviceId, Long channel) {
        return deviceId + channel;
    }


     /**
      * Emits the cached DBDeviceOtaInfo for this device and channel from DeviceDatabase on the io
      * scheduler, then completes; no network request is made.
      */
     public static Observable<DBDeviceOtaInfo> getOtaInfo(final Context context, final String deviceId, final Long channel) {
        return Observable.create(new ObservableOnSubscribe<DBDeviceOtaInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DBDeviceOtaInfo> emitter) throws Exception {
                //获取deviceInfo
                com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceInfo(deviceId);
                //获取自对应升级信息
                DBDeviceOtaInfo otaInfo = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceOtaInfo(cacheKey(deviceId, channel));
                // RxJava 2 rejects null in onNext, so a missing row becomes a blank
                // DBDeviceOtaInfo and a successful lookup always yields one item followed by
                // completion.
                if (otaInfo == null) {
                    otaInfo = new DBDeviceOtaInfo();
                    emitter.onNext(otaInfo);
                } else {
                    emitter.onNext(otaInfo);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

     /**
      * Same cache read as getOtaInfo, but the row is selected by the numeric id passed to
      * getDeviceOtaInfoByChannel rather than by a string key; a missing row again yields a blank
      * object.
      */
     public static Observable<DBDeviceOtaInfo> getOtaInfoById(final Context context, final Long id) {
        return Observable.create(new ObservableOnSubscribe<DBDeviceOtaInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DBDeviceOtaInfo> emitter) throws Exception {
                //获取自对应升级信息
                DBDeviceOtaInfo otaInfo = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceOtaInfoByChannel(id);
                if (otaInfo == null) {
                    otaInfo = new DBDeviceOtaInfo();
                    emitter.onNext(otaInfo);
                } else {
                    emitter.onNext(otaInfo);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

     /**
      * Cache read by a key the caller has already built, with the same blank-object fallback.
      */
     public static Observable<DBDeviceOtaInfo> getOtaInfoByKey(final Context context, final String tag) {
        return Observable.create(new ObservableOnSubscribe<DBDeviceOtaInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DBDeviceOtaInfo> emitter) throws Exception {
                //获取自对应升级信息
                DBDeviceOtaInfo otaInfo = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceOtaInfo(tag);
                if (otaInfo == null) {
                    otaInfo = new DBDeviceOtaInfo();
                    emitter.onNext(otaInfo);
                } else {
                    emitter.onNext(otaInfo);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

     /**
      * Joins the two parts with no separator before the lookup, so a device id and a channel text
      * reproduce the cacheKey format; for example, "abc" and "123" look up "abc123".
      */
     public static Observable<DBDeviceOtaInfo> getOtaInfoByParts(final Context context, final String tag1, final String tag2) {
        return getOtaInfoByKey(context, joinStrings(tag1, tag2));
    }

     /**
      * Puts the second argument first with a dash between them, so ("a", "b") gives "b-a"; this is
      * not the format cacheKey produces.
      */
     public static String joinWithDash(String tag1, String tag2) {
        return tag2 + "-" + tag1;
    }

    /**
     * Checks a device's main firmware. It loads the device's DBDevice and DBDeviceInfo, queries
     * OtaVersionQuery with the stored channel, type and module, and emits a DeviceVersionInfo
     * holding the answer.
     */
    public static Observable<DeviceVersionInfo> getDeviceVersionInfo(final Context context, final DashCam cam, final String deviceId) {
        return Observable.create(new ObservableOnSubscribe<Pair<DBDevice, DBDeviceInfo>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Pair<DBDevice, DBDeviceInfo>> emitter) throws Exception {
                DBDeviceInfo info = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceInfo(deviceId);
                DBDevice device = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceById(deviceId);
                emitter.onNext(new Pair<DBDevice, DBDeviceInfo>(device, info));
            }
        }).flatMap(new Function<Pair<DBDevice, DBDeviceInfo>, ObservableSource<DeviceVersionInfo>>() {
            @Override
            public ObservableSource<DeviceVersionInfo> apply(@NonNull final Pair<DBDevice, DBDeviceInfo> pair) throws Exception {
                // The query needs some version, so a missing info row or an empty firmware version
                // is sent as "0.0.1". The currentVersion reported below keeps the raw value, which
                // may be null or empty.
                String version = pair.second == null || TextUtils.isEmpty(pair.second.getFWversion()) ? "0.0.1" : pair.second.getFWversion();
                final String currentVersion = pair.second != null ? pair.second.getFWversion() : null;
                // Sub version "a" and rom type 2 are fixed here, whereas getPluginVersionInfo
                // passes the plugin's own sub version and rom type 3.
                return requestOtaInfo(context, pair.first.getChannel(), pair.first.getType(), pair.first.getModule(), deviceId, version ,"a" , 2)
                    .map(new Function<DBDeviceOtaInfo, DeviceVersionInfo>() {
                        @Override
                        public DeviceVersionInfo apply(@NonNull DBDeviceOtaInfo dbDeviceOtaInfo) throws Exception {
                            DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
                            deviceVersionInfo.currentVersion = currentVersion;
                            deviceVersionInfo.deviceId = deviceId;
                            deviceVersionInfo.info = dbDeviceOtaInfo;
                            return deviceVersionInfo;
                        }
                    });
            }
        });

    }

    /**
     * The channel comes from the OTA config built for this DashCam (otaElectronicDogChannel), not
     * from the device row, and the version comes from the stored edog data version.
     */
    public static Observable<DeviceVersionInfo> getEdogVersionInfo(final Context context, final DashCam cam, final String deviceId) {
        return Observable.create(new ObservableOnSubscribe<Pair<DBDevice, DBDeviceInfo>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Pair<DBDevice, DBDeviceInfo>> emitter) throws Exception {
                DBDeviceInfo info = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceInfo(deviceId);
                DBDevice device = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceById(deviceId);
                emitter.onNext(new Pair<DBDevice, DBDeviceInfo>(device, info));
            }
        }).flatMap(new Function<Pair<DBDevice, DBDeviceInfo>, ObservableSource<DeviceVersionInfo>>() {
            @Override
            public ObservableSource<DeviceVersionInfo> apply(@NonNull final Pair<DBDevice, DBDeviceInfo> pair) throws Exception {
                // Uses the same "0.0.1" default for the query, while currentVersion keeps the raw
                // stored value.
                String version = pair.second == null || TextUtils.isEmpty(pair.second.getEdogDataVersion()) ? "0.0.1" : pair.second.getEdogDataVersion();
                final String currentVersion = pair.second != null ? pair.second.getEdogDataVersion() : null;
                Long channel = DashCamUtils.buildOtaConfig(cam).otaElectronicDogChannel;
                AppLogger.debug("===> plugin:" + cam + "  channel:" + channel);
                // Without a configured channel no query is made, and an empty DeviceVersionInfo is
                // emitted with info left unset.
                if (channel != null) {
                    // Type and module come from the channel by integer division; for example,
                    // channel 12345678 gives module 12345 and type 12.
                    int module = (int) (channel / 1000);
                    int type = (int) (channel / 1000000);
                    return fetchOtaInfo(context, channel, type, module, deviceId, version)
                            .map(new Function<DBDeviceOtaInfo, DeviceVersionInfo>() {
                                @Override
                                public DeviceVersionInfo apply(@NonNull DBDeviceOtaInfo dbDeviceOtaInfo) throws Exception {
                                    DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
                                    deviceVersionInfo.currentVersion = currentVersion;
                                    deviceVersionInfo.deviceId = deviceId;
                                    deviceVersionInfo.info = dbDeviceOtaInfo;
                                    return deviceVersionInfo;
                                }
                            });
                } else {
                    return Observable.just(new DeviceVersionInfo());
                }
            }
        });

    }

    /**
     * Runs a module-level ROM check through checkRomForModule and turns its callback into one
     * emission or an error.
     */
    public static Observable<DBDeviceOtaInfo> fetchOtaInfo(final Context context, final Long channel, final Integer type, final Integer module,
                                                           final String deviceId, final String version) {
        // The tag is built with cacheKey, the same key that getOtaInfo reads from DeviceDatabase.
        final String tag = cacheKey(deviceId, channel);
        return Observable.create(new ObservableOnSubscribe<DBDeviceOtaInfo>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<DBDeviceOtaInfo> emitter) throws Exception {
                // No scheduler is applied, so the query starts on the subscribing thread; the
                // thread the callback arrives on depends on OtaVersionQuery.
                new OtaVersionQuery(context, new ResponseCallback2<DBDeviceOtaInfo>() {
                    @Override
                    public void onError(int code, String message) {
                        // A failure ends the stream with a CustomException that carries the
                        // reported code and message.
                        emitter.onError(new CustomException(code, message));
                    }

                    @Override
                    public void onResponse(DBDeviceOtaInfo result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).checkRomForModule(tag, channel, type, module, version);
            }
        });
    }

    /**
     * Device-level ROM check through checkRomForDevice. Unlike fetchOtaInfo, it passes the device
     * id itself plus a sub version and a rom type chosen by the caller.
     */
    public static Observable<DBDeviceOtaInfo> requestOtaInfo(final Context context, final Long channel, final Integer type, final Integer module,
                                                             final String deviceId, final String version , String subVersion, final int romType) {
        return Observable.create(new ObservableOnSubscribe<DBDeviceOtaInfo>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<DBDeviceOtaInfo> emitter) throws Exception {
                new OtaVersionQuery(context, new ResponseCallback2<DBDeviceOtaInfo>() {
                    @Override
                    public void onError(int code, String message) {
                        emitter.onError(new CustomException(code, message));
                    }

                    @Override
                    public void onResponse(DBDeviceOtaInfo result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).checkRomForDevice(channel, type, module, deviceId, version, subVersion, romType);
            }
        });
    }

    /**
     * A supplied pluginDetail with a non-empty plugin device id is used as is; otherwise the
     * detail is fetched first. The plugin's own id, channel, type, module and versions then drive
     * requestOtaInfo with rom type 3.
     */
    public static Observable<DeviceVersionInfo> getPluginVersionInfo(final Context context, final DashCam cam, final String deviceId, SimPluginDetail pluginDetail) {
        Observable<SimPluginDetail> fetchPluginSim = null;
        if (pluginDetail != null && !TextUtils.isEmpty(pluginDetail.getPluginDeviceId())) {
            fetchPluginSim = Observable.just(pluginDetail);
        } else {
            fetchPluginSim = fetchSimPluginDetail(context, cam, deviceId);
        }
        return fetchPluginSim.flatMap(new Function<SimPluginDetail, ObservableSource<? extends DeviceVersionInfo>>() {
            @Override
            public ObservableSource<? extends DeviceVersionInfo> apply(@NonNull final SimPluginDetail pluginDetail) throws Exception {
                // With no plugin id there is nothing to check, so a DeviceVersionInfo holding a
                // blank info object is emitted and currentVersion and deviceId stay unset.
                if (pluginDetail.getPluginDeviceId() == null) {
                    DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
                    deviceVersionInfo.info = new DBDeviceOtaInfo();
                    return Observable.just(deviceVersionInfo);
                } else {
                    return requestOtaInfo(context, pluginDetail.getPluginDeviceChannel(), pluginDetail.getPluginDeviceType(),
                            pluginDetail.getPluginDeviceModule(), pluginDetail.getPluginDeviceId(),
                            pluginDetail.getPluginSoftWareVersion() ,pluginDetail.getPluginSubSoftWareVersion(), 3)
                            .map(new Function<DBDeviceOtaInfo, DeviceVersionInfo>() {
                                @Override
                                public DeviceVersionInfo apply(@NonNull DBDeviceOtaInfo dbDeviceOtaInfo) throws Exception {
                                    DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
                                    // The reported version and id belong to the plugin, not to the
                                    // host device.
                                    deviceVersionInfo.currentVersion = pluginDetail.getPluginSoftWareVersion();
                                    deviceVersionInfo.deviceId = pluginDetail.getPluginDeviceId();
                                    deviceVersionInfo.info = dbDeviceOtaInfo;
                                    return deviceVersionInfo;
                                }
                            });
                }
            }
        });
    }

    /**
     * Fetches plugin detail from SimPluginDetailService, and skips the request when the device
     * does not support 4G.
     */
    private static Observable<SimPluginDetail> fetchSimPluginDetail(final Context context, final DashCam dashCam, final String deviceId) {
        return Observable.create(new ObservableOnSubscribe<SimPluginDetail>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<SimPluginDetail> emitter) throws Exception {
                // Only the id is set on this PlatformDevice, because it is used only to ask the
                // DashCam for the device channel.
                PlatformDevice platformDevice = new PlatformDevice();
                platformDevice.setDeviceId(deviceId);
                if (!dashCam.support4G(dashCam.getDeviceChannel(platformDevice))) {
                    // A device without 4G gets a blank SimPluginDetail and completion, with no
                    // request made.
                    emitter.onNext(new SimPluginDetail());
                    emitter.onComplete();
                } else {
                    new SimPluginDetailService(context, new ResponseCallback2<SimPluginDetail>() {
                        @Override
                        public void onError(int code, String message) {
                            // Error code 503403 is not propagated; it is answered with a blank
                            // SimPluginDetail, as in the non-4G case, while any other code becomes
                            // a CustomException.
                            if (code == 503403) {
                                emitter.onNext(new SimPluginDetail());
                                emitter.onComplete();
                            } else {
                                emitter.onError(new CustomException(code, message));
                            }
                        }

                        @Override
                        public void onResponse(SimPluginDetail result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    }).requestSimPluginDetail(deviceId);
                }
            }
        });
    }

    /**
     * Both the rear 4K camera's version and its channel come from DBDeviceInfo rather than from
     * the DBDevice row.
     */
    public static Observable<DeviceVersionInfo> getRear4kVersionInfo(final Context context, final DashCam cam, final String deviceId) {
        return Observable.create(new ObservableOnSubscribe<Pair<DBDevice, DBDeviceInfo>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Pair<DBDevice, DBDeviceInfo>> emitter) throws Exception {
                DBDeviceInfo info = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceInfo(deviceId);
                DBDevice device = com.mibetro.dashcam.manager.DeviceDatabase.getInstance(context).getDeviceById(deviceId);
                emitter.onNext(new Pair<DBDevice, DBDeviceInfo>(device, info));
            }
        }).flatMap(new Function<Pair<DBDevice, DBDeviceInfo>, ObservableSource<DeviceVersionInfo>>() {
            @Override
            public ObservableSource<DeviceVersionInfo> apply(@NonNull final Pair<DBDevice, DBDeviceInfo> pair) throws Exception {
                String version = pair.second == null || TextUtils.isEmpty(pair.second.getRear4kCameraVersion()) ? "0.0.1" : pair.second.getRear4kCameraVersion();
                // The channel is stored as text, and an absent or empty value means no rear camera
                // channel is known.
                String channel = pair.second == null || TextUtils.isEmpty(pair.second.getRear4kCameraChannel()) ? "" : pair.second.getRear4kCameraChannel();
                // Unlike the other checks, currentVersion here is the defaulted version, so it
                // reads "0.0.1" when nothing is stored.
                final String currentVersion = version;
                final DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
                if (!TextUtils.isEmpty(channel)) {
                    // The channel text must be a decimal long; otherwise parseLong throws and
                    // flatMap passes the exception downstream as an error.
                    final long longChannel = Long.parseLong(channel);
                    int module = (int) (longChannel / 1000);
                    int type = (int) (longChannel / 1000000);

                    // The tag is the device id directly followed by the channel text; for example,
                    // "abc" and "12345678" give "abc12345678".
                    return fetchRear4kOtaInfo(context, longChannel, type, module, joinStrings(deviceId , channel), deviceId, version)
                            .map(new Function<DBDeviceOtaInfo, DeviceVersionInfo>() {
                                @Override
                                public DeviceVersionInfo apply(DBDeviceOtaInfo dbDeviceOtaInfo) throws Exception {
                                    DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
                                    deviceVersionInfo.currentVersion = currentVersion;
                                    deviceVersionInfo.deviceId = deviceId;
                                    deviceVersionInfo.info = dbDeviceOtaInfo;
                                    return deviceVersionInfo;
                                }
                            });
                } else {
                    // With no channel, an empty DeviceVersionInfo is emitted and no query is made.
                    return Observable.just(deviceVersionInfo);
                }
            }
        });
    }

    /**
     * Rear camera ROM check through checkRomForMaster, which takes a tag built by the caller
     * together with the device id.
     */
    public static Observable<DBDeviceOtaInfo> fetchRear4kOtaInfo(final Context context, final Long channel, final Integer type,
                                                                 final Integer module, final String tag, final String deviceId,
                                                                 final String version) {
        return Observable.create(new ObservableOnSubscribe<DBDeviceOtaInfo>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<DBDeviceOtaInfo> emitter) throws Exception {
                new OtaVersionQuery(context, new ResponseCallback2<DBDeviceOtaInfo>() {
                    @Override
                    public void onError(int code, String message) {
                        emitter.onError(new CustomException(code, message));
                    }

                    @Override
                    public void onResponse(DBDeviceOtaInfo result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).checkRomForMaster(tag, deviceId, channel, type, module, version);
            }
        });
    }


    /**
     * Category-level ROM check for a plugin that uses only its id, channel, type and module;
     * unlike the other queries, no version is sent.
     */
    public static Observable<DBDeviceOtaInfo> fetchPluginOtaInfo(final Context context, final SimPluginDetail pluginDetail) {
        return Observable.create(new ObservableOnSubscribe<DBDeviceOtaInfo>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<DBDeviceOtaInfo> emitter) throws Exception {
                new OtaVersionQuery(context, new ResponseCallback2<DBDeviceOtaInfo>() {
                    @Override
                    public void onError(int code, String message) {
                        emitter.onError(new CustomException(code, message));
                    }

                    @Override
                    public void onResponse(DBDeviceOtaInfo result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).checkRomForCategory(pluginDetail.getPluginDeviceId(), pluginDetail.getPluginDeviceChannel(),
                        pluginDetail.getPluginDeviceType(), pluginDetail.getPluginDeviceModule());
            }
        });
    }

    /**
     * Plain concatenation with no separator, so "abc" and "5" give "abc5"; used by
     * getOtaInfoByParts and for the rear camera tag.
     */
    private static String joinStrings(String tag1, String tag2) {
        return tag1 + tag2;
    }

}
