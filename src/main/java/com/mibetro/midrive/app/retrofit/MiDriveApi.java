/*
 * Builds the app's backend calls as RxJava Observables, one static public method per call. Each
 * public method creates a CheckRequest, written as a lambda or an anonymous class, that receives a
 * MiDriveApiService, fills a HashMap of fields and calls one service method. It then wraps that
 * request in an AuthenticatedRequest and an ApiObservable. Most bodies pass through
 * buildSignedBody, which adds uuid, channel, ts, token and sig taken from ApiBridge and
 * AppConfigManager and serializes the map to JSON with fastjson. getServerTime, fetchRawText and
 * sendJson build no signed body, and requestThirdPartyToken signs its own map and serializes it
 * through toJsonBody.
 */
package com.mibetro.midrive.app.retrofit;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.AccountUserPushSwitch;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.model.BannerV2;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.CountryCode;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DataTimeOffset;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.model.NotifyMsgWrap;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.model.SimCardInfo;
import com.mibetro.midrive.app.model.SubscribeObj;
import com.mibetro.midrive.app.model.ThirdPartyAuth;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.model.TutkDeviceInfo;
import com.mibetro.midrive.app.model.UploadFileToken;
import com.mibetro.midrive.app.model.UploadObject;
import com.mibetro.midrive.app.model.UploadToken;
import com.mibetro.midrive.app.model.UploadUrlModel;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.api.CheckRequest;
import com.mibetro.midrive.base.api.ApiObservable;
import com.mibetro.midrive.base.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Holds no instance state: every member is static, and the only field is the DEFAULT_COUNT
 * constant, which this class uses only as the fixed page size in requestWheelPathStatistics.
 */
public class MiDriveApi {
    /**
     * 默认获取条目数量
     */
    public static final int DEFAULT_COUNT = 10;

