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

import io.reactivex.b0_2;

import java.util.List;

import okhttp3.f0_2;

import retrofit2.z_2;

import yb.f_2;
import yb.o_2;
import yb.y_2;

/**
 * Every endpoint returns the same outer wrapper, and all but fetchUrl carry their payload in
 * MaiCommonResult. All but getTimestamp and fetchUrl take exactly one f0_2 body. Path strings mix
 * a leading slash with none, and V2 with v2. Nothing here normalises them, so keep each one
 * exactly as written.
 */
public interface MiDriveApiService {

    @o_2("/carserviceApi/V3/addAccountCar")
    b0_2<z_2<MaiCommonResult<Long>>> addAccountCar(@yb.a_2 f0_2 body);

    @o_2("/advertisementApiV2/getAdvertisementTargetURL")
    b0_2<z_2<MaiCommonResult<String>>> getAdvertisementTargetUrl(@yb.a_2 f0_2 body);

    @o_2("accountApi/V3/changePwd")
    b0_2<z_2<MaiCommonResult<String>>> changePassword(@yb.a_2 f0_2 body);

    @o_2("accountApi/V2/getFeedbackAttachmentUploadInfo")
    b0_2<z_2<MaiCommonResult<UploadFileToken>>> getFeedbackAttachmentUploadInfo(@yb.a_2 f0_2 body);

    @o_2("accountApi/V2/addAccountFeedBack")
    b0_2<z_2<MaiCommonResult<Boolean>>> addAccountFeedBack(@yb.a_2 f0_2 body);

    /**
     * The V2 variant returns a String payload, while addAccountFeedBack returns a Boolean. Moving
     * a caller between them changes the type it must handle.
     */
    @o_2("accountApi/V2/addAccountFeedBackV2")
    b0_2<z_2<MaiCommonResult<String>>> addAccountFeedBackV2(@yb.a_2 f0_2 body);

    @o_2("accountApi/V2/getFeedbackAttachmentUploadUrl")
    b0_2<z_2<MaiCommonResult<UploadUrlModel>>> getFeedbackAttachmentUploadUrl(@yb.a_2 f0_2 body);

