/*
 * Declares the Retrofit contract for the app's backend: each method maps one server path to a call
 * that returns a cold Observable emitting the raw Response. Every subscription runs a new request.
 * Because the stream carries Response rather than only the body, HTTP error codes arrive through
 * onNext, and only network or conversion failures reach onError. Callers therefore check the
 * response status before reading the MaiCommonResult payload. The methods are grouped by path
 * prefix: account and login, third-party binding, notifications, uploads, user data, payments,
 * versions, cloud gallery, community, advertising and mail.
 */
package com.mibetro.midrive.app.retrofit;

import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.AccountUserPushSwitch;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.model.BannerV2;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.CountryCode;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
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
import com.mibetro.midrive.app.model.UploadToken;
import com.mibetro.midrive.app.model.UploadUrlModel;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.model.UserRightModel;
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.model.UserToken;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Every endpoint returns the same outer wrapper, and all but fetchUrl carry their payload in
 * MaiCommonResult. All but getTimestamp and fetchUrl take exactly one RequestBody body. Path strings mix
 * a leading slash with none, and V2 with v2. Nothing here normalises them, so keep each one
 * exactly as written.
 */
public interface MiDriveApiService {

    /**
     * With a leading slash, Retrofit resolves this against the host root and drops any path in the
     * base URL. If the base URL path is /api/, this becomes /carserviceApi/V3/addAccountCar. A
     * slash-free path such as accountApi/V3/changePwd below becomes /api/accountApi/V3/changePwd.
     * With a base path of just /, both forms land in the same place. The Long payload is boxed, so
     * unboxing it without a null check throws when it is absent.
     */
    @POST("/carserviceApi/V3/addAccountCar")
    Observable<Response<MaiCommonResult<Long>>> addAccountCar(@Body RequestBody body);

    @POST("/advertisementApiV2/getAdvertisementTargetURL")
    Observable<Response<MaiCommonResult<String>>> getAdvertisementTargetUrl(@Body RequestBody body);

    @POST("accountApi/V3/changePwd")
    Observable<Response<MaiCommonResult<String>>> changePassword(@Body RequestBody body);

    /**
     * This call and getFaceImageUploadInfo both return UploadFileToken but sit under different
     * paths, so the shared type does not make them interchangeable.
     */
    @POST("accountApi/V2/getFeedbackAttachmentUploadInfo")
    Observable<Response<MaiCommonResult<UploadFileToken>>> getFeedbackAttachmentUploadInfo(@Body RequestBody body);

    /**
     * The V2 call below posts to its own path and yields a String instead of a Boolean, so moving
     * a caller between them changes how the result is read.
     */
    @POST("accountApi/V2/addAccountFeedBack")
    Observable<Response<MaiCommonResult<Boolean>>> addAccountFeedBack(@Body RequestBody body);

    @POST("accountApi/V2/addAccountFeedBackV2")
    Observable<Response<MaiCommonResult<String>>> addAccountFeedBackV2(@Body RequestBody body);

    /**
     * Yields one UploadUrlModel, while the V2 call below yields a List of them from a separate
     * path, which a caller must handle even when it is empty.
     */
    @POST("accountApi/V2/getFeedbackAttachmentUploadUrl")
    Observable<Response<MaiCommonResult<UploadUrlModel>>> getFeedbackAttachmentUploadUrl(@Body RequestBody body);

    @POST("accountApi/V2/getFeedbackAttachmentUploadUrlV2")
    Observable<Response<MaiCommonResult<List<UploadUrlModel>>>> getFeedbackAttachmentUploadUrlV2(@Body RequestBody body);

    @POST("/accountApi/V3/getFaceImageUploadInfo")
    Observable<Response<MaiCommonResult<UploadFileToken>>> getFaceImageUploadInfo(@Body RequestBody body);