    /**
     * No caller fields are needed, so the body holds only the common signed fields. Because the
     * lambda calls requestNotifyPage, the timestamp and signature are computed each time the
     * lambda is invoked, not when this method returns.
     */
    public static Observable<MaiCommonResult<NotifyPage>> getNotifyPage() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<NotifyPage>, MiDriveApiService>(service -> requestNotifyPage(service)));
    }

    private static Observable<Response<MaiCommonResult<NotifyPage>>> requestNotifyPage(MiDriveApiService service) {
        return service.getUnreadAccountNotify(buildSignedBody(new HashMap<>()));
    }

    public static Observable<MaiCommonResult<NotifyOverViewWrap>> getNotifyOverview() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<NotifyOverViewWrap>, MiDriveApiService>(service -> requestNotifyOverview(service)));
    }

    private static Observable<Response<MaiCommonResult<NotifyOverViewWrap>>> requestNotifyOverview(MiDriveApiService service) {
        return service.getAccountNotifyOverview(buildSignedBody(new HashMap<>()));
    }

    /**
     * The public signature orders the arguments (notifyType, lastTime, count, deviceId), but
     * requestNotifyMessages takes (notifyType, count, lastTime, deviceId). The lambda reorders
     * them, so a change to either signature must be matched in the lambda.
     */
    public static Observable<MaiCommonResult<NotifyMsgWrap>> getNotifyMessages(Integer notifyType, Long lastTime, int count,String deviceId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<NotifyMsgWrap>, MiDriveApiService>(service -> requestNotifyMessages(notifyType, count, lastTime,deviceId, service)));
    }

    private static Observable<Response<MaiCommonResult<NotifyMsgWrap>>> requestNotifyMessages(Integer notifyType, int count, Long lastTime,String deviceId, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // notifyType and lastTime are boxed and may be null. fastjson's default serialization
        // skips map entries whose value is null, so a null here leaves the key out of the JSON
        // instead of sending a JSON null.
        map.put("notifyType", notifyType);
        map.put("count", count);
        map.put("lastTime", lastTime);
        // deviceId is added only when it is non-null, so calling without a device gives a body
        // with no deviceId key.
        if(null!=deviceId){
            map.put("deviceId",deviceId);
        }
        return service.getAccountNotifyList(buildSignedBody(map));
    }

    /**
     * Same shape as getNotifyMessages, but it filters by status instead of notifyType and has no
     * deviceId. It calls service.getAccountNotify rather than getAccountNotifyList.
     */
    public static Observable<MaiCommonResult<NotifyMsgWrap>> getStatusNotifyMessages(Integer status, Long lastTime, int count) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<NotifyMsgWrap>, MiDriveApiService>(service -> requestStatusNotifyMessages(status, count, lastTime, service)));
    }

    /**
     * The lambda passes (status, count, lastTime) in that order, which differs from the public
     * method's (status, lastTime, count).
     */
    private static Observable<Response<MaiCommonResult<NotifyMsgWrap>>> requestStatusNotifyMessages(Integer status, int count, Long lastTime, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("count", count);
        map.put("lastTime", lastTime);
        return service.getAccountNotify(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> deleteNotifyMessages(List<String> idList) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestDeleteNotifyMessages(idList, service)));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestDeleteNotifyMessages(List<String> idList, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // The list is serialized as a JSON array, so an empty list is sent as [] rather than being
        // omitted.
        map.put("idList", idList);
        return service.logicallyDeleted(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> markNotifyRead(long id, int notifyType) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestNotifyRead(id, notifyType, service)));
    }

    /**
     * Sends the notification id and its notifyType together to service.deleteAccountNotify. The
     * primitive long and int mean neither key can be absent.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestNotifyRead(long id, int notifyType, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("notifyType", notifyType);
        return service.deleteAccountNotify(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> checkNotifyEnabled(Integer notifyType) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestNotifyEnabled(notifyType, service)));
    }

    /**
     * Only notifyType is sent, and a null Integer drops the key from the body.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestNotifyEnabled(Integer notifyType, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("notifyType", notifyType);
        return service.accountNotifyRead(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<AccountUserPushSwitch>> getPushSwitch() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<AccountUserPushSwitch>, MiDriveApiService>(service -> requestPushSwitch(service)));
    }

    private static Observable<Response<MaiCommonResult<AccountUserPushSwitch>>> requestPushSwitch(MiDriveApiService service) {
        return service.getAccountUserPushSwitch(buildSignedBody(new HashMap<>()));
    }

    /**
     * The three switches are nullable Booleans. fastjson omits a null entry by default, so the
     * body can carry any subset of likeSwitch, replySwitch and dontDisturbedSwitch.
     */
    public static Observable<MaiCommonResult<Boolean>> updateNotifySwitches(Boolean likeSwitch, Boolean replySwitch, Boolean dontDisturbedSwitch) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestNotifySwitches(likeSwitch, replySwitch, dontDisturbedSwitch, service)));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestNotifySwitches(Boolean likeSwitch, Boolean replySwitch, Boolean dontDisturbedSwitch, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("likeSwitch", likeSwitch);
        map.put("replySwitch", replySwitch);
        map.put("dontDisturbedSwitch", dontDisturbedSwitch);
        return service.setAccountUserPushSwitch(buildSignedBody(map));
    }

    /**
     * Unlike the lambda-based methods, this one builds its map inside an anonymous CheckRequest.
     * The map, ts and sig are therefore recreated on every call to request().
     */
    public static Observable<MaiCommonResult<Integer>> viewFeed(String feedId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Integer>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Integer>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("feedId", feedId);
                return service.viewFeedCount(buildSignedBody(map));
            }
        }));
    }

    /**
     * feedId and text are captured from the arguments and read when request() runs. A null text
     * simply drops the key.
     */
    public static Observable<MaiCommonResult<Boolean>> reportFeed(String feedId, String text) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Boolean>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("feedId", feedId);
                map.put("text", text);
                return service.reportFeed(buildSignedBody(map));
            }
        }));
    }

    /**
     * The reply fields are read from the FeedReply object when request() runs, not when
     * replyToFeed is called. Changes made to reply in between are sent, and a null reply fails at
     * that point with a NullPointerException.
     */
    public static Observable<MaiCommonResult<String>> replyToFeed(FeedReply reply, Integer fileType, long feedOwnerId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(new CheckRequest<MaiCommonResult<String>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("text", reply.text);
                map.put("feedOwnerId", feedOwnerId);
                map.put("toUserId", reply.toUserId);
                map.put("feedId", reply.feedId);
                // The media id goes under the key "mediaID" with capital ID. Keys here must keep
                // their exact spelling because they form the wire body.
                map.put("mediaID", reply.mediaId);
                map.put("fileType", fileType);
                return service.replyFeed(buildSignedBody(map));
            }
        }));
    }

    public static Observable<MaiCommonResult<Boolean>> deleteFeed(String feedId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Boolean>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("feedId", feedId);
                return service.deleteFeed(buildSignedBody(map));
            }
        }));
    }

    /**
     * Records a user action on a feed, with the boolean converted to a number below.
     */
    public static Observable<MaiCommonResult<Integer>> setFeedAction(String feedId, boolean actionStatus, String mediaId, Long ownerId, Integer fileType) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Integer>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Integer>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("feedId", feedId);
                map.put("mediaID", mediaId);
                // The owner id travels under the key "owenId", spelled as it stands, next to
                // "mediaID". Renaming either key changes the JSON the service receives.
                map.put("owenId", ownerId);
                map.put("fileType", fileType);
                // The boolean is sent as an integer: true becomes 1 and false becomes 0.
                map.put("actionStatus", actionStatus ? 1 : 0);
                return service.pickFeed(buildSignedBody(map));
            }
        }));
    }

    public static Observable<MaiCommonResult<Integer>> getFeedCommentCount(String feedId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Integer>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Integer>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("feedId", feedId);
                return service.shareFeed(buildSignedBody(map));
            }
        }));
    }

    /**
     * Two board lists exist: this one calls service.getBoardListForPublish, and getFeedBoards
     * calls service.getBoardList. Both send an otherwise empty signed body.
     */
    public static Observable<MaiCommonResult<List<FeedBoard>>> getFeedBoardList() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<FeedBoard>>, MiDriveApiService>(new CheckRequest<MaiCommonResult<List<FeedBoard>>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<FeedBoard>>>> request(MiDriveApiService service) {
                return service.getBoardListForPublish(buildSignedBody(new HashMap<>()));
            }
        }));
    }

    public static Observable<MaiCommonResult<List<FeedBoard>>> getFeedBoards() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<FeedBoard>>, MiDriveApiService>(new CheckRequest<MaiCommonResult<List<FeedBoard>>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<FeedBoard>>>> request(MiDriveApiService service) {
                return service.getBoardList(buildSignedBody(new HashMap<>()));
            }
        }));
    }

    /**
     * Pages a feed stream by lastFeedId and pageSize. A null lastFeedId is omitted from the JSON,
     * while the int board levels and pageSize are always present.
     */
    public static Observable<MaiCommonResult<List<Feed>>> getFeedStream(String streamId, int firstLevelBoard, int secondLevelBoard, String lastFeedId, int pageSize) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<Feed>>, MiDriveApiService>(new CheckRequest<MaiCommonResult<List<Feed>>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<Feed>>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("streamId", streamId);
                map.put("firstLevelBoard", firstLevelBoard);
                map.put("secondLevelBoard", secondLevelBoard);
                map.put("lastFeedId", lastFeedId);
                map.put("pageSize", pageSize);
                return service.getFeedList(buildSignedBody(map));
            }
        }));
    }

    public static Observable<MaiCommonResult<Feed>> getFeedDetail(String feedId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Feed>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Feed>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Feed>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("feedId", feedId);
                return service.getFeedDetail(buildSignedBody(map));
            }
        }));
    }


    /**
     * page and size are boxed, so either may be null and is then left out of the body.
     */
    public static Observable<MaiCommonResult<FeedReplyList>> getFeedReplies(String feedId, Integer page, Integer size) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<FeedReplyList>, MiDriveApiService>(new CheckRequest<MaiCommonResult<FeedReplyList>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<FeedReplyList>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("feedId", feedId);
                map.put("page", page);
                map.put("size", size);
                return service.getReplyList(buildSignedBody(map));
            }
        }));
    }

    public static Observable<MaiCommonResult<Feed.FeedUserInfo>> getFeedUserInfo(Long userId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Feed.FeedUserInfo>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Feed.FeedUserInfo>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Feed.FeedUserInfo>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("userId", userId);
                return service.getUserInfoById(buildSignedBody(map));
            }
        }));
    }

    /**
     * The owner's feed page uses the same lastFeedId and pageSize pair as getFeedStream, plus
     * ownerId and homePageType. A null ownerId is omitted, with no fallback to the current user.
     */
    public static Observable<MaiCommonResult<List<Feed>>> getHomeFeeds(Long ownerId, Integer homePageType, String lastFeedId, int pageSize) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<Feed>>, MiDriveApiService>(new CheckRequest<MaiCommonResult<List<Feed>>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<Feed>>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("ownerId", ownerId);
                map.put("homePageType", homePageType);
                map.put("lastFeedId", lastFeedId);
                map.put("pageSize", pageSize);
                return service.getUserHomePage(buildSignedBody(map));
            }
        }));
    }

    /**
     * The body is empty apart from the signed fields, and the result is read as an Integer.
     */
    public static Observable<MaiCommonResult<Integer>> getUnreadCount() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Integer>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Integer>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> request(MiDriveApiService service) {
                return service.getUserAgreementVersion(buildSignedBody(new HashMap<>()));
            }
        }));
    }

    /**
     * The int version goes under the key "agreementVersion".
     */
    public static Observable<MaiCommonResult<Boolean>> submitAgreementVersion(int version) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Boolean>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("agreementVersion", version);
                return service.updateUserAgreementVersion(buildSignedBody(map));
            }
        }));
    }


    /**
     * Sends only the signed fields and reads a CloudGalleryOverView.
     */
    public static Observable<MaiCommonResult<CloudGalleryOverView>> getGalleryOverview() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<CloudGalleryOverView>, MiDriveApiService>(service -> requestGalleryOverview(service)));
    }

    private static Observable<Response<MaiCommonResult<CloudGalleryOverView>>> requestGalleryOverview(MiDriveApiService service) {
        return service.getUserSpaceBrief(buildSignedBody(new HashMap<>()));
    }

    /**
     * @param startCreateTs 开始创建时间
     * @param endCreateTs   结束创建时间
     * @param lastCreateTs  上一个文件的创建时间
     * @param pageCount     期望获取个数
     */
    public static Observable<MaiCommonResult<CloudGalleryOverView>> getGalleryOverviewForDevices(List<String> deviceIds, Long startCreateTs, Long endCreateTs, Long lastCreateTs, int pageCount) {
        // The lambda forwards all five arguments in the same order to requestCloudGalleryOverview.
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<CloudGalleryOverView>, MiDriveApiService>(service -> requestCloudGalleryOverview(deviceIds, startCreateTs, endCreateTs, lastCreateTs, pageCount, service)));
    }

    private static Observable<Response<MaiCommonResult<CloudGalleryOverView>>> requestCloudGalleryOverview(List<String> deviceIds, Long startCreateTs, Long endCreateTs, Long lastCreateTs, int pageCount, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceIds", deviceIds);
        // A start or end timestamp is added only when it is non-null and greater than 0. For
        // example, startCreateTs = 0 and endCreateTs = null give a body with neither key, only
        // deviceIds, lastCreateTs (if non-null) and pageCount.
        if (startCreateTs != null && startCreateTs > 0) {
            map.put("startCreateTs", startCreateTs);
        }
        if (endCreateTs != null && endCreateTs > 0) {
            map.put("endCreateTs", endCreateTs);
        }
        // lastCreateTs is put without a check, but a null value is still dropped by fastjson, so
        // the first page can pass null.
        map.put("lastCreateTs", lastCreateTs);
        map.put("pageCount", pageCount);
        return service.getFilesByUser(buildSignedBody(map));
    }


    /**
     * Takes the same lastCreateTs and pageCount pair as the device-filtered overview, but with no
     * device or time bounds. The request goes to service.getWillExpireFiles.
     */
    public static Observable<MaiCommonResult<CloudGalleryOverView>> getGallerySince(Long lastCreateTs, int pageCount) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<CloudGalleryOverView>, MiDriveApiService>(service -> requestGallerySince(lastCreateTs, pageCount, service)));
    }

    private static Observable<Response<MaiCommonResult<CloudGalleryOverView>>> requestGallerySince(Long lastCreateTs, int pageCount, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("lastCreateTs", lastCreateTs);
        map.put("pageCount", pageCount);
        return service.getWillExpireFiles(buildSignedBody(map));
    }

    /**
     * The file ids go under the key "fileIdList" through requestDeleteCloudFiles. The result is a
     * list of Strings returned by service.recycleFile.
     */
    public static Observable<MaiCommonResult<List<String>>> deleteCloudFiles(List<String> files) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<String>>, MiDriveApiService>(service -> requestDeleteCloudFiles(files, service)));
    }

    public static Observable<MaiCommonResult<List<CloudGalleryDevice>>> getCloudGalleryDevices() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<CloudGalleryDevice>>, MiDriveApiService>(service -> requestCloudGalleryDevices(service)));
    }

    private static Observable<Response<MaiCommonResult<List<CloudGalleryDevice>>>> requestCloudGalleryDevices(MiDriveApiService service) {
        return service.getDeviceStats(buildSignedBody(new HashMap<>()));
    }

    private static Observable<Response<MaiCommonResult<List<String>>>> requestDeleteCloudFiles(List<String> fileIdList, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fileIdList", fileIdList);
        return service.recycleFile(buildSignedBody(map));
    }

    /**
     * The file ids are sent as a JSON array under "fileIds", and the result is one
     * CloudGalleryFileDetail list.
     */
    public static Observable<MaiCommonResult<List<CloudGalleryFileDetail>>> getCloudGalleryFileDetails(List<String> fileIds) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<CloudGalleryFileDetail>>, MiDriveApiService>(service -> requestCloudGalleryFileDetails(fileIds, service)));
    }

    private static Observable<Response<MaiCommonResult<List<CloudGalleryFileDetail>>>> requestCloudGalleryFileDetails(List<String> fileIds, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fileIds", fileIds);
        return service.getFileDetails(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> submitTripRecord(String deviceId, String storeFileCdnFileName, String tripDistance, long startTs, long endTs) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestSubmitTripRecord(deviceId, storeFileCdnFileName, tripDistance, startTs, endTs, service)));
    }

    /**
     * tripDistance is passed as a String, while startTs and endTs are primitive longs that are
     * always present in the body.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestSubmitTripRecord(String deviceId, String storeFileCdnFileName, String tripDistance, long startTs, long endTs, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("storeFileCdnFileName", storeFileCdnFileName);
        map.put("tripDistance", tripDistance);
        map.put("startTs", startTs);
        map.put("endTs", endTs);
        return service.offlineTrackUploaded(buildSignedBody(map));
    }


    /**
     * The lambda hands ownerId to requestMedalGroups, which supplies the current user when it is
     * null.
     */
    public static Observable<MaiCommonResult<List<MedalGroup>>> getMedalGroups(Long ownerId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<MedalGroup>>, MiDriveApiService>(service -> requestMedalGroups(ownerId, service)));
    }

    private static Observable<Response<MaiCommonResult<List<MedalGroup>>>> requestMedalGroups(Long ownerId, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        if (ownerId != null) {
            map.put("ownerId", ownerId);
        } else {
            // A null ownerId falls back to the logged-in user's userID. If ApiBridge has no user
            // token, the value is null and fastjson leaves the ownerId key out.
            map.put("ownerId", ApiBridge.requireInstance().getUserToken() != null ? ApiBridge.requireInstance().getUserToken().userID : null);
        }
        // lang is built as language, then "_" and country when the country is non-empty. For
        // example, Locale zh_CN gives "zh_CN" and a language-only Locale "en" gives "en". The same
        // block is repeated in requestMedalList, getUserConfig and getOtaInfo, so a format change
        // must be made in all four.
        Locale currentLocale = LanguageManager.INSTANCE.getCurrentLocale();
        StringBuilder sb = new StringBuilder();
        sb.append(currentLocale.getLanguage());
        if (!TextUtils.isEmpty(currentLocale.getCountry())) {
            sb.append("_")
                    .append(currentLocale.getCountry());
        }
        map.put("lang", sb.toString());
        return service.getUserMedalList(buildSignedBody(map));
    }

    /**
     * The medalGroupId argument is sent under the key "medalId" by requestMedalList.
     */
    public static Observable<MaiCommonResult<List<Medal>>> getMedals(Long ownerId, long medalGroupId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<Medal>>, MiDriveApiService>(service -> requestMedalList(ownerId, medalGroupId, service)));
    }

    private static Observable<Response<MaiCommonResult<List<Medal>>>> requestMedalList(Long ownerId, long medalId, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        if (ownerId != null) {
            map.put("ownerId", ownerId);
        } else {
            // Same fallback as requestMedalGroups: a missing ownerId becomes the current user's
            // id, or no key at all when there is no user token.
            map.put("ownerId", ApiBridge.requireInstance().getUserToken() != null ? ApiBridge.requireInstance().getUserToken().userID : null);
        }
        map.put("medalId", medalId);
        Locale currentLocale = LanguageManager.INSTANCE.getCurrentLocale();
        StringBuilder sb = new StringBuilder();
        sb.append(currentLocale.getLanguage());
        if (!TextUtils.isEmpty(currentLocale.getCountry())) {
            sb.append("_")
                    .append(currentLocale.getCountry());
        }
        map.put("lang", sb.toString());

        return service.getMedalDetail(buildSignedBody(map));
    }

    /**
     * Uses the same ownerId fallback and calls service.getMedalCountByUser.
     */
    public static Observable<MaiCommonResult<Integer>> getOwnerData(Long ownerId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Integer>, MiDriveApiService>(service -> requestOwnerData(ownerId, service)));
    }

    private static Observable<Response<MaiCommonResult<Integer>>> requestOwnerData(Long ownerId, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        if (ownerId != null) {
            map.put("ownerId", ownerId);
        } else {
            map.put("ownerId", ApiBridge.requireInstance().getUserToken() != null ? ApiBridge.requireInstance().getUserToken().userID : null);
        }
        return service.getMedalCountByUser(buildSignedBody(map));
    }

    /**
     * The map is filled once, when this method is called, so every value, including the channel
     * from AppConfigManager and the access token from ApiBridge, is taken at call time rather than
     * when the request runs.
     */
    public static Observable<MaiCommonResult<Boolean>> submitFeedback(String cdnFileName, String cdnConfigCode, String deviceId, String contact, String content, String deviceVersion) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appVersion", deviceVersion);
        // Both attachment keys are added only when cdnFileName and cdnConfigCode are both
        // non-empty. For example, a file name with an empty config code sends neither key.
        if (!TextUtils.isEmpty(cdnFileName) && !TextUtils.isEmpty(cdnConfigCode)) {
            map.put("attachmentCdnConfigCode", cdnConfigCode);
            map.put("attachmentCdnFilename", cdnFileName);
        }
        map.put("contact", contact);
        map.put("content", content);
        map.put("deviceChannel", AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel);
        map.put("deviceId", deviceId);
        map.put("deviceVersion", ApiBridge.requireInstance().getAccessToken());
        // The anonymous request captures the map built above. Each call to request() passes that
        // same map to buildSignedBody, which writes uuid, channel, ts, token and sig into it. On a
        // repeat call, containsKey("channel") is already true, so the channel stored by the first
        // pass is reused.
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Boolean>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> request(MiDriveApiService service) {
                return service.addAccountFeedBack(buildSignedBody(map));
            }
        }));
    }

    /**
     * The boardId argument is sent under the key "boardType".
     */
    public static Observable<MaiCommonResult<List<DBBanner>>> getBannersByBoard(int boardId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<DBBanner>>, MiDriveApiService>(new CheckRequest<MaiCommonResult<List<DBBanner>>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<DBBanner>>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("boardType", boardId);
                return service.getBannerList(buildSignedBody(map));
            }
        }));
    }

    /**
     * An empty map is created inside request(), so the body holds only the signed fields.
     */
    public static Observable<MaiCommonResult<List<BannerV2>>> getBanners() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<BannerV2>>, MiDriveApiService>(new CheckRequest<MaiCommonResult<List<BannerV2>>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<BannerV2>>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                return service.getHomeLogos(buildSignedBody(map));
            }
        }));
    }

    public static Observable<MaiCommonResult<List<SimCardInfo>>> getSimCards(String deviceId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<SimCardInfo>>, MiDriveApiService>(service -> requestSimCards(deviceId, service)));
    }

    /**
     * Only deviceId is sent, and the result is a list of SimCardInfo.
     */
    private static Observable<Response<MaiCommonResult<List<SimCardInfo>>>> requestSimCards(String deviceId, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        return service.simHomestreamSearch(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<WheelPathReDesignBean>> getWheelPathStatistics(List<String> deviceIds, Long count, Long startTs, Long endTs, Integer categoryMode, Integer deviceCategory) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<WheelPathReDesignBean>, MiDriveApiService>(service -> requestWheelPathStatistics(deviceIds, count, startTs, endTs, categoryMode, deviceCategory, service)));
    }

    /**
     * The lambda passes the six arguments in the same order as the public method.
     */
    private static Observable<Response<MaiCommonResult<WheelPathReDesignBean>>> requestWheelPathStatistics(List<String> deviceIds, Long count, Long startTs, Long endTs, Integer categoryMode, Integer deviceCategory, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // deviceIds is added only when the list is non-null and non-empty, so an empty list sends
        // no key rather than [].
        if (deviceIds != null && deviceIds.size() > 0) {
            map.put("deviceIds", deviceIds);
        }
        //前端写死
        map.put("count", DEFAULT_COUNT);
        // The count key is always DEFAULT_COUNT (10), set just above. The Long argument named
        // count travels under "lastTs", and startTs, endTs and categoryMode go under
        // "startTimeStamp", "endTimeStamp" and "statisticsType".
        map.put("lastTs", count);
        map.put("startTimeStamp", startTs);
        map.put("endTimeStamp", endTs);
        map.put("statisticsType", categoryMode);
        map.put("deviceCategory", deviceCategory);
        return service.getDeviceTripOverview(buildSignedBody(map));
    }

    /**
     * After the ApiObservable emits a MaiCommonResult, map converts it with toPairResult.
     * Subscribers therefore receive a (code, text) Pair instead of the result object.
     */
    public static Observable<Pair<Integer, String>> postDataForResult(String data) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Object>, MiDriveApiService>(service -> requestPostData(data, service))).map(result -> toPairResult(result));
    }

    private static Observable<Response<MaiCommonResult<Object>>> requestPostData(String data, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // data is a String, so fastjson writes it as a quoted, escaped JSON string. If data holds
        // JSON text, it arrives as a string value, not as a nested object.
        map.put("data", data);
        return service.proxyRequest(buildSignedBody(map));
    }

    /**
     * The public order (onlineBindTime, onlineCount, offlineBindTime, offlineCount) differs from
     * requestBindDevices' order (onlineBindTime, offlineBindTime, onlineCount, offlineCount), and
     * the lambda reorders them. The diamond lets the compiler infer AuthenticatedRequest's type
     * arguments.
     */
    public static Observable<MaiCommonResult<AccountDeviceDataPage>> getBindDevices(Long onlineBindTime,int onlineCount,Long offlineBindTime,int offlineCount) {
        return new ApiObservable<>(new AuthenticatedRequest<>(service -> requestBindDevices(onlineBindTime,offlineBindTime,onlineCount,offlineCount,service)));
    }

    private static Observable<Response<MaiCommonResult<AccountDeviceDataPage>>> requestBindDevices(Long onlineBindTime,Long offlineBindTime,int onlineCount,int offlineCount, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // Each bind time is added only when non-null, while both int counts are always sent.
        if(null!=onlineBindTime){
            map.put("onlineBindTime",onlineBindTime);
        }
        if(null!=offlineBindTime){
            map.put("offlineBindTime",offlineBindTime);
        }
        map.put("onlineCount",onlineCount);
        map.put("offlineCount",offlineCount);
        return service.getAllDeviceForUser(buildSignedBody(map));
    }

    /**
     * On success, the four result members are packed into a HashMap and returned as JSON text
     * paired with the code 200, with null members dropped by fastjson. On failure, the server's
     * errorCode and errorMessage are returned as they are. The throws clause lets it serve as an
     * RxJava map function.
     */
    private static Pair<Integer, String> toPairResult(MaiCommonResult result) throws Exception {
        if (result.isSuccess()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("error", result.error);
            map.put("errorCode", result.errorCode);
            map.put("errorMessage", result.errorMessage);
            map.put("resultBodyObject", result.resultBodyObject);
            return new Pair<Integer, String>(200, JSON.toJSONString(map));
        } else {
            return new Pair<Integer, String>(result.errorCode, result.errorMessage);
        }
    }

    /**
     * The map is built eagerly and captured by the lambda, so repeat invocations reuse and rewrite
     * the same map, as described at submitFeedback.
     */
    public static Observable<MaiCommonResult<TutkDeviceInfo>> getTutkDeviceInfo(String deviceId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<TutkDeviceInfo>, MiDriveApiService>(service -> requestTutkDeviceInfo(map, service)));
    }

    private static Observable<Response<MaiCommonResult<TutkDeviceInfo>>> requestTutkDeviceInfo(HashMap<String, Object> map, MiDriveApiService service) {
        return service.getTutkToken(buildSignedBody(map));
    }

    /**
     * The name argument is sent as "localName", with camel case, unlike getImageUploadToken's
     * "localname".
     */
    public static Observable<MaiCommonResult<UploadToken>> getUploadTokenForRange(String name, String deviceId, Long startTs, Long endTs) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<UploadToken>, MiDriveApiService>(service -> requestUploadTokenRange(name, deviceId, startTs, endTs, service)));
    }

    private static Observable<Response<MaiCommonResult<UploadToken>>> requestUploadTokenRange(String localName, String deviceId, Long startTs, Long endTs, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("localName", localName);
        map.put("deviceId", deviceId);
        map.put("startTs", startTs);
        map.put("endTs", endTs);
        return service.getOfflineUploadToken(buildSignedBody(map));
    }

    /**
     * The content type is fixed to application/zip. As at submitFeedback, the map is built when
     * this method is called and shared by every call to request().
     */
    public static Observable<MaiCommonResult<UploadUrlModel>> getZipUploadUrl(String path) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("localName", path);
        map.put("contentType", "application/zip");
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<UploadUrlModel>, MiDriveApiService>(new CheckRequest<MaiCommonResult<UploadUrlModel>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<UploadUrlModel>>> request(MiDriveApiService service) {
                return service.getFeedbackAttachmentUploadUrl(buildSignedBody(map));
            }
        }));
    }

    /**
     * Declared to return ApiObservable rather than Observable, so callers get the concrete type.
     * The map holding deviceToken is built once and captured by the lambda.
     */
    public static ApiObservable<MaiCommonResult<Boolean>> checkDeviceToken(String deviceToken) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceToken", deviceToken);
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestCheckDeviceToken(map, service)));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestCheckDeviceToken(HashMap<String, Object> map, MiDriveApiService service) {
        return service.updateDeviceToken(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> unbindOauthAccount(UserOauthList.OauthListBean oauthBean) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestUnbindOauthAccount(oauthBean, service)));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestUnbindOauthAccount(UserOauthList.OauthListBean oauthBean, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // The bean's getters are called when the lambda runs, so a null oauthBean fails then with
        // a NullPointerException rather than when this method is called.
        map.put("channelUserId", oauthBean.getChannelUserId());
        map.put("channelType", oauthBean.getChannelType());
        // This channel comes from MiDrive.getChannelId(). buildSignedBody keeps a caller-supplied
        // channel instead of the app config one and casts it to Long, so this value has to be a
        // Long.
        map.put("channel", MiDrive.getInstance().getChannelId());
        return service.wechatUnbind(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<UserOauthList>> getUserOauthList() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<UserOauthList>, MiDriveApiService>(service -> requestUserOauthList(service)));
    }

    private static Observable<Response<MaiCommonResult<UserOauthList>>> requestUserOauthList(MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // The channel again comes from MiDrive.getChannelId(), as in the unbind request above.
        // buildSignedBody keeps it and casts it to Long, and requestVerifyOauthAccount,
        // requestBindOauthAccount and requestUnlinkOauthAccount do the same.
        map.put("channel", MiDrive.getInstance().getChannelId());
        return service.userOAuthList(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> verifyOauthAccount(UserOauthList.OauthListBean oauthBean) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestVerifyOauthAccount(oauthBean, service)));
    }

    /**
     * Builds the same three-key body as requestUnbindOauthAccount, but calls
     * service.facebookUnbind.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestVerifyOauthAccount(UserOauthList.OauthListBean oauthBean, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channelUserId", oauthBean.getChannelUserId());
        map.put("channelType", oauthBean.getChannelType());
        map.put("channel", MiDrive.getInstance().getChannelId());
        return service.facebookUnbind(buildSignedBody(map));
    }


    public static Observable<MaiCommonResult<Common3rdAccountBind>> loginWithAccessToken(String accessToken) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Common3rdAccountBind>, MiDriveApiService>(service -> requestAccessTokenLogin(accessToken, service)));
    }

    private static Observable<Response<MaiCommonResult<Common3rdAccountBind>>> requestAccessTokenLogin(String accessToken, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("accessToken", accessToken);
        // Requires a user token in MiDrive when the lambda runs: getUserToken() is dereferenced
        // without a null check, unlike the ApiBridge lookups elsewhere in this class.
        map.put("userId", MiDrive.getInstance().getUserToken().getUserID());
        return service.facebookBind(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Common3rdAccountBind>> loginWithIdToken(String idToken) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Common3rdAccountBind>, MiDriveApiService>(service -> requestIdTokenLogin(idToken, service)));
    }

    /**
     * Only idToken is added, with no user id, unlike requestAccessTokenLogin.
     */
    private static Observable<Response<MaiCommonResult<Common3rdAccountBind>>> requestIdTokenLogin(String idToken, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("idToken", idToken);
        return service.googleBind(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> bindOauthAccount(UserOauthList.OauthListBean oauthBean) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestBindOauthAccount(oauthBean, service)));
    }

    /**
     * Uses the same body shape as the other OAuth requests and calls service.googleUnbind.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestBindOauthAccount(UserOauthList.OauthListBean oauthBean, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channelUserId", oauthBean.getChannelUserId());
        map.put("channelType", oauthBean.getChannelType());
        map.put("channel", MiDrive.getInstance().getChannelId());
        return service.googleUnbind(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> unlinkOauthAccount(UserOauthList.OauthListBean oauthBean) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestUnlinkOauthAccount(oauthBean, service)));
    }

    /**
     * Uses the same body shape and calls service.xiaomiUnbind.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestUnlinkOauthAccount(UserOauthList.OauthListBean oauthBean, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channelUserId", oauthBean.getChannelUserId());
        map.put("channelType", oauthBean.getChannelType());
        map.put("channel", MiDrive.getInstance().getChannelId());
        return service.xiaomiUnbind(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<ThirdPartyUserToken>> loginWithAccessTokenAndDevice(String accessToken, String deviceToken) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<ThirdPartyUserToken>, MiDriveApiService>(service -> requestAccessTokenAndDeviceLogin(accessToken, deviceToken, service)));
    }

    public static Observable<MaiCommonResult<ThirdPartyUserToken>> loginWithIdTokenAndDevice(String idToken, String deviceToken) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<ThirdPartyUserToken>, MiDriveApiService>(service -> requestIdTokenDeviceLogin(idToken, deviceToken, service)));
    }

    /**
     * deviceType is MiDrive's channel category, and deviceToken is passed as given. A null
     * deviceToken is left out of the JSON.
     */
    private static Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> requestAccessTokenAndDeviceLogin(String accessToken, String deviceToken, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("deviceToken", deviceToken);
        map.put("deviceType", MiDrive.getInstance().getChannelCategory());
        return service.facebookLogin(buildSignedBody(map));
    }

    /**
     * Mirrors requestAccessTokenAndDeviceLogin, with idToken instead of accessToken, and calls
     * service.googleLogin.
     */
    private static Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> requestIdTokenDeviceLogin(String idToken, String deviceToken, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("idToken", idToken);
        map.put("deviceToken", deviceToken);
        map.put("deviceType", MiDrive.getInstance().getChannelCategory());
        return service.googleLogin(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Common3rdAccountBind>> checkAccessToken(String accessToken) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Common3rdAccountBind>, MiDriveApiService>(service -> requestAccessTokenCheck(accessToken, service)));
    }

    /**
     * Only accessToken is sent, to service.xiaomiBind.
     */
    private static Observable<Response<MaiCommonResult<Common3rdAccountBind>>> requestAccessTokenCheck(String accessToken, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("accessToken", accessToken);
        return service.xiaomiBind(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<UserConfigResult>> getUserConfig() {
        // Calendar.getInstance() uses the default time zone and the current moment, so DST_OFFSET
        // is non-zero only while daylight saving applies now.
        Calendar calendar = Calendar.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        Locale currentLocale = LanguageManager.INSTANCE.getCurrentLocale();
        StringBuilder sb = new StringBuilder();
        sb.append(currentLocale.getLanguage());
        if (!TextUtils.isEmpty(currentLocale.getCountry())) {
            sb.append("_")
                    .append(currentLocale.getCountry());
        }
        map.put("lang", sb.toString());
        // Both offsets are converted from milliseconds to quarter hours. For example, a UTC+8 zone
        // is 28,800,000 ms / 1000 / 60 / 15 = 32, UTC+5:30 gives 22, UTC-3:30 gives -14, and one
        // hour of DST gives 4. Integer division truncates any remainder toward zero.
        DataTimeOffset dataTimeOffset = new DataTimeOffset(
                calendar.get(Calendar.DST_OFFSET) / 1000 / 60 / 15, calendar.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 15);
        map.put("timeOffset", dataTimeOffset);
        // The map holding lang and timeOffset is captured by the lambda, so the offsets are
        // computed when getUserConfig is called, not when the request runs.
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<UserConfigResult>, MiDriveApiService>(service -> requestUserConfig(map, service)));
    }

    public static Observable<MaiCommonResult<Long>> sendDeviceInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("system", "android");
        // The version name is read from the application context, and the Build fields describe the
        // running device.
        map.put("appVersion", MiDrive.getAppVersionName(BaseApplication.getAppContext()));
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("product", Build.PRODUCT);
        map.put("version", Build.VERSION.RELEASE);
        // SDK_INT is an int, so it is serialized as a JSON number, while the other Build fields
        // are strings.
        map.put("sdk", Build.VERSION.SDK_INT);
        // applicationId and appFlavor are fixed literals, not read from the build.
        map.put("applicationId", "com.mibetro.midrive.app.intl");
        map.put("appFlavor", "all_brand_intl");
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Long>, MiDriveApiService>(service -> requestSendDeviceInfo(map, service)));
    }

    private static Observable<Response<MaiCommonResult<Long>>> requestSendDeviceInfo(HashMap<String, Object> map, MiDriveApiService service) {
        return service.getApr(buildSignedBody(map));
    }

    /**
     * Every UploadObject getter is read here at call time, and uploadObject must be non-null. The
     * values are frozen into the map that the anonymous request later signs.
     */
    public static Observable<MaiCommonResult<String>> submitDeviceFeedback(@NonNull UploadObject uploadObject, String deviceId, Long deviceChannel, Integer deviceModule, String firmwareVersion) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        // The device channel is stored under "deviceChannel". buildSignedBody looks only at
        // "channel", so this Long does not replace the signed channel.
        map.put("deviceChannel", deviceChannel);
        // appType is the channel category from the BaseApplication behind the app context.
        map.put("appType", BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelCategory());
        map.put("appVersion", MiDrive.getAppVersionName(BaseApplication.getAppContext()));
        map.put("contact", uploadObject.getContact());
        map.put("category", uploadObject.getCategory());
        map.put("content", uploadObject.getContent());
        map.put("attachmentCdnPictureNames", uploadObject.getAttachmentCdnPictureNames());
        map.put("attachmentCdnVideoName", uploadObject.getAttachmentCdnVideoName());
        map.put("attachmentCdnDeviceLogName", uploadObject.getAttachmentCdnDeviceLogName());
        map.put("attachmentCdnAppLogName", uploadObject.getAttachmentCdnAppLogName());
        map.put("attachmentCdnConfigCode", uploadObject.getAttachmentCdnConfigCode());
        map.put("occurrenceTime", uploadObject.getOccurrenceTime());
        map.put("appName", AppUtils.getAppName(BaseApplication.getAppContext()));
        map.put("deviceModule", deviceModule);
        map.put("firmwareVersion", firmwareVersion);
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(new CheckRequest<MaiCommonResult<String>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> request(MiDriveApiService service) {
                return service.addAccountFeedBackV2(buildSignedBody(map));
            }
        }));
    }

    public static Observable<MaiCommonResult<UploadFileToken>> getImageUploadToken(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("contentType", "image/*");
        // The key is "localname" in lower case, while getUploadTokenForRange and getZipUploadToken
        // use "localName". Each spelling is kept exactly as sent.
        map.put("localname", name);
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<UploadFileToken>, MiDriveApiService>(new CheckRequest<MaiCommonResult<UploadFileToken>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<UploadFileToken>>> request(MiDriveApiService service) {
                return service.getFaceImageUploadPresignedUrl(buildSignedBody(map));
            }
        }));
    }

    /**
     * Sends an empty map, captured by the lambda, and reads a list of SubscribeObj from
     * service.getUnsubscribeList.
     */
    public static Observable<MaiCommonResult<List<SubscribeObj>>> getSubscribeList() {
        HashMap<String, Object> map = new HashMap<>();
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<SubscribeObj>>, MiDriveApiService>(service -> requestSubscribeList(map, service)));
    }

    public static Observable<MaiCommonResult<Boolean>> updateSubscribeList(List<SubscribeObj> subscribeList) {
        HashMap<String, Object> map = new HashMap<>();
        // The list is serialized element by element by fastjson under "updateList".
        map.put("updateList", subscribeList);
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestUpdateSubscribeList(map, service)));
    }


    private static Observable<Response<MaiCommonResult<Boolean>>> requestUpdateSubscribeList(HashMap<String, Object> map, MiDriveApiService service) {
        return service.updateUnsubscribeList(buildSignedBody(map));
    }

    private static Observable<Response<MaiCommonResult<List<SubscribeObj>>>> requestSubscribeList(HashMap<String, Object> map, MiDriveApiService service) {
        return service.getUnsubscribeList(buildSignedBody(map));
    }

    /**
     * The empty map is created once and shared by each invocation of the lambda, as described at
     * submitFeedback.
     */
    public static Observable<MaiCommonResult<CountryCode>> getCountryCode() {
        HashMap<String, Object> map = new HashMap<>();
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<CountryCode>, MiDriveApiService>(service -> requestCountryCode(map, service)));
    }

    private static Observable<Response<MaiCommonResult<CountryCode>>> requestCountryCode(HashMap<String, Object> map, MiDriveApiService service) {
        return service.getUserCountryCode(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<String>> getTrackStatus(String trackId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(service -> requestTrackStatus(trackId, service)));
    }

    private static Observable<Response<MaiCommonResult<String>>> requestTrackStatus(String trackId, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // The trackId is sent to service.getOfflineTrackDownloadUrl, and the result is a String.
        map.put("trackId", trackId);
        return service.getOfflineTrackDownloadUrl(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<UploadFileToken>> getZipUploadToken(String name) {
        String token = ApiBridge.requireInstance().getUserToken() != null ? ApiBridge.requireInstance().getUserToken().token : null;
        HashMap<String, Object> map = new HashMap<>();
        // Like getZipUploadUrl, it sends localName with the content type application/zip, but
        // calls service.getFeedbackAttachmentUploadInfo and reads an UploadFileToken.
        map.put("localName", name);
        map.put("contentType", "application/zip");
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<UploadFileToken>, MiDriveApiService>(new CheckRequest<MaiCommonResult<UploadFileToken>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<UploadFileToken>>> request(MiDriveApiService service) {
                return service.getFeedbackAttachmentUploadInfo(buildSignedBody(map));
            }
        }));
    }

    public static Observable<MaiCommonResult<List<UploadUrlModel>>> getUploadUrls(@NonNull UploadObject uploadObject) {
        HashMap<String, Object> map = new HashMap<>();
        // The file list is read from uploadObject when this method is called, and one
        // UploadUrlModel is expected per entry in a list result.
        map.put("uploadObjects", uploadObject.getUploadFileList());
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<UploadUrlModel>>, MiDriveApiService>(new CheckRequest<MaiCommonResult<List<UploadUrlModel>>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<UploadUrlModel>>>> request(MiDriveApiService service) {
                return service.getFeedbackAttachmentUploadUrlV2(buildSignedBody(map));
            }
        }));
    }

    public static Observable<MaiCommonResult<String>> createPayOrder(String orderSn) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(service -> requestCreatePayOrder(orderSn, service)));
    }

    private static Observable<Response<MaiCommonResult<String>>> requestCreatePayOrder(String orderSn, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderNo", orderSn);
        // appType is 2 when the application reports isChannelTypeFour() and 4 otherwise.
        // requestWechatPayRequest applies the same rule.
        map.put("appType", BaseApplication.fromContext(BaseApplication.getAppContext()).isChannelTypeFour() ? 2 : 4);
        return service.alipayOrder(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<WechatPayRequestInfo>> getWechatPayRequest(String orderSn) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<WechatPayRequestInfo>, MiDriveApiService>(service -> requestWechatPayRequest(orderSn, service)));
    }

    private static Observable<Response<MaiCommonResult<WechatPayRequestInfo>>> requestWechatPayRequest(String orderSn, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderNo", orderSn);
        // Same orderNo and appType body as requestCreatePayOrder, but calls service.orderWxpay and
        // reads a WechatPayRequestInfo.
        map.put("appType", BaseApplication.fromContext(BaseApplication.getAppContext()).isChannelTypeFour() ? 2 : 4);
        return service.orderWxpay(buildSignedBody(map));
    }


    /**
     * service.getTimestamp() takes no arguments, so this call builds no body and no signature.
     */
    public static Observable<MaiCommonResult<Long>> getServerTime() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Long>, MiDriveApiService>(new CheckRequest<MaiCommonResult<Long>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Long>>> request(MiDriveApiService service) {
                return service.getTimestamp();
            }
        }));
    }

    public static Observable<MaiCommonResult<Long>> submitCarRecord(@NonNull String name, String num, Long time, Long mile) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Long>, MiDriveApiService>(service -> requestCarRecord(name, num, time, mile, service)));
    }

    private static Observable<Response<MaiCommonResult<Long>>> requestCarRecord(String name, String num, Long time, Long mile, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("carName", name);
        map.put("carLicenseCode", num);
        map.put("mile", time);
        map.put("shoppingTime", mile);
        return service.addAccountCar(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<String>> getTripDetail(String deviceId, String cdnFileName, Long startTs, Long endTs, Integer category) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(service -> requestTripDetail(deviceId, cdnFileName, startTs, endTs, category, service)));
    }

    /**
     * The cdnFileName argument is sent as "tripId" and category as "pageIndex". requestTripPage
     * builds the same body for the V2 service method.
     */
    private static Observable<Response<MaiCommonResult<String>>> requestTripDetail(String deviceId, String cdnFileName, Long startTs, Long endTs, Integer category, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("tripId", cdnFileName);
        map.put("startTimestamp", startTs);
        map.put("endTimestamp", endTs);
        map.put("pageIndex", category);
        return service.getHistoryDeviceTrackWithTripId(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<String>> getTripPage(String deviceId, String cdnFileName, Long startTs, Long endTs, Integer category) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(service -> requestTripPage(deviceId, cdnFileName, startTs, endTs, category, service)));
    }

    /**
     * Its body matches requestTripDetail key for key, and only the service method differs.
     */
    private static Observable<Response<MaiCommonResult<String>>> requestTripPage(String deviceId, String cdnFileName, Long startTs, Long endTs, Integer category, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("tripId", cdnFileName);
        map.put("startTimestamp", startTs);
        map.put("endTimestamp", endTs);
        map.put("pageIndex", category);
        return service.getHistoryDeviceTrackWithTripIdV2(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<SocketAccessInfo>> getDeviceSocketAccess(String deviceId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<SocketAccessInfo>, MiDriveApiService>(service -> requestDeviceSocketAccess(deviceId, service)));
    }

    /**
     * requestSocketAccessInfo builds the same body for service.getCardWebsocketAddress.
     */
    private static Observable<Response<MaiCommonResult<SocketAccessInfo>>> requestDeviceSocketAccess(String deviceId, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        return service.getWebsocketAddressForApp(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<String>> getUploadToken() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(service -> requestUploadToken(service)));
    }

    private static Observable<Response<MaiCommonResult<String>>> requestUploadToken(MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // uploadType is fixed at 1, and requestUploadTypeToken sends the same value to
        // service.s3ObjectUploaded.
        map.put("uploadType", 1);
        return service.fdsGetUploadPresignedUrl(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<String>> getUploadTypeToken() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(service -> requestUploadTypeToken(service)));
    }

    private static Observable<Response<MaiCommonResult<String>>> requestUploadTypeToken(MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uploadType", 1);
        return service.s3ObjectUploaded(buildSignedBody(map));
    }

    /**
     * The lambda passes the token and the MD5 to requestCdnFileSubmit, which reads the token's
     * config code and file name when it runs. A null token fails there.
     */
    public static Observable<MaiCommonResult<String>> submitCdnFile(UploadFileToken token, String fileMd5) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(service -> requestCdnFileSubmit(token, fileMd5, service)));
    }

    public static Observable<MaiCommonResult<String>> getAdvertisement(String id) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(new CheckRequest<MaiCommonResult<String>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> request(MiDriveApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                // The id goes under the key "advertisementId", built inside request() on each
                // invocation.
                map.put("advertisementId", id);
                return service.getAdvertisementTargetUrl(buildSignedBody(map));
            }
        }));
    }


    public static Observable<MaiCommonResult<AppOtaInfo>> getOtaInfo(String currentVersion) {
        HashMap<String, Object> map = new HashMap<>();
        // deviceType is MiDrive's channel category and deviceModule its channel type, both read
        // when getOtaInfo is called.
        map.put("deviceType", MiDrive.getInstance().getChannelCategory());
        map.put("deviceModule", MiDrive.getInstance().getChannelType());
        map.put("baseVersion", currentVersion);
        // baseSubversion is always the literal "a".
        map.put("baseSubversion", "a");
        Locale currentLocale = LanguageManager.INSTANCE.getCurrentLocale();
        StringBuilder sb = new StringBuilder();
        sb.append(currentLocale.getLanguage());
        if (!TextUtils.isEmpty(currentLocale.getCountry())) {
            sb.append("_")
                    .append(currentLocale.getCountry());
        }
        map.put("lang", sb.toString());
        // The map with the version and lang fields is shared by every invocation of the lambda, as
        // described at submitFeedback.
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<AppOtaInfo>, MiDriveApiService>(service -> requestOtaInfo(map, service)));
    }

    private static Observable<Response<MaiCommonResult<AppOtaInfo>>> requestOtaInfo(HashMap<String, Object> map, MiDriveApiService service) {
        return service.checkNewRomFromApp(buildSignedBody(map));
    }


    public static Observable<MaiCommonResult<ThirdPartyUserToken>> loginWithXiaomi(String accessToken, String deviceToken) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<ThirdPartyUserToken>, MiDriveApiService>(service -> requestXiaomiLogin(accessToken, deviceToken, service)));
    }

    private static Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> requestXiaomiLogin(String accessToken, String deviceToken, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // The token travels under "xiaomiAccessToken", not "accessToken", alongside the
        // deviceToken.
        map.put("xiaomiAccessToken", accessToken);
        map.put("deviceToken", deviceToken);
        return service.xiaomiUserLogin(buildSignedBody(map));
    }


    private static Observable<Response<MaiCommonResult<String>>> requestCdnFileSubmit(UploadFileToken token, String fileMd5, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // The CDN config code and file name come from the UploadFileToken, and the MD5 is supplied
        // by the caller.
        map.put("cdnConfigCode", token.getCdnConfigCode());
        map.put("cdnFileName", token.getCdnFileName());
        map.put("cdnFileMd5", fileMd5);
        return service.faceImageUploaded(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<UploadFileToken>> getUploadFileToken(String fileName) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<UploadFileToken>, MiDriveApiService>(service -> requestUploadFileToken(fileName, service)));
    }

    private static Observable<Response<MaiCommonResult<UploadFileToken>>> requestUploadFileToken(String fileName, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // Uses the lower-case "localname" key, as getImageUploadToken does.
        map.put("localname", fileName);
        return service.getFaceImageUploadInfo(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<SocketAccessInfo>> getSocketAccessInfo(String deviceId) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<SocketAccessInfo>, MiDriveApiService>(service -> requestSocketAccessInfo(deviceId, service)));
    }

    private static Observable<Response<MaiCommonResult<SocketAccessInfo>>> requestSocketAccessInfo(String deviceId, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        return service.getCardWebsocketAddress(buildSignedBody(map));
    }

    public static Observable<String> fetchRawText(String url) {
        return new ApiObservable<>(new AuthenticatedRequest<String, MiDriveApiService>(new CheckRequest<String, MiDriveApiService>() {
            @Override
            public Observable<Response<String>> request(MiDriveApiService service) {
                // The URL is passed straight to service.fetchUrl, and no map or signature is built
                // here. The emitted value is the raw String body.
                return service.fetchUrl(url);
            }
        }));
    }

    // Sends the given JSON as is, without the signed common fields
    public static Observable<MaiCommonResult<String>> sendJson(String json) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<String>, MiDriveApiService>(new CheckRequest<MaiCommonResult<String>, MiDriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> request(MiDriveApiService service) {
                // RequestBody.create with a MediaType that has no charset encodes the String as
                // UTF-8 in OkHttp 3, so json is sent byte for byte as UTF-8 text.
                return service.postJsonBody(RequestBody.create(MediaType.parse("application/json"), json));
            }
        }));
    }

    public static Observable<MaiCommonResult<List<ThirdPartyAuth>>> getThirdPartyAuths() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<List<ThirdPartyAuth>>, MiDriveApiService>(service -> requestThirdPartyAuths(service)));
    }

    private static Observable<Response<MaiCommonResult<List<ThirdPartyAuth>>>> requestThirdPartyAuths(MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("authType", 1);
        // authType is fixed at 1 for this call, for requestAddThirdPartyAuth and for
        // requestAuthStatus.
        return service.get3rdPartyAuthList(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> addThirdPartyAuth(String code) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestAddThirdPartyAuth(code, service)));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestAddThirdPartyAuth(String code, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("authType", 1);
        // The authorization code travels under "code" next to the fixed authType.
        map.put("code", code);
        return service.add3rdPartyAuth(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<Boolean>> checkAuthStatus() {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Boolean>, MiDriveApiService>(service -> requestAuthStatus(service)));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestAuthStatus(MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("authType", 1);
        // Sends only authType 1, to service.delete3rdPartyAuth.
        return service.delete3rdPartyAuth(buildSignedBody(map));
    }

    public static Observable<MaiCommonResult<ThirdPartyUserToken>> getThirdPartyUserToken(String thirdPartyAuthCode) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<ThirdPartyUserToken>, MiDriveApiService>(service -> requestThirdPartyToken(thirdPartyAuthCode, service)));
    }

    private static Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> requestThirdPartyToken(String thirdPartyAuthCode, MiDriveApiService service) {
        // ts uses the same rule as buildSignedBody: local milliseconds plus ApiBridge's
        // getServerTime().
        long ts = System.currentTimeMillis() + ApiBridge.requireInstance().getServerTime();
        // The channel always comes from the app config here, because this map never goes through
        // buildSignedBody's channel override.
        long channel = AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel;
        String uuid = ApiBridge.requireInstance().getAccessToken();

        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceType", MiDrive.getInstance().getChannelCategory());
        map.put("code", thirdPartyAuthCode);
        map.put("channel", channel);
        map.put("ts", ts);
        map.put("uuid", uuid);
        // Unlike buildSignedBody, no user token is included. The third sign argument is uuid
        // followed by the channel digits, so uuid "abc" with channel 7 gives "abc7".
        map.put("sig", new MibetroKeyUtils().sign(channel, ts, uuid + channel));

        // toJsonBody serializes the map as it is, so the body has no token key and its channel
        // cannot be supplied by a caller.
        return service.wechatLogin(toJsonBody(map));
    }

    /**
     * Serializes any object with fastjson as an application/json body. Within this class, only
     * requestThirdPartyToken uses it.
     */
    private static <T> RequestBody toJsonBody(T obj) {
        return RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(obj));
    }

    public static Observable<MaiCommonResult<Common3rdAccountBind>> getThirdPartyAccount(String code) {
        return new ApiObservable<>(new AuthenticatedRequest<MaiCommonResult<Common3rdAccountBind>, MiDriveApiService>(service -> requestThirdPartyAccount(code, service)));
    }

    private static Observable<Response<MaiCommonResult<Common3rdAccountBind>>> requestThirdPartyAccount(String code, MiDriveApiService service) {
        HashMap<String, Object> map = new HashMap<>();
        // Only the code is sent, wrapped in the usual signed fields, to service.wechatBind.
        map.put("code", code);
        return service.wechatBind(buildSignedBody(map));
    }


    // Adds uuid, channel, timestamp, user token and signature to the body
    private static RequestBody buildSignedBody(HashMap<String, Object> map) {
        // ts is the local clock in milliseconds plus the value ApiBridge returns from
        // getServerTime(). For example, a local time of 1,000,000 and a value of -2,000 give
        // 998,000.
        long ts = System.currentTimeMillis() + ApiBridge.requireInstance().getServerTime();
        // With no user token, token is null. The JSON then lacks the token key, because fastjson
        // drops null values, and the signature string starts with uuid.
        String userToken = ApiBridge.requireInstance().getUserToken() != null ? ApiBridge.requireInstance().getUserToken().token : null;
        String uuid = ApiBridge.requireInstance().getAccessToken();
        // A caller-supplied "channel" wins over the app config one. Its value must be a Long: an
        // Integer throws ClassCastException, and a null value under the key throws
        // NullPointerException when unboxed to long.
        long channel = map.containsKey("channel") ? (Long) map.get("channel") : AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel;
        // These puts run after the channel is read and overwrite any uuid, channel, ts, token or
        // sig the caller set. They also mutate the caller's map, which matters where a map is
        // reused across invocations.
        map.put("uuid", uuid);
        map.put("channel", channel);
        map.put("ts", ts);
        map.put("token", userToken);
        // The third argument is the token (or "" when absent), then uuid, then the channel as
        // decimal text. For example, token "t", uuid "u" and channel 5 give "tu5", and with no
        // token the result is "u5". A new MibetroKeyUtils is created for each signature.
        map.put("sig", new MibetroKeyUtils().sign(channel, ts, (userToken == null ? "" : userToken) + uuid + channel));
        // The whole map, now holding both the caller fields and the signed fields, becomes one
        // application/json body. Entries whose value is null are omitted by fastjson's defaults.
        return RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(map));
    }

    private static Observable<Response<MaiCommonResult<UserConfigResult>>> requestUserConfig(HashMap<String, Object> map, MiDriveApiService service) {
        // Receives the lang and timeOffset map built by getUserConfig and signs it at request
        // time.
        return service.synUserConfig(buildSignedBody(map));
    }
}