    /**
     * Unlike getFeedbackAttachmentUploadUrl, which returns one UploadUrlModel, this returns a
     * List, so callers must handle zero or several entries.
     */
    @o_2("accountApi/V2/getFeedbackAttachmentUploadUrlV2")
    b0_2<z_2<MaiCommonResult<List<UploadUrlModel>>>> getFeedbackAttachmentUploadUrlV2(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V3/getFaceImageUploadInfo")
    b0_2<z_2<MaiCommonResult<UploadFileToken>>> getFaceImageUploadInfo(@yb.a_2 f0_2 body);

    @o_2("accountApi/channel/facebookBind")
    b0_2<z_2<MaiCommonResult<Common3rdAccountBind>>> facebookBind(@yb.a_2 f0_2 body);

    /**
     * This is the only entry with no fixed path: the whole target comes from remote. Its result is
     * a bare String with no MaiCommonResult around it, so callers get no wrapper fields to check.
     */
    @f_2
    b0_2<z_2<String>> fetchUrl(@y_2 String remote);

    @o_2("accountApi/channel/emailAuthentication")
    b0_2<z_2<MaiCommonResult<UserToken>>> emailAuthentication(@yb.a_2 f0_2 body);

    @o_2("accountApi/channel/facebookUnbind")
    b0_2<z_2<MaiCommonResult<Boolean>>> facebookUnbind(@yb.a_2 f0_2 body);

    @o_2("accountApi/channel/facebookLogin")
    b0_2<z_2<MaiCommonResult<ThirdPartyUserToken>>> facebookLogin(@yb.a_2 f0_2 body);

    @o_2("accountApi/channel/googleBind")
    b0_2<z_2<MaiCommonResult<Common3rdAccountBind>>> googleBind(@yb.a_2 f0_2 body);

    @o_2("accountApi/channel/googleLogin")
    b0_2<z_2<MaiCommonResult<ThirdPartyUserToken>>> googleLogin(@yb.a_2 f0_2 body);

    @o_2("accountApi/channel/googleUnbind")
    b0_2<z_2<MaiCommonResult<Boolean>>> googleUnbind(@yb.a_2 f0_2 body);

    @o_2("accountApi/channel/oauthRegist")
    b0_2<z_2<MaiCommonResult<UserToken>>> oauthRegist(@yb.a_2 f0_2 body);

    /**
     * Unlike the facebook, google, wechat and xiaomi logins, this returns UserToken rather than
     * ThirdPartyUserToken.
     */
    @o_2("accountApi/channel/twitterLogin")
    b0_2<z_2<MaiCommonResult<UserToken>>> twitterLogin(@yb.a_2 f0_2 body);

    /**
     * This returns a String, while the other unbind endpoints return Boolean.
     */
    @o_2("accountApi/channel/twitterUnbind")
    b0_2<z_2<MaiCommonResult<String>>> twitterUnbind(@yb.a_2 f0_2 body);

    @o_2("accountApi/channel/getTwitterAuthUrl")
    b0_2<z_2<MaiCommonResult<String>>> getTwitterAuthUrl(@yb.a_2 f0_2 body);

    @o_2("/accountApi/channel/userOAuthList")
    b0_2<z_2<MaiCommonResult<UserOauthList>>> userOAuthList(@yb.a_2 f0_2 body);

    @o_2("/accountApi/channel/wechatUnbind")
    b0_2<z_2<MaiCommonResult<Boolean>>> wechatUnbind(@yb.a_2 f0_2 body);

    @o_2("/accountApi/channel/xiaomiBind")
    b0_2<z_2<MaiCommonResult<Common3rdAccountBind>>> xiaomiBind(@yb.a_2 f0_2 body);

    @o_2("/accountApi/channel/xiaomiUnbind")
    b0_2<z_2<MaiCommonResult<Boolean>>> xiaomiUnbind(@yb.a_2 f0_2 body);

    @o_2("/accountApi/getAccountNotify")
    b0_2<z_2<MaiCommonResult<NotifyMsgWrap>>> getAccountNotify(@yb.a_2 f0_2 body);

    @o_2("accountApi/V3/emailChange")
    b0_2<z_2<MaiCommonResult<String>>> emailChange(@yb.a_2 f0_2 body);

    @o_2("accountApi/V3/sendUserVerifyCode")
    b0_2<z_2<MaiCommonResult<String>>> sendUserVerifyCode(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V3/getFaceImageUploadPresignedUrl")
    b0_2<z_2<MaiCommonResult<UploadFileToken>>> getFaceImageUploadPresignedUrl(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V3/s3ObjectUploaded")
    b0_2<z_2<MaiCommonResult<String>>> s3ObjectUploaded(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V3/faceImageUploaded")
    b0_2<z_2<MaiCommonResult<String>>> faceImageUploaded(@yb.a_2 f0_2 body);

    /**
     * This returns the URL as a plain String, whereas getFaceImageUploadPresignedUrl returns an
     * UploadFileToken.
     */
    @o_2("/accountApi/V3/s3GetUploadPresignedUrl")
    b0_2<z_2<MaiCommonResult<String>>> s3GetUploadPresignedUrl(@yb.a_2 f0_2 body);

    @o_2("accountApi/V3/userLoginPwd")
    b0_2<z_2<MaiCommonResult<UserToken>>> userLoginPwd(@yb.a_2 f0_2 body);

    @o_2("/accountApi/channel/wechatLogin")
    b0_2<z_2<MaiCommonResult<ThirdPartyUserToken>>> wechatLogin(@yb.a_2 f0_2 body);

    @o_2("/accountApi/channel/wechatBind")
    b0_2<z_2<MaiCommonResult<Common3rdAccountBind>>> wechatBind(@yb.a_2 f0_2 body);

    @o_2("baseServiceApi/V2/getDeviceConfFileUrl")
    b0_2<z_2<MaiCommonResult<String>>> getDeviceConfFileUrl(@yb.a_2 f0_2 body);

    /**
     * This is the only endpoint with no argument at all. The payload is a boxed Long, so unboxing
     * a missing value throws NullPointerException.
     */
    @o_2("baseServiceApi/V2/getTs")
    b0_2<z_2<MaiCommonResult<Long>>> getTimestamp();

    @o_2("/userDataSecurityApi/accountDataDownload")
    b0_2<z_2<MaiCommonResult<UserRightModel.DownloadData>>> accountDataDownload(@yb.a_2 f0_2 body);

    @o_2("/userDataSecurityApi/createAccountDataDownload")
    b0_2<z_2<MaiCommonResult<UserRightModel.DownloadData>>> createAccountDataDownload(@yb.a_2 f0_2 body);

    @o_2("/userDataSecurityApi/refreshDownloadUrl")
    b0_2<z_2<MaiCommonResult<UserRightModel.DownloadData>>> refreshDownloadUrl(@yb.a_2 f0_2 body);

    @o_2("/userDataSecurityApi/closeAccount")
    b0_2<z_2<MaiCommonResult<UserRightModel.CloseStatus>>> closeAccount(@yb.a_2 f0_2 body);

    @o_2("/userDataSecurityApi/closeAccountCancel")
    b0_2<z_2<MaiCommonResult<UserRightModel.CloseStatus>>> closeAccountCancel(@yb.a_2 f0_2 body);

    @o_2("accountApi/V3/userLogOut")
    b0_2<z_2<MaiCommonResult<Boolean>>> userLogOut(@yb.a_2 f0_2 body);

    @o_2("/baseServiceApi/V2/apr")
    b0_2<z_2<MaiCommonResult<Long>>> getApr(@yb.a_2 f0_2 body);

    @o_2("/Account3rdPartyAuthApi/add3rdPartyAuth")
    b0_2<z_2<MaiCommonResult<Boolean>>> add3rdPartyAuth(@yb.a_2 f0_2 body);

    @o_2("/Account3rdPartyAuthApi/delete3rdPartyAuth")
    b0_2<z_2<MaiCommonResult<Boolean>>> delete3rdPartyAuth(@yb.a_2 f0_2 body);

    @o_2("Account3rdPartyAuthApi/get3rdPartyAuthList")
    b0_2<z_2<MaiCommonResult<List<ThirdPartyAuth>>>> get3rdPartyAuthList(@yb.a_2 f0_2 body);

    @o_2("/accountApi/getUnreadAccountNotify")
    b0_2<z_2<MaiCommonResult<NotifyPage>>> getUnreadAccountNotify(@yb.a_2 f0_2 body);

    @o_2("/accountApi/logicallyDeleted")
    b0_2<z_2<MaiCommonResult<Boolean>>> logicallyDeleted(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V4/getAccountUserPushSwitch")
    b0_2<z_2<MaiCommonResult<AccountUserPushSwitch>>> getAccountUserPushSwitch(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V4/setAccountUserPushSwitch")
    b0_2<z_2<MaiCommonResult<Boolean>>> setAccountUserPushSwitch(@yb.a_2 f0_2 body);

    /**
     * This yields the same SocketAccessInfo type as getWebsocketAddressForApp but comes from the
     * cardeviceApi path, so the two addresses are not interchangeable by path.
     */
    @o_2("/cardeviceApi/getWebsocketAddressForApp")
    b0_2<z_2<MaiCommonResult<SocketAccessInfo>>> getCardWebsocketAddress(@yb.a_2 f0_2 body);

    @o_2("/dashcamApi/getTutkToken")
    b0_2<z_2<MaiCommonResult<TutkDeviceInfo>>> getTutkToken(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V3/getWebsocketAddressForApp")
    b0_2<z_2<MaiCommonResult<SocketAccessInfo>>> getWebsocketAddressForApp(@yb.a_2 f0_2 body);

    @o_2("/aplipayApi/v2/orderAlipay")
    b0_2<z_2<MaiCommonResult<String>>> alipayOrder(@yb.a_2 f0_2 body);

    /**
     * The WeChat order returns a structured WechatPayRequestInfo, while alipayOrder returns only a
     * String.
     */
    @o_2("/wxpayApi/v2/orderWxpay")
    b0_2<z_2<MaiCommonResult<WechatPayRequestInfo>>> orderWxpay(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V4/synUserConfig")
    b0_2<z_2<MaiCommonResult<UserConfigResult>>> synUserConfig(@yb.a_2 f0_2 body);

    /**
     * This path differs from getHistoryDeviceTrackWithTripId only by the V2 segment, and both
     * payloads are String. Pick the method by path, not by payload type.
     */
    @o_2("/carpositionApi/V2/getHistoryDeviceTrackWithTripId")
    b0_2<z_2<MaiCommonResult<String>>> getHistoryDeviceTrackWithTripIdV2(@yb.a_2 f0_2 body);

    @o_2("/versionApi/V2/checkNewAppVersion")
    b0_2<z_2<MaiCommonResult<AppOtaInfo>>> checkNewAppVersion(@yb.a_2 f0_2 body);

    @o_2("/versionApi/V2/checkNewRomFromApp")
    b0_2<z_2<MaiCommonResult<AppOtaInfo>>> checkNewRomFromApp(@yb.a_2 f0_2 body);

    @o_2("/offlineTrackApi/getUploadToken")
    b0_2<z_2<MaiCommonResult<UploadToken>>> getOfflineUploadToken(@yb.a_2 f0_2 body);

    @o_2("/offlineTrackApi/getOfflineTrackDownloadUrl")
    b0_2<z_2<MaiCommonResult<String>>> getOfflineTrackDownloadUrl(@yb.a_2 f0_2 body);

    @o_2("/offlineTrackApi/offlineTrackUploaded")
    b0_2<z_2<MaiCommonResult<Boolean>>> offlineTrackUploaded(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V4/deleteAccoutNotify")
    b0_2<z_2<MaiCommonResult<Boolean>>> deleteAccountNotify(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V4/accountNotifyRead")
    b0_2<z_2<MaiCommonResult<Boolean>>> accountNotifyRead(@yb.a_2 f0_2 body);

    /**
     * This returns the same NotifyMsgWrap type as getAccountNotify, but from the V4 path.
     */
    @o_2("/accountApi/V4/getAccountNotifyList")
    b0_2<z_2<MaiCommonResult<NotifyMsgWrap>>> getAccountNotifyList(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V4/getAccountNotifyOverview")
    b0_2<z_2<MaiCommonResult<NotifyOverViewWrap>>> getAccountNotifyOverview(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V2/xiaomiUserLogin")
    b0_2<z_2<MaiCommonResult<ThirdPartyUserToken>>> xiaomiUserLogin(@yb.a_2 f0_2 body);

    @o_2("accountApi/V3/userRegist")
    b0_2<z_2<MaiCommonResult<UserToken>>> userRegist(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V3/fdsGetUploadPresignedUrl")
    b0_2<z_2<MaiCommonResult<String>>> fdsGetUploadPresignedUrl(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V3/fdsObjectUploaded")
    b0_2<z_2<MaiCommonResult<String>>> fdsObjectUploaded(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V4/getDeviceTripOverview")
    b0_2<z_2<MaiCommonResult<WheelPathReDesignBean>>> getDeviceTripOverview(@yb.a_2 f0_2 body);

    @o_2("/UserspaceApi/getFileDetails")
    b0_2<z_2<MaiCommonResult<List<CloudGalleryFileDetail>>>> getFileDetails(@yb.a_2 f0_2 body);

    @o_2("/UserspaceApi/recycleFile")
    b0_2<z_2<MaiCommonResult<List<String>>>> recycleFile(@yb.a_2 f0_2 body);

    /**
     * getFilesByUser, getUserSpaceBrief and getWillExpireFiles all decode into
     * CloudGalleryOverView. Which fields are filled depends on the endpoint, not the type.
     */
    @o_2("/UserspaceApi/getFilesByUser")
    b0_2<z_2<MaiCommonResult<CloudGalleryOverView>>> getFilesByUser(@yb.a_2 f0_2 body);

    @o_2("/UserspaceApi/getUserSpaceBrief")
    b0_2<z_2<MaiCommonResult<CloudGalleryOverView>>> getUserSpaceBrief(@yb.a_2 f0_2 body);

    @o_2("/UserspaceApi/getWillExpireFiles")
    b0_2<z_2<MaiCommonResult<CloudGalleryOverView>>> getWillExpireFiles(@yb.a_2 f0_2 body);

    @o_2("/UserspaceApi/getDeviceStats")
    b0_2<z_2<MaiCommonResult<List<CloudGalleryDevice>>>> getDeviceStats(@yb.a_2 f0_2 body);

    @o_2("/mobiledataApi/V3/simHomestreamSearch")
    b0_2<z_2<MaiCommonResult<List<SimCardInfo>>>> simHomestreamSearch(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V4/getUserCountryCode")
    b0_2<z_2<MaiCommonResult<CountryCode>>> getUserCountryCode(@yb.a_2 f0_2 body);

    @o_2("accountApi/V2/updateUserAgreementVersion")
    b0_2<z_2<MaiCommonResult<Boolean>>> updateUserAgreementVersion(@yb.a_2 f0_2 body);

    /**
     * The payload is a boxed Integer, so unboxing a missing value throws NullPointerException.
     */
    @o_2("accountApi/V2/getUserAgreementVersion")
    b0_2<z_2<MaiCommonResult<Integer>>> getUserAgreementVersion(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V2/updateDeviceToken")
    b0_2<z_2<MaiCommonResult<Boolean>>> updateDeviceToken(@yb.a_2 f0_2 body);

    @o_2("/accountApi/V2/getAllDeviceForUser")
    b0_2<z_2<MaiCommonResult<AccountDeviceDataPage>>> getAllDeviceForUser(@yb.a_2 f0_2 body);

    /**
     * The payload is declared as Object, so no model type is bound here. Callers must inspect the
     * runtime value themselves.
     */
    @o_2("/h5/proxy/api/request")
    b0_2<z_2<MaiCommonResult<Object>>> proxyRequest(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getMedalCountByUser")
    b0_2<z_2<MaiCommonResult<Integer>>> getMedalCountByUser(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getMedalDetail")
    b0_2<z_2<MaiCommonResult<List<Medal>>>> getMedalDetail(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getUserMedalList")
    b0_2<z_2<MaiCommonResult<List<MedalGroup>>>> getUserMedalList(@yb.a_2 f0_2 body);

    @o_2("/communityApi/shareFeed")
    b0_2<z_2<MaiCommonResult<Integer>>> shareFeed(@yb.a_2 f0_2 body);

    @o_2("/communityApi/viewFeedCount")
    b0_2<z_2<MaiCommonResult<Integer>>> viewFeedCount(@yb.a_2 f0_2 body);

    @o_2("/communityApi/userHomePage")
    b0_2<z_2<MaiCommonResult<List<Feed>>>> getUserHomePage(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getUserInfoById")
    b0_2<z_2<MaiCommonResult<Feed.FeedUserInfo>>> getUserInfoById(@yb.a_2 f0_2 body);

    @o_2("/communityApi/replyFeed")
    b0_2<z_2<MaiCommonResult<String>>> replyFeed(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getBoardList")
    b0_2<z_2<MaiCommonResult<List<FeedBoard>>>> getBoardList(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getBoardListForPublish")
    b0_2<z_2<MaiCommonResult<List<FeedBoard>>>> getBoardListForPublish(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getFeedList")
    b0_2<z_2<MaiCommonResult<List<Feed>>>> getFeedList(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getFeedDetail")
    b0_2<z_2<MaiCommonResult<Feed>>> getFeedDetail(@yb.a_2 f0_2 body);

    @o_2("/communityApi/deleteFeed")
    b0_2<z_2<MaiCommonResult<Boolean>>> deleteFeed(@yb.a_2 f0_2 body);

    @o_2("/communityApi/pickFeed")
    b0_2<z_2<MaiCommonResult<Integer>>> pickFeed(@yb.a_2 f0_2 body);

    @o_2("/communityApi/reportFeed")
    b0_2<z_2<MaiCommonResult<Boolean>>> reportFeed(@yb.a_2 f0_2 body);

    /**
     * The community banner list decodes into DBBanner, while getHomeLogos uses BannerV2. The two
     * lists are not interchangeable.
     */
    @o_2("/communityApi/getBannerList")
    b0_2<z_2<MaiCommonResult<List<DBBanner>>>> getBannerList(@yb.a_2 f0_2 body);

    @o_2("/communityApi/getReplyList")
    b0_2<z_2<MaiCommonResult<FeedReplyList>>> getReplyList(@yb.a_2 f0_2 body);


    @o_2("/carpositionApi/getHistoryDeviceTrackWithTripId")
    b0_2<z_2<MaiCommonResult<String>>> getHistoryDeviceTrackWithTripId(@yb.a_2 f0_2 body);

    @o_2("/advertisementApiV2/getHomeLogos")
    b0_2<z_2<MaiCommonResult<List<BannerV2>>>> getHomeLogos(@yb.a_2 f0_2 body);
    /**
     * 订阅列表获取
     */
    @o_2("/mailApi/getUnsubscribeList")
    b0_2<z_2<MaiCommonResult<List<SubscribeObj>>>> getUnsubscribeList(@yb.a_2 f0_2 body);

    /**
     * 退订
     */
    @o_2("/mailApi/updateUnsubscribeList")
    b0_2<z_2<MaiCommonResult<Boolean>>> updateUnsubscribeList(@yb.a_2 f0_2 body);

}