    /**
     * Across providers, bind calls return Common3rdAccountBind and login calls return
     * ThirdPartyUserToken, except twitterLogin, which returns UserToken. Unbind calls return
     * Boolean, except twitterUnbind, which returns String. Check the declared type for each
     * provider rather than assuming the set is symmetric.
     */
    @POST("accountApi/channel/facebookBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> facebookBind(@Body RequestBody body);

    @GET
    Observable<Response<String>> fetchUrl(@Url String remote);

    /**
     * The method name and the path differ: callers use postJsonBody, while the server receives
     * getConfFileUrl. getDeviceConfFileUrl further down has the same signature under
     * baseServiceApi.
     */
    @POST("accountApi/V2/getConfFileUrl")
    Observable<Response<MaiCommonResult<String>>> postJsonBody(@Body RequestBody body);

    @POST("accountApi/channel/emailAuthentication")
    Observable<Response<MaiCommonResult<UserToken>>> emailAuthentication(@Body RequestBody body);

    @POST("accountApi/channel/facebookUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> facebookUnbind(@Body RequestBody body);

    @POST("accountApi/channel/facebookLogin")
    Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> facebookLogin(@Body RequestBody body);

    @POST("accountApi/channel/googleBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> googleBind(@Body RequestBody body);

    @POST("accountApi/channel/googleLogin")
    Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> googleLogin(@Body RequestBody body);

    @POST("accountApi/channel/googleUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> googleUnbind(@Body RequestBody body);

    @POST("accountApi/channel/oauthRegist")
    Observable<Response<MaiCommonResult<UserToken>>> oauthRegist(@Body RequestBody body);

    @POST("accountApi/channel/twitterLogin")
    Observable<Response<MaiCommonResult<UserToken>>> twitterLogin(@Body RequestBody body);

    @POST("accountApi/channel/twitterUnbind")
    Observable<Response<MaiCommonResult<String>>> twitterUnbind(@Body RequestBody body);

    @POST("accountApi/channel/getTwitterAuthUrl")
    Observable<Response<MaiCommonResult<String>>> getTwitterAuthUrl(@Body RequestBody body);

    /**
     * The payload type is UserOauthList, not java.util.List.
     */
    @POST("/accountApi/channel/userOAuthList")
    Observable<Response<MaiCommonResult<UserOauthList>>> userOAuthList(@Body RequestBody body);

    @POST("/accountApi/channel/wechatUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> wechatUnbind(@Body RequestBody body);

    @POST("/accountApi/channel/xiaomiBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> xiaomiBind(@Body RequestBody body);

    @POST("/accountApi/channel/xiaomiUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> xiaomiUnbind(@Body RequestBody body);

    /**
     * getAccountNotifyList under /accountApi/V4 returns the same NotifyMsgWrap from a different
     * path. The type alone does not show which endpoint produced a result.
     */
    @POST("/accountApi/getAccountNotify")
    Observable<Response<MaiCommonResult<NotifyMsgWrap>>> getAccountNotify(@Body RequestBody body);

    @POST("accountApi/V3/emailChange")
    Observable<Response<MaiCommonResult<String>>> emailChange(@Body RequestBody body);

    @POST("accountApi/V3/sendUserVerifyCode")
    Observable<Response<MaiCommonResult<String>>> sendUserVerifyCode(@Body RequestBody body);

    @POST("/accountApi/V3/getFaceImageUploadPresignedUrl")
    Observable<Response<MaiCommonResult<UploadFileToken>>> getFaceImageUploadPresignedUrl(@Body RequestBody body);

    /**
     * The s3 and fds families further down have the same shape and String payloads; only their
     * paths tell them apart.
     */
    @POST("/accountApi/V3/s3ObjectUploaded")
    Observable<Response<MaiCommonResult<String>>> s3ObjectUploaded(@Body RequestBody body);

    @POST("/accountApi/V3/faceImageUploaded")
    Observable<Response<MaiCommonResult<String>>> faceImageUploaded(@Body RequestBody body);

    @POST("/accountApi/V3/s3GetUploadPresignedUrl")
    Observable<Response<MaiCommonResult<String>>> s3GetUploadPresignedUrl(@Body RequestBody body);

    /**
     * Returns UserToken, the type ApiBridge is parameterised with and returns from getUserToken.
     * userRegist, emailAuthentication, oauthRegist and twitterLogin return it as well, while the
     * provider logins return ThirdPartyUserToken.
     */
    @POST("accountApi/V3/userLoginPwd")
    Observable<Response<MaiCommonResult<UserToken>>> userLoginPwd(@Body RequestBody body);

    @POST("/accountApi/channel/wechatLogin")
    Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> wechatLogin(@Body RequestBody body);

    @POST("/accountApi/channel/wechatBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> wechatBind(@Body RequestBody body);

    @POST("baseServiceApi/V2/getDeviceConfFileUrl")
    Observable<Response<MaiCommonResult<String>>> getDeviceConfFileUrl(@Body RequestBody body);

    /**
     * This POST declares no parameter, so Retrofit sends it with an empty request body and no
     * RequestBody has to be built.
     */
    @POST("baseServiceApi/V2/getTs")
    Observable<Response<MaiCommonResult<Long>>> getTimestamp();

    /**
     * Both download calls below share UserRightModel.DownloadData, and the two close-account calls
     * share UserRightModel.CloseStatus.
     */
    @POST("/userDataSecurityApi/accountDataDownload")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> accountDataDownload(@Body RequestBody body);

    @POST("/userDataSecurityApi/createAccountDataDownload")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> createAccountDataDownload(@Body RequestBody body);

    @POST("/userDataSecurityApi/refreshDownloadUrl")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> refreshDownloadUrl(@Body RequestBody body);

    @POST("/userDataSecurityApi/closeAccount")
    Observable<Response<MaiCommonResult<UserRightModel.CloseStatus>>> closeAccount(@Body RequestBody body);

    @POST("/userDataSecurityApi/closeAccountCancel")
    Observable<Response<MaiCommonResult<UserRightModel.CloseStatus>>> closeAccountCancel(@Body RequestBody body);

    @POST("accountApi/V3/userLogOut")
    Observable<Response<MaiCommonResult<Boolean>>> userLogOut(@Body RequestBody body);

    @POST("/baseServiceApi/V2/apr")
    Observable<Response<MaiCommonResult<Long>>> getApr(@Body RequestBody body);

    @POST("/Account3rdPartyAuthApi/add3rdPartyAuth")
    Observable<Response<MaiCommonResult<Boolean>>> add3rdPartyAuth(@Body RequestBody body);

    @POST("/Account3rdPartyAuthApi/delete3rdPartyAuth")
    Observable<Response<MaiCommonResult<Boolean>>> delete3rdPartyAuth(@Body RequestBody body);

    /**
     * The add and delete calls above start with a slash, but this one does not. Under a base URL
     * path of /api/, they reach /Account3rdPartyAuthApi/... while this one reaches
     * /api/Account3rdPartyAuthApi/get3rdPartyAuthList.
     */
    @POST("Account3rdPartyAuthApi/get3rdPartyAuthList")
    Observable<Response<MaiCommonResult<List<ThirdPartyAuth>>>> get3rdPartyAuthList(@Body RequestBody body);

    @POST("/accountApi/getUnreadAccountNotify")
    Observable<Response<MaiCommonResult<NotifyPage>>> getUnreadAccountNotify(@Body RequestBody body);

    @POST("/accountApi/logicallyDeleted")
    Observable<Response<MaiCommonResult<Boolean>>> logicallyDeleted(@Body RequestBody body);

    @POST("/accountApi/V4/getAccountUserPushSwitch")
    Observable<Response<MaiCommonResult<AccountUserPushSwitch>>> getAccountUserPushSwitch(@Body RequestBody body);

    @POST("/accountApi/V4/setAccountUserPushSwitch")
    Observable<Response<MaiCommonResult<Boolean>>> setAccountUserPushSwitch(@Body RequestBody body);

    /**
     * getWebsocketAddressForApp below returns the same SocketAccessInfo from accountApi/V3 instead
     * of cardeviceApi, so which socket a caller gets depends on the method, not the type.
     */
    @POST("/cardeviceApi/getWebsocketAddressForApp")
    Observable<Response<MaiCommonResult<SocketAccessInfo>>> getCardWebsocketAddress(@Body RequestBody body);

    @POST("/dashcamApi/getTutkToken")
    Observable<Response<MaiCommonResult<TutkDeviceInfo>>> getTutkToken(@Body RequestBody body);

    @POST("/accountApi/V3/getWebsocketAddressForApp")
    Observable<Response<MaiCommonResult<SocketAccessInfo>>> getWebsocketAddressForApp(@Body RequestBody body);

    /**
     * The two payment orders differ in payload: this one yields a String, and orderWxpay yields a
     * WechatPayRequestInfo object.
     */
    @POST("/aplipayApi/v2/orderAlipay")
    Observable<Response<MaiCommonResult<String>>> alipayOrder(@Body RequestBody body);

    @POST("/wxpayApi/v2/orderWxpay")
    Observable<Response<MaiCommonResult<WechatPayRequestInfo>>> orderWxpay(@Body RequestBody body);

    @POST("/accountApi/V4/synUserConfig")
    Observable<Response<MaiCommonResult<UserConfigResult>>> synUserConfig(@Body RequestBody body);

    /**
     * This call has the same signature as getHistoryDeviceTrackWithTripId near the end of the
     * interface. Only the V2 segment in the path separates them, so calling the wrong method
     * reaches the other endpoint without any type error.
     */
    @POST("/carpositionApi/V2/getHistoryDeviceTrackWithTripId")
    Observable<Response<MaiCommonResult<String>>> getHistoryDeviceTrackWithTripIdV2(@Body RequestBody body);

    @POST("/versionApi/V2/checkNewAppVersion")
    Observable<Response<MaiCommonResult<AppOtaInfo>>> checkNewAppVersion(@Body RequestBody body);

    @POST("/versionApi/V2/checkNewRomFromApp")
    Observable<Response<MaiCommonResult<AppOtaInfo>>> checkNewRomFromApp(@Body RequestBody body);

    /**
     * Returns UploadToken, a different type from the UploadFileToken used by the feedback and
     * face-image upload calls.
     */
    @POST("/offlineTrackApi/getUploadToken")
    Observable<Response<MaiCommonResult<UploadToken>>> getOfflineUploadToken(@Body RequestBody body);

    @POST("/offlineTrackApi/getOfflineTrackDownloadUrl")
    Observable<Response<MaiCommonResult<String>>> getOfflineTrackDownloadUrl(@Body RequestBody body);

    @POST("/offlineTrackApi/offlineTrackUploaded")
    Observable<Response<MaiCommonResult<Boolean>>> offlineTrackUploaded(@Body RequestBody body);

    @POST("/accountApi/V4/deleteAccoutNotify")
    Observable<Response<MaiCommonResult<Boolean>>> deleteAccountNotify(@Body RequestBody body);

    @POST("/accountApi/V4/accountNotifyRead")
    Observable<Response<MaiCommonResult<Boolean>>> accountNotifyRead(@Body RequestBody body);

    @POST("/accountApi/V4/getAccountNotifyList")
    Observable<Response<MaiCommonResult<NotifyMsgWrap>>> getAccountNotifyList(@Body RequestBody body);

    /**
     * The overview returns NotifyOverViewWrap, while getUnreadAccountNotify returns a NotifyPage,
     * so the notification calls do not share one result type.
     */
    @POST("/accountApi/V4/getAccountNotifyOverview")
    Observable<Response<MaiCommonResult<NotifyOverViewWrap>>> getAccountNotifyOverview(@Body RequestBody body);

    @POST("/accountApi/V2/xiaomiUserLogin")
    Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> xiaomiUserLogin(@Body RequestBody body);

    @POST("accountApi/V3/userRegist")
    Observable<Response<MaiCommonResult<UserToken>>> userRegist(@Body RequestBody body);

    @POST("/accountApi/V3/fdsGetUploadPresignedUrl")
    Observable<Response<MaiCommonResult<String>>> fdsGetUploadPresignedUrl(@Body RequestBody body);

    @POST("/accountApi/V3/fdsObjectUploaded")
    Observable<Response<MaiCommonResult<String>>> fdsObjectUploaded(@Body RequestBody body);

    @POST("/accountApi/V4/getDeviceTripOverview")
    Observable<Response<MaiCommonResult<WheelPathReDesignBean>>> getDeviceTripOverview(@Body RequestBody body);

    @POST("/UserspaceApi/getFileDetails")
    Observable<Response<MaiCommonResult<List<CloudGalleryFileDetail>>>> getFileDetails(@Body RequestBody body);

    @POST("/UserspaceApi/recycleFile")
    Observable<Response<MaiCommonResult<List<String>>>> recycleFile(@Body RequestBody body);

    /**
     * getFilesByUser, getUserSpaceBrief and getWillExpireFiles all return CloudGalleryOverView, so
     * the payload type alone does not show which query filled it. recycleFile returns a list of
     * Strings.
     */
    @POST("/UserspaceApi/getFilesByUser")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getFilesByUser(@Body RequestBody body);

    @POST("/UserspaceApi/getUserSpaceBrief")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getUserSpaceBrief(@Body RequestBody body);

    @POST("/UserspaceApi/getWillExpireFiles")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getWillExpireFiles(@Body RequestBody body);

    @POST("/UserspaceApi/getDeviceStats")
    Observable<Response<MaiCommonResult<List<CloudGalleryDevice>>>> getDeviceStats(@Body RequestBody body);

    @POST("/mobiledataApi/V3/simHomestreamSearch")
    Observable<Response<MaiCommonResult<List<SimCardInfo>>>> simHomestreamSearch(@Body RequestBody body);

    @POST("/accountApi/V4/getUserCountryCode")
    Observable<Response<MaiCommonResult<CountryCode>>> getUserCountryCode(@Body RequestBody body);

    @POST("accountApi/V2/updateUserAgreementVersion")
    Observable<Response<MaiCommonResult<Boolean>>> updateUserAgreementVersion(@Body RequestBody body);

    /**
     * The version comes back as a boxed Integer, and the update call above returns a Boolean.
     * Unboxing either without a null check throws when the payload is absent.
     */
    @POST("accountApi/V2/getUserAgreementVersion")
    Observable<Response<MaiCommonResult<Integer>>> getUserAgreementVersion(@Body RequestBody body);

    @POST("/accountApi/V2/updateDeviceToken")
    Observable<Response<MaiCommonResult<Boolean>>> updateDeviceToken(@Body RequestBody body);

    @POST("/accountApi/V2/getAllDeviceForUser")
    Observable<Response<MaiCommonResult<AccountDeviceDataPage>>> getAllDeviceForUser(@Body RequestBody body);

    /**
     * The payload is declared as Object, so callers must inspect or cast whatever the configured
     * converter produces.
     */
    @POST("/h5/proxy/api/request")
    Observable<Response<MaiCommonResult<Object>>> proxyRequest(@Body RequestBody body);

    @POST("/communityApi/getMedalCountByUser")
    Observable<Response<MaiCommonResult<Integer>>> getMedalCountByUser(@Body RequestBody body);

    @POST("/communityApi/getMedalDetail")
    Observable<Response<MaiCommonResult<List<Medal>>>> getMedalDetail(@Body RequestBody body);

    @POST("/communityApi/getUserMedalList")
    Observable<Response<MaiCommonResult<List<MedalGroup>>>> getUserMedalList(@Body RequestBody body);

    /**
     * shareFeed, viewFeedCount, pickFeed and getMedalCountByUser all return a boxed Integer, which
     * needs a null check before unboxing.
     */
    @POST("/communityApi/shareFeed")
    Observable<Response<MaiCommonResult<Integer>>> shareFeed(@Body RequestBody body);

    @POST("/communityApi/viewFeedCount")
    Observable<Response<MaiCommonResult<Integer>>> viewFeedCount(@Body RequestBody body);

    @POST("/communityApi/userHomePage")
    Observable<Response<MaiCommonResult<List<Feed>>>> getUserHomePage(@Body RequestBody body);

    @POST("/communityApi/getUserInfoById")
    Observable<Response<MaiCommonResult<Feed.FeedUserInfo>>> getUserInfoById(@Body RequestBody body);

    @POST("/communityApi/replyFeed")
    Observable<Response<MaiCommonResult<String>>> replyFeed(@Body RequestBody body);

    /**
     * Both board-list calls return List of FeedBoard from separate paths: one for browsing and one
     * for publishing.
     */
    @POST("/communityApi/getBoardList")
    Observable<Response<MaiCommonResult<List<FeedBoard>>>> getBoardList(@Body RequestBody body);

    @POST("/communityApi/getBoardListForPublish")
    Observable<Response<MaiCommonResult<List<FeedBoard>>>> getBoardListForPublish(@Body RequestBody body);

    @POST("/communityApi/getFeedList")
    Observable<Response<MaiCommonResult<List<Feed>>>> getFeedList(@Body RequestBody body);

    @POST("/communityApi/getFeedDetail")
    Observable<Response<MaiCommonResult<Feed>>> getFeedDetail(@Body RequestBody body);

    @POST("/communityApi/deleteFeed")
    Observable<Response<MaiCommonResult<Boolean>>> deleteFeed(@Body RequestBody body);

    @POST("/communityApi/pickFeed")
    Observable<Response<MaiCommonResult<Integer>>> pickFeed(@Body RequestBody body);

    @POST("/communityApi/reportFeed")
    Observable<Response<MaiCommonResult<Boolean>>> reportFeed(@Body RequestBody body);

    /**
     * Community banners come back as DBBanner, while getHomeLogos below returns BannerV2, so the
     * two banner lists cannot be mixed without conversion.
     */
    @POST("/communityApi/getBannerList")
    Observable<Response<MaiCommonResult<List<DBBanner>>>> getBannerList(@Body RequestBody body);

    @POST("/communityApi/getReplyList")
    Observable<Response<MaiCommonResult<FeedReplyList>>> getReplyList(@Body RequestBody body);


    @POST("/carpositionApi/getHistoryDeviceTrackWithTripId")
    Observable<Response<MaiCommonResult<String>>> getHistoryDeviceTrackWithTripId(@Body RequestBody body);

    /**
     * The two mail calls that follow use a separate mailApi prefix. One returns a List of
     * SubscribeObj, and the other returns a Boolean after posting the updated list.
     */
    @POST("/advertisementApiV2/getHomeLogos")
    Observable<Response<MaiCommonResult<List<BannerV2>>>> getHomeLogos(@Body RequestBody body);
    /**
     * 订阅列表获取
     */
    @POST("/mailApi/getUnsubscribeList")
    Observable<Response<MaiCommonResult<List<SubscribeObj>>>> getUnsubscribeList(@Body RequestBody body);

    /**
     * 退订
     */
    @POST("/mailApi/updateUnsubscribeList")
    Observable<Response<MaiCommonResult<Boolean>>> updateUnsubscribeList(@Body RequestBody body);

}
