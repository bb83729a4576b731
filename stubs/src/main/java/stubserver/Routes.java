/*
 * Every handler keeps its state in in-memory maps here and in CloudServer, so accounts, devices,
 * feeds and files last only as long as the process, and resetState clears only this class's maps.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import static stubserver.CloudServer.ACCOUNTS;
import static stubserver.CloudServer.ACCOUNT_EXISTS;
import static stubserver.CloudServer.Account;
import static stubserver.CloudServer.ApiError;
import static stubserver.CloudServer.BAD_PARAMETER;
import static stubserver.CloudServer.CARS;
import static stubserver.CloudServer.CLOSE_ACCOUNT_DELAY_MS;
import static stubserver.CloudServer.DEVICES;
import static stubserver.CloudServer.FEEDS;
import static stubserver.CloudServer.FILES;
import static stubserver.CloudServer.NO_ACCOUNT;
import static stubserver.CloudServer.RELEASES;
import static stubserver.CloudServer.REPLIES;
import static stubserver.CloudServer.Req;
import static stubserver.CloudServer.TOKENS;
import static stubserver.CloudServer.VERIFY_CODES;
import static stubserver.CloudServer.WRONG_PASSWORD;

/**
 * The paths of the cloud stand-in (see CloudServer), grouped by service.
 */
final class Routes {
    private static final Random RANDOM = new Random();

    private Routes() {
    }

    static void register() {
        base();
        account();
        userData();
        devices();
        deviceServices();
        cars();
        community();
        notifications();
        files();
        advertisements();
        userspace();
    }

    // ---- baseServiceApi, versionApi ----
    private static void base() {
        CloudServer.route("/baseServiceApi/V2/getTs", req -> System.currentTimeMillis());
        CloudServer.route("/baseServiceApi/V2/apr", req -> System.currentTimeMillis());
        CloudServer.route("/baseServiceApi/V2/getWeatherForecastInt", req -> {
            Double lat = req.body.getDouble("lat");
            Double lng = req.body.getDouble("lng");
            if (lat == null || lng == null) {
                throw new ApiError(BAD_PARAMETER, "lat and lng are required");
            }
            // A plain climate model: warmer near the equator, a daily swing by longitude.
            int temperature = (int) Math.round(30 - Math.abs(lat) * 0.5 + 4 * Math.sin(Math.toRadians(lng)));
            JSONObject weather = new JSONObject();
            weather.put("temperature", temperature);
            weather.put("desc", temperature >= 25 ? "sunny" : temperature >= 12 ? "cloudy" : "cold");
            weather.put("pm25", (int) (Math.abs(lat * 7 + lng * 3) % 150));
            weather.put("createTime", System.currentTimeMillis());
            return weather;
        });
        CloudServer.route("/versionApi/V2/checkNewRomFromApp", ROUTE_ROM_CHECK);
        CloudServer.route("/versionApi/V2/checkNewAppVersion", ROUTE_ROM_CHECK);
        CloudServer.route("/accountApi/V2/getConfFileUrl", req -> CloudServer.confFileUrl(req.lng("channel")));
        CloudServer.route("/baseServiceApi/V2/getDeviceConfFileUrl", req -> CloudServer.confFileUrl(req.lng("channel")));
    }

    /**
     * Firmware and app version check: the release published for deviceType/deviceModule when it is
     * newer than baseVersion.
     */
    private static final CloudServer.Route ROUTE_ROM_CHECK = req -> {
        JSONObject release = RELEASES.get(req.str("deviceType") + "-" + req.str("deviceModule"));
        String base = req.str("baseVersion");
        JSONObject answer = new JSONObject();
        if (release != null && (base == null || compareVersions(release.getString("version"), base) > 0)) {
            answer.putAll(release);
        } else {
            answer.put("newVersion", false);
            answer.put("version", base);
        }
        answer.put("deviceId", req.str("deviceId"));
        answer.put("queryTime", System.currentTimeMillis());
        return answer;
    };

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    // ---- accountApi: codes, register, login, password, profile ----
    private static void account() {
        CloudServer.Route sendCode = req -> {
            CloudServer.checkAccountSig(req, false);
            String name = req.body.getString("email") != null ? req.body.getString("email") : req.body.getString("mobile");
            if (name == null || name.isEmpty()) {
                throw new ApiError(BAD_PARAMETER, "email or mobile is required");
            }
            // An address that unsubscribed from all mail gets no code, only the time it did so.
            if (UNSUBSCRIBED.containsKey(name)) {
                throw new ApiError(MAIL_UNSUBSCRIBED, "address unsubscribed", UNSUBSCRIBED.get(name));
            }
            // codes to change an account's email (4) or mobile (5) go only to an address no account holds
            int type = req.integer("type", 0);
            if ((type == 4 || type == 5) && CloudServer.byName(req.body.getString("email"), req.body.getString("mobile")) != null) {
                throw new ApiError(ACCOUNT_EXISTS, "account exists");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            VERIFY_CODES.put(name, code);
            System.out.println("cloud stand-in: verify code for " + name + " is " + code);
            return "ok";
        };
        CloudServer.route("/accountApi/V3/sendUserVerifyCode", sendCode);
        // The recovery mail subscribes the address again (the stand-in's recipient follows its link).
        CloudServer.route("/accountApi/V3/sendMailToRecoverUnsubscribe", req -> {
            CloudServer.checkAccountSig(req, false);
            String name = req.body.getString("email") != null ? req.body.getString("email") : req.body.getString("mobile");
            if (name == null || UNSUBSCRIBED.remove(name) == null) {
                throw new ApiError(BAD_PARAMETER, "address is subscribed");
            }
            return true;
        });
        CloudServer.route("/accountApi/V2/userGetVerifyCode", req -> {
            String mobile = req.str("mobile");
            if (mobile == null) {
                throw new ApiError(BAD_PARAMETER, "mobile is required");
            }
            // Signed with channel 0 over the mobile (VerifyCodeService), under the key "sign".
            if (!new com.mibetro.key.MibetroKeyUtils().b(0L, req.lng("ts"), mobile).equalsIgnoreCase(String.valueOf(req.str("sign")))) {
                throw new ApiError(BAD_PARAMETER, "signature mismatch");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            VERIFY_CODES.put(mobile, code);
            System.out.println("cloud stand-in: verify code for " + mobile + " is " + code);
            return "ok";
        });
        CloudServer.route("/accountApi/V3/userRegist", req -> {
            CloudServer.checkAccountSig(req, true);
            String email = req.body.getString("email");
            String mobile = req.body.getString("mobile");
            if (CloudServer.byName(email, mobile) != null) {
                throw new ApiError(ACCOUNT_EXISTS, "account exists");
            }
            CloudServer.checkCode(email != null ? email : mobile, req.str("verifyCode"));
            Account account = new Account();
            account.id = CloudServer.nextId();
            account.email = email;
            account.mobile = mobile;
            account.passWord = req.str("passWord");
            String name = account.userName();
            account.nickName = name == null ? "user" + account.id : name.replaceAll("@.*", "");
            ACCOUNTS.put(account.id, account);
            return CloudServer.session(account, req.lng("channel"));
        });
        CloudServer.route("/accountApi/V3/userLoginPwd", req -> {
            CloudServer.checkAccountSig(req, true);
            Account account = CloudServer.byName(req.body.getString("email"), req.body.getString("mobile"));
            if (account == null) {
                throw new ApiError(NO_ACCOUNT, "no such account");
            }
            if (account.passWord == null || !account.passWord.equals(req.str("passWord"))) {
                throw new ApiError(WRONG_PASSWORD, "wrong password");
            }
            if (req.str("deviceToken") != null) {
                account.deviceToken = req.str("deviceToken");
            }
            return CloudServer.session(account, req.lng("channel"));
        });
        CloudServer.route("/accountApi/V2/userLogin", req -> {
            String mobile = req.str("mobile");
            if (mobile == null) {
                throw new ApiError(BAD_PARAMETER, "mobile is required");
            }
            CloudServer.checkCode(mobile, req.str("mobileVerifyCode"));
            Account account = CloudServer.byName(null, mobile);
            if (account == null) {
                account = new Account();
                account.id = CloudServer.nextId();
                account.mobile = mobile;
                account.nickName = "user" + account.id;
                ACCOUNTS.put(account.id, account);
            }
            return CloudServer.session(account, req.lng("channel"));
        });
        CloudServer.route("/accountApi/V3/changePwd", req -> {
            CloudServer.checkAccountSig(req, true);
            String email = req.body.getString("email");
            String mobile = req.body.getString("mobile");
            Account account = CloudServer.byName(email, mobile);
            if (account == null) {
                throw new ApiError(NO_ACCOUNT, "no such account");
            }
            CloudServer.checkCode(email != null ? email : mobile, req.str("verifyCode"));
            account.passWord = req.str("passWord");
            TOKENS.values().removeIf(id -> id == account.id);
            return "ok";
        });
        CloudServer.route("/accountApi/V3/userLogOut", req -> {
            CloudServer.Account account = CloudServer.optUser(req);
            if (account == null) {
                throw new ApiError(CloudServer.LOGIN_EXPIRED, "login expired");
            }
            TOKENS.remove(req.str("token"));
            return true;
        });
        CloudServer.route("/accountApi/getAllUserInfo", req -> {
            Account account = CloudServer.user(req);
            JSONObject all = new JSONObject();
            all.put("accountUser", CloudServer.accountUser(account));
            all.put("accountUserInfo", CloudServer.userInfo(account));
            return all;
        });
        CloudServer.route("/accountApi/updateUserInfo", req -> {
            Account account = CloudServer.user(req);
            JSONObject b = req.body;
            if (b.containsKey("nick")) {
                account.nickName = b.getString("nick");
            }
            if (b.containsKey("avatar")) {
                account.info.put("faceImageUrl", b.getString("avatar"));
            }
            if (b.containsKey("gender")) {
                account.info.put("gender", b.getShort("gender"));
            }
            if (b.containsKey("birthday")) {
                account.info.put("birthday", b.getLong("birthday"));
            }
            if (b.containsKey("driving_experience")) {
                account.info.put("drivingExperience", Long.valueOf(b.getString("driving_experience")));
            }
            if (b.containsKey("real_name")) {
                account.info.put("realName", b.getString("real_name"));
            }
            if (b.containsKey("address")) {
                account.info.put("address", b.getString("address"));
            }
            if (b.containsKey("countryCode")) {
                account.info.put("countryCode", b.getString("countryCode"));
            }
            if (b.containsKey("mobile")) {
                account.mobile = b.getString("mobile");
            }
            if (b.containsKey("email")) {
                account.email = b.getString("email");
            }
            return CloudServer.userInfo(account);
        });
        CloudServer.route("/accountApi/V3/emailChange", req -> {
            Account account = CloudServer.user(req);
            CloudServer.checkCode(req.str("email"), req.str("verifyCode"));
            account.email = req.str("email");
            return "ok";
        });
        CloudServer.route("/accountApi/V3/mobileChange", req -> {
            Account account = CloudServer.user(req);
            CloudServer.checkCode(req.str("mobile"), req.str("verifyCode"));
            account.mobile = req.str("mobile");
            return "ok";
        });
        CloudServer.route("/accountApi/V2/getUserAgreementVersion", req -> CloudServer.user(req).agreementVersion);
        CloudServer.route("/accountApi/V2/updateUserAgreementVersion", req -> {
            CloudServer.user(req).agreementVersion = req.integer("agreementVersion", 0);
            return true;
        });
        CloudServer.route("/accountApi/V2/updateDeviceToken", req -> {
            CloudServer.user(req).deviceToken = req.str("deviceToken");
            return true;
        });
        CloudServer.route("/accountApi/V4/getAccountUserPushSwitch", req -> {
            Account account = CloudServer.user(req);
            JSONObject s = new JSONObject();
            s.put("likeSwitch", account.pushSwitch.getOrDefault("likeSwitch", true));
            s.put("replySwitch", account.pushSwitch.getOrDefault("replySwitch", true));
            s.put("dontDisturbedSwitch", account.pushSwitch.getOrDefault("dontDisturbedSwitch", false));
            return s;
        });
        CloudServer.route("/accountApi/V4/setAccountUserPushSwitch", req -> {
            Account account = CloudServer.user(req);
            for (String key : new String[]{"likeSwitch", "replySwitch", "dontDisturbedSwitch"}) {
                if (req.body.get(key) != null) {
                    account.pushSwitch.put(key, req.body.getBoolean(key));
                }
            }
            return true;
        });
        CloudServer.route("/accountApi/V4/getUserCountryCode", req -> {
            JSONObject code = new JSONObject();
            code.put("countryCode", CloudServer.user(req).info.getString("countryCode"));
            code.put("responseType", 0);
            return code;
        });
        CloudServer.route("/accountApi/V4/synUserConfig", req -> {
            CloudServer.user(req);
            return new JSONObject();
        });
        CloudServer.route("/accountApi/V3/getAccessToken", req -> {
            Account account = CloudServer.user(req);
            JSONObject token = new JSONObject();
            token.put("token", req.str("token"));
            token.put("userId", account.id);
            token.put("expireTime", System.currentTimeMillis() + 3600_000L);
            return token;
        });
        CloudServer.route("/accountApi/V2/addAccountFeedBack", req -> {
            CloudServer.user(req);
            if (req.str("content") == null) {
                throw new ApiError(BAD_PARAMETER, "content is required");
            }
            return true;
        });
        CloudServer.route("/accountApi/V2/addAccountFeedBackV2", req -> {
            Account account = CloudServer.user(req);
            if (req.str("content") == null || req.str("content").isEmpty()) {
                throw new ApiError(BAD_PARAMETER, "content is required");
            }
            JSONObject feedback = new JSONObject();
            for (String key : new String[]{"content", "contact", "category", "deviceId", "occurrenceTime",
                    "attachmentCdnPictureNames", "attachmentCdnVideoName", "attachmentCdnDeviceLogName", "attachmentCdnAppLogName"}) {
                feedback.put(key, req.body.get(key));
            }
            feedback.put("userId", account.id);
            feedback.put("feedbackNo", String.valueOf(CloudServer.nextId()));
            FEEDBACKS.add(feedback);
            return feedback.getString("feedbackNo");
        });
        CloudServer.route("/accountApi/V2/getFeedbackAttachmentUploadUrlV2", req -> {
            // one PUT address under /files/ for each attachment, in the order given
            CloudServer.user(req);
            JSONArray files = req.body.getJSONArray("uploadObjects");
            List<JSONObject> urls = new ArrayList<>();
            for (int i = 0; files != null && i < files.size(); i++) {
                String key = "feedback-" + CloudServer.nextId() + "-" + files.getJSONObject(i).getString("fileName");
                JSONObject url = new JSONObject();
                url.put("cdnCode", "standin");
                url.put("fileName", key);
                url.put("fileType", files.getJSONObject(i).getIntValue("fileType"));
                url.put("url", CloudServer.baseUrl() + "/files/" + key);
                urls.add(url);
            }
            return urls;
        });
        CloudServer.route("/mailApi/getUnsubscribeList", req -> {
            Account account = CloudServer.user(req);
            JSONObject marketing = new JSONObject();
            marketing.put("unsubTemplateType", 1);
            marketing.put("status", MARKETING_OFF.containsKey(account.id) ? 0 : 1);
            marketing.put("unsubReason", MARKETING_OFF.get(account.id));
            JSONArray list = new JSONArray();
            list.add(marketing);
            return list;
        });
        CloudServer.route("/mailApi/updateUnsubscribeList", req -> {
            Account account = CloudServer.user(req);
            JSONArray list = req.body.getJSONArray("updateList");
            if (list == null) {
                throw new ApiError(BAD_PARAMETER, "updateList is required");
            }
            for (int i = 0; i < list.size(); i++) {
                JSONObject template = list.getJSONObject(i);
                if (template.getIntValue("unsubTemplateType") != 1) {
                    continue;
                }
                if (template.getIntValue("status") == 1) {
                    MARKETING_OFF.remove(account.id);
                } else {
                    MARKETING_OFF.put(account.id, String.valueOf(template.getString("unsubReason")));
                }
            }
            return true;
        });
        CloudServer.route("/homepageApi/loadHomepageStreams", req -> {
            CloudServer.user(req);
            return new JSONArray();
        });
        thirdParty();
        // Parking-monitor videos the account's devices upload (CloudServer.addMonitorVideo).
        CloudServer.route("/accountApi/V3/getDeviceMonitorVideoList", req -> {
            Account account = CloudServer.user(req);
            Long before = req.lng("lastTs");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject video : MONITOR_VIDEOS.values()) {
                if (video.getLongValue("userId") == account.id && (before == null || video.getLongValue("startTime") < before)) {
                    list.add(video);
                }
            }
            list.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("startTime")).reversed());
            return CloudServer.page(list, req.integer("pageCount", 0));
        });
        CloudServer.route("/accountApi/V3/getDeviceMonitorVideoByVideoId", req -> monitorVideo(CloudServer.user(req), req.str("videoId")));
        CloudServer.route("/accountApi/V3/deleteDeviceMonitorVideoByVideoId", req -> {
            JSONObject video = monitorVideo(CloudServer.user(req), req.str("videoId"));
            MONITOR_VIDEOS.remove(video.getString("videoId"));
            FILES.remove(video.getString("fileName"));
            return true;
        });
        CloudServer.route("/homepageApi/generateHomepageStream", req -> {
            CloudServer.user(req);
            return new JSONArray();
        });
        CloudServer.route("/advertisementApi/goAdvertisementPageByclient", req -> CloudServer.baseUrl() + "/files/advert-" + new String(req.raw, java.nio.charset.StandardCharsets.UTF_8));
        CloudServer.route("/accountApi/V2/getValidAdvertHomeHero", req -> new JSONArray());
        CloudServer.route("/advertisementApiV2/getHomeLogos", req -> new JSONArray());
        CloudServer.route("/communityApi/getBannerList", req -> new JSONArray());
    }

    // ---- third-party sign-in: an outside identity logs in when bound, else gets a registration token ----
    private static final java.util.Map<String, Long> IDENTITIES = new java.util.HashMap<>();
    /** Pending registrations: registToken to the outside identity and, once verified, the email or mobile. */
    private static final java.util.Map<String, JSONObject> REGIST_TOKENS = new java.util.HashMap<>();
    static final int REGIST_TOKEN_EXPIRED = 5002017;
    static final int IDENTITY_BOUND_ELSEWHERE = 5002018;

    /** Addresses that unsubscribed from all mail, with the time they did. */
    static final java.util.Map<String, Long> UNSUBSCRIBED = new java.util.HashMap<>();
    static final int MAIL_UNSUBSCRIBED = 5002020;
    /** Accounts whose marketing mail (template 1) is off, with their reasons. */
    static final java.util.Map<Long, String> MARKETING_OFF = new java.util.HashMap<>();

    /** The feedback sent (accountApi addAccountFeedBackV2), oldest first. */
    static final List<JSONObject> FEEDBACKS = new ArrayList<>();
    /** Each account's data archive record (userDataSecurityApi). */
    static final java.util.Map<Long, JSONObject> DATA_DOWNLOADS = new java.util.HashMap<>();

    static void resetState() {
        FEEDBACKS.clear();
        DATA_DOWNLOADS.clear();
        UNSUBSCRIBED.clear();
        MARKETING_OFF.clear();
        IDENTITIES.clear();
        REGIST_TOKENS.clear();
        DEVICE_STATE.clear();
        QINIU_TOKENS.clear();
        CLOUD_FILES.clear();
        MONITOR_VIDEOS.clear();
        ADVERTISEMENTS.clear();
    }

    static final java.util.Map<String, JSONObject> MONITOR_VIDEOS = new java.util.LinkedHashMap<>();

    /**
     * A parking-monitor video a device of the account uploads, durationMs long, ending now.
     */
    static JSONObject addMonitorVideo(JSONObject device, byte[] data, long durationMs) {
        String id = String.valueOf(CloudServer.nextId());
        String key = "monitor-" + id + ".mp4";
        FILES.put(key, data);
        long now = System.currentTimeMillis();
        JSONObject video = new JSONObject();
        video.put("videoId", id);
        video.put("fileName", key);
        video.put("userId", device.getLong("userId"));
        video.put("deviceId", device.getString("deviceId"));
        video.put("accountCarId", device.get("accountCarId"));
        video.put("type", device.get("type"));
        video.put("module", device.get("module"));
        video.put("videoUrl", CloudServer.baseUrl() + "/files/" + key);
        video.put("coverUrl", CloudServer.baseUrl() + "/files/" + key);
        video.put("startTime", now - durationMs);
        video.put("endTime", now);
        video.put("eventStatus", 0);
        video.put("qiniuSychronized", 1);
        MONITOR_VIDEOS.put(id, video);
        return video;
    }

    private static JSONObject monitorVideo(Account account, String videoId) throws ApiError {
        JSONObject video = videoId == null ? null : MONITOR_VIDEOS.get(videoId);
        if (video == null || video.getLongValue("userId") != account.id) {
            throw new ApiError(BAD_PARAMETER, "no such video");
        }
        return video;
    }

    /** The stand-in's identity of an outside account: its platform and a digest of its credential. */
    private static String identity(String platform, String credential) throws ApiError {
        if (credential == null || credential.isEmpty()) {
            throw new ApiError(BAD_PARAMETER, "credential is required");
        }
        return platform + ":" + new com.mibetro.key.MibetroKeyUtils().sign(null, null, credential);
    }

    private static JSONObject pending(String registToken) throws ApiError {
        JSONObject pending = REGIST_TOKENS.remove(registToken);
        if (pending == null) {
            throw new ApiError(REGIST_TOKEN_EXPIRED, "registToken expired");
        }
        return pending;
    }

    private static String newRegistToken(JSONObject pending) {
        String registToken = java.util.UUID.randomUUID().toString();
        REGIST_TOKENS.put(registToken, pending);
        return registToken;
    }

    private static void thirdParty() {
        String[][] logins = {
                {"/accountApi/channel/facebookLogin", "facebook", "accessToken"},
                {"/accountApi/channel/googleLogin", "google", "idToken"},
                {"/accountApi/channel/twitterLogin", "twitter", "accessToken"},
                {"/accountApi/channel/wechatLogin", "wechat", "code"},
                {"/accountApi/V2/xiaomiUserLogin", "xiaomi", "xiaomiAccessToken"},
                {"/accountApi/V2/xiaomiUserLoginWithoutMobile", "xiaomi", "xiaomiAccessToken"},
        };
        for (String[] login : logins) {
            CloudServer.route(login[0], req -> {
                // The identity is a digest of the credential itself, not of a user id the provider
                // reports for it. A Google idToken or a WeChat code is different at every sign-in,
                // so it yields a new identity and a new registration token each time. Only sending
                // the same credential again logs in to the bound account.
                String identity = identity(login[1], req.str(login[2]) != null ? req.str(login[2]) : req.str("accessToken"));
                Long id = IDENTITIES.get(identity);
                if (id != null && ACCOUNTS.containsKey(id)) {
                    return CloudServer.session(ACCOUNTS.get(id), req.lng("channel"));
                }
                JSONObject pending = new JSONObject();
                pending.put("identity", identity);
                JSONObject answer = new JSONObject();
                answer.put("oauthRegistToken", newRegistToken(pending));
                answer.put("oauthRegistType", 1);
                return answer;
            });
        }
        // A verified email or mobile for a pending identity: 1 a new account (a password comes next),
        // 2 an existing account to bind to, 3 an account already bound to another identity there.
        CloudServer.Route authenticate = req -> {
            CloudServer.checkTokenSig(req);
            String email = req.str("email");
            String mobile = req.str("mobile");
            CloudServer.checkCode(email != null ? email : mobile, req.str("verifyCode"));
            JSONObject pending = pending(req.str("registToken"));
            pending.put("email", email);
            pending.put("mobile", mobile);
            Account account = CloudServer.byName(email, mobile);
            String platform = pending.getString("identity").substring(0, pending.getString("identity").indexOf(':') + 1);
            int type = account == null ? 1
                    : IDENTITIES.entrySet().stream().anyMatch(e -> e.getValue() == account.id && e.getKey().startsWith(platform)) ? 3 : 2;
            JSONObject answer = new JSONObject();
            answer.put("oauthRegistToken", newRegistToken(pending));
            answer.put("oauthRegistType", type);
            return answer;
        };
        CloudServer.route("/accountApi/channel/emailAuthentication", authenticate);
        CloudServer.route("/accountApi/channel/mobileAuthentication", authenticate);
        CloudServer.route("/accountApi/channel/oauthRegist", req -> {
            CloudServer.checkTokenSig(req);
            JSONObject pending = pending(req.str("registToken"));
            String identity = pending.getString("identity");
            Account account = CloudServer.byName(pending.getString("email"), pending.getString("mobile"));
            if (account == null) {
                String password = req.str("password");
                if (password == null || password.isEmpty()) {
                    throw new ApiError(BAD_PARAMETER, "password is required");
                }
                account = new Account();
                account.id = CloudServer.nextId();
                account.email = pending.getString("email");
                account.mobile = pending.getString("mobile");
                account.passWord = password;
                account.nickName = account.userName() != null ? account.userName().replaceAll("@.*", "") : "user" + account.id;
                ACCOUNTS.put(account.id, account);
            } else {
                // binding to an existing account replaces its earlier identity of that platform
                long id = account.id;
                String platform = identity.substring(0, identity.indexOf(':') + 1);
                IDENTITIES.entrySet().removeIf(e -> e.getValue() == id && e.getKey().startsWith(platform));
            }
            IDENTITIES.put(identity, account.id);
            return CloudServer.session(account, req.lng("channel"));
        });
        // Binding and unbinding an outside identity of the signed-in account.
        String[][] binds = {
                {"/accountApi/channel/facebookBind", "facebook", "accessToken"},
                {"/accountApi/channel/googleBind", "google", "idToken"},
                {"/accountApi/channel/xiaomiBind", "xiaomi", "accessToken"},
        };
        for (String[] bind : binds) {
            CloudServer.route(bind[0], req -> {
                Account account = CloudServer.user(req);
                // As with login, the identity digests the token itself, so binding again with a
                // fresh token from the same outside account adds a different identity. It replaces
                // the account's earlier identity of that platform.
                String identity = identity(bind[1], req.str(bind[2]));
                Long owner = IDENTITIES.get(identity);
                if (owner != null && owner != account.id && ACCOUNTS.containsKey(owner)) {
                    throw new ApiError(IDENTITY_BOUND_ELSEWHERE, "bound to another account");
                }
                IDENTITIES.entrySet().removeIf(e -> e.getValue() == account.id && e.getKey().startsWith(bind[1] + ":"));
                IDENTITIES.put(identity, account.id);
                JSONObject answer = new JSONObject();
                answer.put("channelType", bind[1]);
                answer.put("channelUserId", identity.substring(identity.indexOf(':') + 1));
                answer.put("nickName", account.nickName);
                return answer;
            });
        }
        CloudServer.Route unbind = req -> {
            Account account = CloudServer.user(req);
            String identity = req.str("channelType") + ":" + req.str("channelUserId");
            if (!Long.valueOf(account.id).equals(IDENTITIES.get(identity))) {
                throw new ApiError(BAD_PARAMETER, "not bound");
            }
            IDENTITIES.remove(identity);
            return true;
        };
        for (String platform : new String[]{"facebook", "google", "xiaomi", "wechat"}) {
            CloudServer.route("/accountApi/channel/" + platform + "Unbind", unbind);
        }
        CloudServer.route("/accountApi/updateXiaomiId", req -> {
            Account account = CloudServer.user(req);
            String credential = req.str("xiaomiAccessToken");
            if (credential == null) {
                throw new ApiError(BAD_PARAMETER, "xiaomiAccessToken is required");
            }
            IDENTITIES.put("xiaomi:" + new com.mibetro.key.MibetroKeyUtils().sign(null, null, credential), account.id);
            return true;
        });
        CloudServer.route("/accountApi/channel/userOAuthList", req -> {
            Account account = CloudServer.user(req);
            JSONArray list = new JSONArray();
            for (java.util.Map.Entry<String, Long> identity : IDENTITIES.entrySet()) {
                if (identity.getValue() == account.id) {
                    JSONObject bind = new JSONObject();
                    bind.put("channelType", identity.getKey().substring(0, identity.getKey().indexOf(':')));
                    bind.put("channelUserId", identity.getKey().substring(identity.getKey().indexOf(':') + 1));
                    bind.put("nickName", account.nickName);
                    list.add(bind);
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("email", account.email);
            answer.put("mobile", account.mobile);
            answer.put("userName", account.userName());
            answer.put("oauthList", list);
            return answer;
        });
    }

    // ---- userDataSecurityApi: account data download and closing the account ----
    private static void userData() {
        CloudServer.route("/userDataSecurityApi/closeAccount", req -> {
            Account account = CloudServer.optUser(req);
            if (account == null) {
                throw new ApiError(CloudServer.LOGIN_EXPIRED, "login expired");
            }
            if (account.deleteDate == 0) {
                account.deleteDate = System.currentTimeMillis() + CLOSE_ACCOUNT_DELAY_MS;
            }
            JSONObject status = new JSONObject();
            status.put("waitForDelete", 1);
            status.put("deleteDate", account.deleteDate);
            return status;
        });
        CloudServer.route("/userDataSecurityApi/closeAccountCancel", req -> {
            Account account = CloudServer.optUser(req);
            if (account == null) {
                throw new ApiError(CloudServer.LOGIN_EXPIRED, "login expired");
            }
            account.deleteDate = 0;
            JSONObject status = new JSONObject();
            status.put("waitForDelete", 0);
            status.put("deleteDate", 0L);
            return status;
        });
        // The account's data archive: created on request (status 1, being made), made by the next
        // look at it (status 2, with its download url); no record before the first request.
        CloudServer.Route create = req -> {
            Account account = CloudServer.user(req);
            JSONObject record = new JSONObject();
            long now = System.currentTimeMillis();
            record.put("status", 1);
            record.put("userId", account.id);
            record.put("createTime", now);
            DATA_DOWNLOADS.put(account.id, record);
            return record;
        };
        CloudServer.Route download = req -> {
            Account account = CloudServer.user(req);
            JSONObject record = DATA_DOWNLOADS.get(account.id);
            if (record != null && record.getIntValue("status") == 1) {
                String key = "account-data-" + account.id;
                JSONObject archive = new JSONObject();
                archive.put("user", CloudServer.accountUser(account));
                archive.put("info", CloudServer.userInfo(account));
                archive.put("devices", DEVICES.values().stream().filter(d -> d.getLongValue("userId") == account.id).toArray());
                FILES.put(key, JSON.toJSONString(archive).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                long now = System.currentTimeMillis();
                record.put("status", 2);
                record.put("downloadUrl", CloudServer.baseUrl() + "/files/" + key);
                record.put("finishTime", now);
                record.put("expireTime", now + CLOSE_ACCOUNT_DELAY_MS);
            }
            return record;
        };
        CloudServer.route("/userDataSecurityApi/accountDataDownload", download);
        CloudServer.route("/userDataSecurityApi/createAccountDataDownload", create);
        CloudServer.route("/userDataSecurityApi/refreshDownloadUrl", download);
    }

    // ---- offlineDeviceApi, accountApi device lists, dashcamApi ----
    private static void devices() {
        CloudServer.route("/offlineDeviceApi/V2/addUpdateDevice", req -> {
            Account account = CloudServer.signedUser(req);
            JSONObject device = req.body.getJSONObject("device");
            if (device == null || device.getString("deviceId") == null) {
                throw new ApiError(BAD_PARAMETER, "device is required");
            }
            CloudServer.checkSig(req, device.getString("deviceId") + account.id + device.get("bindTime"));
            JSONObject known = DEVICES.get(device.getString("deviceId"));
            if (known != null && known.getLongValue("userId") != account.id) {
                throw new ApiError(CloudServer.NOT_OWNER, "device belongs to another user");
            }
            JSONObject stored = known != null ? known : new JSONObject();
            stored.putAll(device);
            stored.put("userId", account.id);
            if (stored.get("bindTime") == null) {
                stored.put("bindTime", System.currentTimeMillis());
            }
            DEVICES.put(stored.getString("deviceId"), stored);
            return stored;
        });
        CloudServer.route("/offlineDeviceApi/V2/deleteDevice", req -> {
            Account account = CloudServer.signedUser(req);
            JSONObject device = req.body.getJSONObject("device");
            if (device == null) {
                throw new ApiError(BAD_PARAMETER, "device is required");
            }
            CloudServer.checkSig(req, device.getString("deviceId") + account.id + device.get("bindTime"));
            CloudServer.device(req, account, device.getString("deviceId"));
            DEVICES.remove(device.getString("deviceId"));
            return true;
        });
        CloudServer.route("/offlineDeviceApi/V2/getDeviceDetail", req -> {
            Account account = CloudServer.user(req);
            JSONObject device = CloudServer.device(req, account, req.str("deviceId"));
            JSONObject detail = deviceDetail(device);
            detail.put("dbDevice", device);
            detail.put("carserviceAccountcar", device.get("accountCarId") == null ? null : CARS.get(device.getLong("accountCarId")));
            return detail;
        });
        CloudServer.route("/dashcamApi/getDashcamDetail", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject detail = deviceDetail(device);
            detail.put("device", device);
            detail.put("simPluginActiveStatus", detail.get("simPlugin") != null ? 1 : 0);
            detail.put("geofenceActiveStatus", state(device.getString("deviceId")).getJSONObject("fence") != null ? 1 : 0);
            return detail;
        });
        CloudServer.route("/offlineDeviceApi/V3/updateDeviceDetail", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("offlineDeviceId"));
            device.put("deviceNickName", req.str("deviceNickName"));
            return true;
        });
        CloudServer.route("/offlineDeviceApi/V2/offlineDeviceBindAccountCar", req -> {
            Account account = CloudServer.user(req);
            JSONObject device = CloudServer.device(req, account, req.str("deviceId"));
            CloudServer.car(account, req.lng("accountCarId"));
            device.put("accountCarId", req.lng("accountCarId"));
            device.put("bindType", req.integer("bindType", 1));
            return true;
        });
        CloudServer.route("/offlineDeviceApi/V2/debindOfflineDeviceAccountCar", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            device.remove("accountCarId");
            return true;
        });
        CloudServer.route("/offlineDeviceApi/V2/reportOfflineDeviceStatistics", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            device.put("statistics", req.str("content"));
            return true;
        });
        CloudServer.route("/offlineDeviceApi/V2/getEdogConfig", req -> {
            CloudServer.user(req);
            // speed-camera data, one file per province (adcode), served under /files/
            JSONArray list = new JSONArray();
            for (String[] province : new String[][]{{"110000", "20240101"}, {"310000", "20240301"}}) {
                String key = "edog-" + province[0] + "-" + province[1] + ".zip";
                byte[] data = ("speed cameras of " + province[0] + " " + province[1] + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                FILES.putIfAbsent(key, data);
                JSONObject status = new JSONObject();
                status.put("adcode", Integer.valueOf(province[0]));
                status.put("version", province[1]);
                status.put("md5", CloudServer.md5Hex(data));
                status.put("size", data.length);
                status.put("downloadUrl", CloudServer.baseUrl() + "/files/" + key);
                list.add(status);
            }
            JSONObject config = new JSONObject();
            config.put("configList", list);
            return config;
        });
        CloudServer.route("/offlineDeviceApi/V3/challengeAuth", req -> {
            Account account = CloudServer.user(req);
            String deviceId = req.str("deviceId");
            JSONObject known = DEVICES.get(deviceId);
            if (known != null && known.getLongValue("userId") != account.id) {
                throw new ApiError(CloudServer.NOT_OWNER, "device belongs to another user");
            }
            // What the device proves it holds: keys derived from its id (and Bluetooth address),
            // the same way a device stand-in can derive them.
            com.mibetro.key.MibetroKeyUtils keys = new com.mibetro.key.MibetroKeyUtils();
            JSONObject answer = new JSONObject();
            answer.put("challengeRespBody", keys.sign(null, null, String.valueOf(req.str("challengeBody")) + deviceId));
            answer.put("btAesKey", keys.sign(null, null, "aes" + deviceId + req.str("btMac")));
            answer.put("wifiPublicKey", keys.sign(null, null, "wifi" + deviceId + req.str("wifiMac")));
            answer.put("deviceChannel", known != null ? known.getLong("channel") : req.lng("channel"));
            // A device the maker made is bound to the user who proves it holds it.
            JSONObject made = CloudServer.MADE_DEVICES.get(deviceId);
            if (made != null) {
                JSONObject bound = known != null ? known : new JSONObject(made);
                bound.put("btMac", req.str("btMac"));
                bound.put("btAesKey", answer.getString("btAesKey"));
                bound.put("userId", account.id);
                bound.put("bindTime", System.currentTimeMillis());
                DEVICES.put(deviceId, bound);
                answer.put("deviceChannel", bound.getLong("channel"));
            }
            return answer;
        });
        CloudServer.Route list = req -> {
            Account account = CloudServer.user(req);
            boolean unboundOnly = req.path.contains("NotBindCar");
            JSONArray types = req.body.getJSONArray("bindCarTypes");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject d : DEVICES.values()) {
                if (d.getLongValue("userId") != account.id) {
                    continue;
                }
                if (unboundOnly && d.get("accountCarId") != null) {
                    continue;
                }
                if (types != null && !types.isEmpty() && !types.contains(d.getIntValue("bindType"))) {
                    continue;
                }
                Long after = req.lng("offlineBindTime");
                if (after != null && d.getLongValue("bindTime") >= after) {
                    continue;
                }
                mine.add(d);
            }
            mine.sort(Comparator.comparingLong((JSONObject d) -> d.getLongValue("bindTime")).reversed());
            JSONObject page = new JSONObject();
            page.put("cardeviceserviceCardeviceList", new JSONArray());
            page.put("offlinedeviceserviceDeviceList", CloudServer.page(mine, req.integer("offlineCount", 0)));
            return page;
        };
        CloudServer.route("/accountApi/V2/getAllDeviceForUser", list);
        CloudServer.route("/accountApi/V2/getAllDeviceNotBindCarForUser", list);
        CloudServer.route("/mobiledataApi/V3/simHomestreamSearch", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONArray sims = new JSONArray();
            if (device.getString("imsi") != null) {
                JSONObject sim = new JSONObject();
                sim.put("imsi", device.getString("imsi"));
                sim.put("deviceId", device.getString("deviceId"));
                sims.add(sim);
            }
            return sims;
        });
        CloudServer.route("/mobiledataApi/V3/checkSimCardOfficialForApp", req -> {
            CloudServer.user(req);
            String imsi = req.str("imsi");
            return imsi != null && imsi.matches("\\d{15}");
        });
        CloudServer.route("/mobiledataApi/V3/diagnoseSim", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject result = new JSONObject();
            result.put("imsi", req.str("imsi"));
            result.put("status", req.str("imsi") != null ? 0 : 1);
            return result;
        });
        CloudServer.route("/dashcamApi/getTutkToken", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            // the tunnel goes through the camera's 4G module: none activated, no tunnel
            if (state(device.getString("deviceId")).getJSONObject("simPlugin") == null) {
                throw new ApiError(503403, "4G not activated");
            }
            JSONObject info = new JSONObject();
            info.put("tutkUID", device.getString("deviceId"));
            info.put("tutkToken", new com.mibetro.key.MibetroKeyUtils().sign(null, null, device.getString("deviceId")));
            info.put("region", "us");
            info.put("remainingTs", liveTimeLeft(device.getString("deviceId")));
            return info;
        });
    }

    // ---- dashcamApi, fenceApi, deviceSwitchApi: per-device settings and records ----
    static final java.util.Map<String, JSONObject> DEVICE_STATE = new java.util.HashMap<>();

    /** Remote live time a device has each day (ms). */
    static final long LIVE_TIME_PER_DAY = 30 * 60 * 1000L;

    /**
     * The sub-devices, SIM plug-in and power status of a device as its detail reports them:
     * status 2 (powered) while a live view keeps it awake, else 4 (low-power standby).
     */
    static JSONObject deviceDetail(JSONObject device) {
        JSONObject st = state(device.getString("deviceId"));
        JSONObject detail = new JSONObject();
        detail.put("subdeviceList", st.getJSONArray("subdevices"));
        detail.put("simPlugin", st.getJSONObject("simPlugin"));
        detail.put("deviceStatus", st.getLongValue("livingUntil") > System.currentTimeMillis() ? 2 : 4);
        return detail;
    }

    static long liveTimeLeft(String deviceId) {
        JSONObject st = state(deviceId);
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        if (!today.equals(st.getString("liveDay"))) {
            st.put("liveDay", today);
            st.put("liveUsed", 0L);
        }
        return Math.max(0L, LIVE_TIME_PER_DAY - st.getLongValue("liveUsed"));
    }

    static JSONObject state(String deviceId) {
        return DEVICE_STATE.computeIfAbsent(deviceId, id -> {
            JSONObject st = new JSONObject();
            st.put("switch", new JSONObject());
            st.put("subdevices", new JSONArray());
            st.put("alarms", new JSONArray());
            st.put("lost", 0);
            return st;
        });
    }

    /**
     * Records an alarm of a device, as the device would report it (the cloud stand-in has no device
     * link of its own): it is listed by getDeviceAlarmList(V2) and found by getDeviceAlarm, with its
     * time (createTime) also as createTimestamp and updateTimestamp.
     */
    static JSONObject addAlarm(String deviceId, JSONObject alarm) {
        JSONObject stored = new JSONObject(new java.util.LinkedHashMap<>(alarm));
        stored.putIfAbsent("id", String.valueOf(CloudServer.nextId()));
        stored.putIfAbsent("alarmId", stored.getString("id"));
        stored.putIfAbsent("createTime", System.currentTimeMillis());
        stored.putIfAbsent("createTimestamp", stored.getLongValue("createTime"));
        stored.putIfAbsent("updateTimestamp", stored.getLongValue("createTimestamp"));
        stored.put("deviceId", deviceId);
        state(deviceId).getJSONArray("alarms").add(stored);
        return stored;
    }

    private static void deviceServices() {
        CloudServer.route("/versionApi/V3/checkNewRomFromApp", ROUTE_ROM_CHECK);
        CloudServer.route("/deviceSwitchApi/getDeviceSwitch", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject sw = new JSONObject(new java.util.LinkedHashMap<>(state(req.str("deviceId")).getJSONObject("switch")));
            sw.put("deviceId", req.str("deviceId"));
            return sw;
        });
        CloudServer.route("/deviceSwitchApi/setDeviceSwitch", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject sw = state(req.str("deviceId")).getJSONObject("switch");
            for (String key : new String[]{"monitorVedioUpload", "details"}) {
                if (req.body.get(key) != null) {
                    sw.put(key, req.body.get(key));
                }
            }
            return true;
        });
        CloudServer.Route fenceWrite = req -> {
            Account account = CloudServer.user(req);
            String deviceId = req.str("deviceId");
            CloudServer.device(req, account, deviceId);
            JSONObject fence = new JSONObject(new java.util.LinkedHashMap<>(req.body));
            for (String key : new String[]{"token", "uuid", "ts", "channel", "sig"}) {
                fence.remove(key);
            }
            JSONObject old = state(deviceId).getJSONObject("fence");
            if (old != null && req.path.endsWith("updateFence")) {
                old.putAll(fence);
                fence = old;
            }
            state(deviceId).put("fence", fence);
            return true;
        };
        CloudServer.route("/fenceApi/createFence", fenceWrite);
        CloudServer.route("/fenceApi/updateFence", fenceWrite);
        CloudServer.route("/fenceApi/getFence", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            return state(req.str("deviceId")).getJSONObject("fence");
        });
        CloudServer.route("/fenceApi/deleteFence", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            return state(req.str("deviceId")).remove("fence") != null;
        });
        CloudServer.route("/fenceApi/updateFenceStatus", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject fence = state(req.str("deviceId")).getJSONObject("fence");
            if (fence == null) {
                throw new ApiError(BAD_PARAMETER, "no fence");
            }
            fence.put("status", req.body.get("status"));
            return true;
        });
        CloudServer.Route lost = req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject st = state(req.str("deviceId"));
            if (req.path.endsWith("lostOn") && st.getIntValue("lost") == 0) {
                st.put("lost", 1);
                st.put("lostSessionId", String.valueOf(CloudServer.nextId()));
            } else if (req.path.endsWith("lostOff")) {
                st.put("lost", 0);
                st.remove("lostSessionId");
            }
            JSONObject status = new JSONObject();
            status.put("lost", st.getIntValue("lost") == 1);
            status.put("lostSessionId", st.getString("lostSessionId"));
            status.put("remainingCount", st.getJSONArray("alarms").size());
            status.put("status", st.getIntValue("lost"));
            return status;
        };
        CloudServer.route("/dashcamApi/lostOn", lost);
        CloudServer.route("/dashcamApi/lostOff", lost);
        CloudServer.route("/dashcamApi/getLostStatus", lost);
        CloudServer.route("/dashcamApi/getDashcamStatus", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject status = new JSONObject();
            status.put("status", deviceDetail(device).getIntValue("deviceStatus"));
            status.put("allowPullAlive", 1);
            status.put("deviceNetworkLevel", state(device.getString("deviceId")).getJSONObject("simPlugin") != null ? 3 : -1);
            return status;
        });
        CloudServer.route("/dashcamApi/living", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            // time: the milliseconds of live view since the last report
            long used = req.lng("time") == null ? 0 : req.lng("time");
            JSONObject st = state(req.str("deviceId"));
            long left = liveTimeLeft(req.str("deviceId"));
            st.put("liveUsed", st.getLongValue("liveUsed") + Math.min(used, left));
            st.put("livingUntil", System.currentTimeMillis() + 60_000L);
            JSONObject live = new JSONObject();
            live.put("remainingTs", liveTimeLeft(req.str("deviceId")));
            return live;
        });
        CloudServer.Route socketAccess = req -> DeviceSocketServer.access(
                CloudServer.device(req, CloudServer.user(req), req.str("deviceId")).getString("deviceId"));
        CloudServer.route("/cardeviceApi/getWebsocketAddressForApp", socketAccess);
        CloudServer.route("/accountApi/V3/getWebsocketAddressForApp", socketAccess);
        CloudServer.route("/dashcamApi/getPosition", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject position = new JSONObject();
            position.put("position", state(req.str("deviceId")).getJSONObject("position"));
            position.put("status", position.get("position") != null ? 1 : 0);
            return position;
        });
        CloudServer.route("/offlineDeviceApi/V2/uploadDeviceStatusTrackBatch", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONArray track = req.body.getJSONArray("trackList");
            if (track != null && !track.isEmpty()) {
                state(req.str("deviceId")).put("position", track.get(track.size() - 1));
                JSONArray held = state(req.str("deviceId")).getJSONArray("tracks");
                if (held == null) {
                    held = new JSONArray();
                    state(req.str("deviceId")).put("tracks", held);
                }
                held.addAll(track);
            }
            return true;
        });
        CloudServer.Route alarms = req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            Long from = req.lng("beginTime");
            Long to = req.lng("endTime");
            Long before = req.lng("createTime");
            List<JSONObject> list = new ArrayList<>();
            for (Object o : state(req.str("deviceId")).getJSONArray("alarms")) {
                JSONObject alarm = (JSONObject) o;
                long t = alarm.getLongValue("createTime");
                if ((from == null || t >= from) && (to == null || t <= to) && (before == null || t < before)) {
                    list.add(alarm);
                }
            }
            list.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("createTime")).reversed());
            return CloudServer.page(list, req.integer("pageCount", 0));
        };
        CloudServer.route("/dashcamApi/getDeviceAlarmList", alarms);
        CloudServer.route("/dashcamApi/V2/getDeviceAlarmList", alarms);
        CloudServer.route("/dashcamApi/V2/getDeviceAlarmListV2", alarms);
        CloudServer.Route alarm = req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            String id = req.str("alarmId") != null ? req.str("alarmId") : req.str("id");
            JSONArray all = state(req.str("deviceId")).getJSONArray("alarms");
            for (int i = 0; i < all.size(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (a.getString("alarmId").equals(id) || a.getString("id").equals(id)) {
                    if (req.path.contains("delete")) {
                        all.remove(i);
                        return true;
                    }
                    return a;
                }
            }
            throw new ApiError(BAD_PARAMETER, "no such alarm");
        };
        CloudServer.route("/dashcamApi/getDeviceAlarm", alarm);
        CloudServer.route("/dashcamApi/V2/getDeviceAlarm", alarm);
        CloudServer.route("/dashcamApi/V2/deleteDeviceAlarm", alarm);
        CloudServer.route("/dashcamApi/deleteDeviceAlarm", req -> {
            Account account = CloudServer.user(req);
            String id = req.str("alarmId") != null ? req.str("alarmId") : req.str("id");
            for (JSONObject st : DEVICE_STATE.values()) {
                JSONArray all = st.getJSONArray("alarms");
                for (int i = 0; i < all.size(); i++) {
                    JSONObject a = all.getJSONObject(i);
                    JSONObject device = DEVICES.get(a.getString("deviceId"));
                    if ((id.equals(a.getString("id")) || id.equals(a.getString("alarmId"))) && device != null && device.getLongValue("userId") == account.id) {
                        all.remove(i);
                        return true;
                    }
                }
            }
            throw new ApiError(BAD_PARAMETER, "no such alarm");
        });
        CloudServer.route("/dashcamApi/getSumCountGroupByCreateTime", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            java.util.Map<String, Integer> byDay = new java.util.TreeMap<>();
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            Long from = req.lng("beginTime");
            Long to = req.lng("endTime");
            for (Object o : state(req.str("deviceId")).getJSONArray("alarms")) {
                JSONObject a = (JSONObject) o;
                long t = a.getLongValue("createTime");
                if ((from == null || t >= from) && (to == null || t <= to)
                        && (req.str("alarmType") == null || req.str("alarmType").equals(a.getString("alramType")))) {
                    byDay.merge(day.format(new java.util.Date(a.getLongValue("createTime"))), 1, Integer::sum);
                }
            }
            JSONArray counts = new JSONArray();
            for (java.util.Map.Entry<String, Integer> e : byDay.entrySet()) {
                JSONObject c = new JSONObject();
                c.put("date", java.time.LocalDate.parse(e.getKey()).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
                c.put("count", e.getValue());
                counts.add(c);
            }
            return counts;
        });
        CloudServer.Route subdevice = req -> {
            String deviceId = req.str("offlineDeviceId");
            CloudServer.device(req, CloudServer.user(req), deviceId);
            // a sub-device as SubDevice reads it: id, offlineDeviceId, type, content (a list)
            JSONArray subs = state(deviceId).getJSONArray("subdevices");
            String subId = req.str("subdeviceId");
            if (req.path.endsWith("getSubdeviceList")) {
                return subs;
            }
            if (req.path.endsWith("addSubdevice")) {
                JSONObject sub = new JSONObject();
                sub.put("id", CloudServer.nextId());
                sub.put("offlineDeviceId", deviceId);
                sub.put("type", req.body.get("subdeviceType"));
                sub.put("content", req.body.get("content"));
                subs.add(sub);
                return sub;
            }
            for (int i = 0; i < subs.size(); i++) {
                JSONObject sub = subs.getJSONObject(i);
                if (sub.getString("id").equals(subId)) {
                    if (req.path.endsWith("deleteSubdevice")) {
                        subs.remove(i);
                        return true;
                    }
                    if (req.path.endsWith("updateSubdevice")) {
                        if (req.body.get("content") != null) {
                            sub.put("content", req.body.get("content"));
                        }
                        if (req.body.get("subdeviceType") != null) {
                            sub.put("type", req.body.get("subdeviceType"));
                        }
                    }
                    return sub;
                }
            }
            throw new ApiError(BAD_PARAMETER, "no such subdevice");
        };
        for (String path : new String[]{"getSubdeviceList", "getSubdevice", "addSubdevice", "updateSubdevice", "deleteSubdevice"}) {
            CloudServer.route("/dashcamApi/" + path, subdevice);
        }
        CloudServer.Route simPlugin = req -> {
            String deviceId = req.str("deviceId");
            CloudServer.device(req, CloudServer.user(req), deviceId);
            // the 4G plug-in activated on the device, as SimPluginDetail reads it
            JSONObject st = state(deviceId);
            String pluginId = req.str("pluginDeviceId");
            if (req.path.endsWith("simPluginActivate")) {
                JSONObject plugin = new JSONObject();
                plugin.put("pluginDeviceId", pluginId);
                plugin.put("pluginDeviceType", 60);
                plugin.put("pluginDeviceModule", 60001);
                plugin.put("pluginDeviceChannel", 60001001L);
                plugin.put("imei", "86" + String.format(java.util.Locale.US, "%013d", Math.abs(String.valueOf(pluginId).hashCode())));
                plugin.put("pluginSoftWareVersion", "1.0.0");
                st.put("simPlugin", plugin);
            } else if (req.path.endsWith("simPluginDebind")) {
                st.remove("simPlugin");
            }
            JSONObject active = st.getJSONObject("simPlugin");
            boolean matches = active != null && pluginId != null && pluginId.equals(active.getString("pluginDeviceId"));
            if (req.path.endsWith("activateCheck")) {
                return matches;
            }
            if (req.path.endsWith("activateCheckV2")) {
                JSONObject status = new JSONObject();
                status.put("status", matches ? 1 : 0);
                return status;
            }
            return req.path.endsWith("getSimPluginDetail") ? active : (Object) true;
        };
        for (String path : new String[]{"simPluginActivate", "simPluginDebind", "activateCheck", "activateCheckV2", "getSimPluginDetail"}) {
            CloudServer.route("/dashcamApi/" + path, simPlugin);
        }
        CloudServer.route("/offlineDeviceApi/V3/simPluginSupportOutPower", req -> {
            CloudServer.user(req);
            return true;
        });
        CloudServer.route("/dashcamApi/isActiveValueAddedService", req -> {
            CloudServer.user(req);
            JSONObject status = new JSONObject();
            status.put("planType", req.str("valueAddedService"));
            status.put("isActive", false);
            return status;
        });
        CloudServer.route("/offlineDeviceApi/V2/updateDeviceDetail", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("offlineDeviceId"));
            device.put("deviceNickName", req.str("deviceNickName"));
            device.put("nickName", req.str("deviceNickName"));
            return true;
        });
        CloudServer.route("/offlineDeviceApi/V2/getOfflineDeviceStatistics", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            // the last statistics the app reported for the device, as {content: {...}}
            JSONObject answer = new JSONObject();
            answer.put("content", device.getString("statistics") == null ? null : JSON.parseObject(device.getString("statistics")));
            return answer;
        });
        CloudServer.Route history = req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            return new JSONArray();
        };
        CloudServer.route("/offlineDeviceApi/V3/getDeviceStatusHistoryDaily", history);
        CloudServer.route("/offlineDeviceApi/V3/getDeviceStatusHistoryDailyInKeyList", history);
    }

    // ---- carserviceApi ----
    private static void cars() {
        CloudServer.Route addCar = req -> {
            Account account = CloudServer.user(req);
            JSONObject car = new JSONObject();
            long id = CloudServer.nextId();
            for (String key : new String[]{"carId", "carName", "carBrand", "carModel", "carType", "layer", "logoUrl", "capacity", "year", "carLicenseCode", "mile", "shoppingTime"}) {
                if (req.body.get(key) != null) {
                    car.put(key, req.body.get(key));
                }
            }
            car.put("id", id);
            car.put("userId", account.id);
            CARS.put(id, car);
            return id;
        };
        CloudServer.route("/carserviceApi/V3/addAccountCar", addCar);
        CloudServer.route("/carserviceApi/V2/getAccountCarListV2", req -> {
            Account account = CloudServer.user(req);
            Long lastId = req.lng("lastId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject car : CARS.values()) {
                if (car.getLongValue("userId") == account.id && (lastId == null || car.getLongValue("id") > lastId)) {
                    list.add(car);
                }
            }
            return CloudServer.page(list, req.integer("count", 0));
        });
        CloudServer.route("/carserviceApi/getAccountCarByID", req -> CloudServer.car(CloudServer.user(req), req.lng("accountCarId")));
        CloudServer.route("/carserviceApi/V2/updateAccountCar", req -> {
            JSONObject car = CloudServer.car(CloudServer.user(req), req.lng("accountCarId"));
            for (String key : new String[]{"carName", "mile", "carLicenseCode", "shoppingTime"}) {
                if (req.body.get(key) != null) {
                    car.put(key, req.body.get(key));
                }
            }
            return car;
        });
        CloudServer.route("/carserviceApi/V2/deleteAccountCarByAccountCarId", req -> {
            CloudServer.car(CloudServer.user(req), req.lng("accountCarId"));
            CARS.remove(req.lng("accountCarId"));
            for (JSONObject device : DEVICES.values()) {
                if (req.lng("accountCarId").equals(device.getLong("accountCarId"))) {
                    device.remove("accountCarId");
                }
            }
            return true;
        });
        CloudServer.Route carDevices = req -> {
            Account account = CloudServer.user(req);
            Long carId = req.lng("accountCarId");
            CloudServer.car(account, carId);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : DEVICES.values()) {
                if (carId.equals(d.getLong("accountCarId"))) {
                    list.add(d);
                }
            }
            if (req.path.contains("Slot")) {
                return list;
            }
            JSONObject page = new JSONObject();
            page.put("cardeviceserviceCardeviceList", new JSONArray());
            page.put("offlinedeviceserviceDeviceList", list);
            return page;
        };
        CloudServer.route("/carserviceApi/V2/getDeviceByAccountCarId", carDevices);
        CloudServer.route("/carserviceApi/V2/getSlotDeviceByAccountCarId", carDevices);
        CloudServer.route("/carserviceApi/getAllVehicleBrand", req -> Catalogue.brands());
        CloudServer.route("/carserviceApi/getVehicleByBrandId", req -> Catalogue.series(req.str("id")));
        CloudServer.route("/carserviceApi/getVehiclePailiangByVehicleId", req -> Catalogue.displacement(req.str("id")));
        CloudServer.route("/carserviceApi/getVehicleYearByPaiLiang", req -> Catalogue.years(req.str("vehicleId"), req.str("paiLiang")));
    }

    // ---- communityApi, UserFeedApi ----
    private static void community() {
        CloudServer.Route createFeed = req -> {
            Account account = CloudServer.user(req);
            String text = req.str("text");
            if (Catalogue.sensitive(text)) {
                throw new ApiError(503004, "sensitive word");
            }
            JSONObject feed = new JSONObject();
            String id = String.valueOf(CloudServer.nextId());
            feed.put("id", id);
            feed.put("streamId", id);
            feed.put("userId", account.id);
            feed.put("text", text);
            feed.put("poi", req.str("poi"));
            feed.put("createTime", System.currentTimeMillis());
            feed.put("status", 0);
            feed.put("shareCount", 0L);
            feed.put("viewCount", 0L);
            feed.put("likedBy", new JSONArray());
            if (req.body.get("playbackRate") != null) {
                feed.put("playbackRate", req.body.getFloat("playbackRate"));
            }
            JSONArray media = new JSONArray();
            JSONArray pics = req.body.getJSONArray("picIdList");
            if (pics != null) {
                for (Object pic : pics) {
                    JSONObject m = new JSONObject();
                    m.put("fileType", 2);
                    m.put("mainUrl", CloudServer.baseUrl() + "/files/" + pic);
                    m.put("compressedUrl", CloudServer.baseUrl() + "/files/" + pic);
                    media.add(m);
                }
            }
            if (req.str("videoKey") != null) {
                JSONObject m = new JSONObject();
                m.put("fileType", 1);
                m.put("mainUrl", CloudServer.baseUrl() + "/files/" + req.str("videoKey"));
                media.add(m);
            }
            feed.put("mediaList", media);
            JSONArray tags = req.body.getJSONArray("tags");
            feed.put("tagsWithName", Catalogue.boardsOf(tags));
            FEEDS.put(id, feed);
            return CloudServer.feedView(feed, account);
        };
        CloudServer.route("/UserFeedApi/createFeed", createFeed);
        CloudServer.route("/communityApi/checkFeedText", req -> {
            CloudServer.user(req);
            if (Catalogue.sensitive(req.str("text"))) {
                throw new ApiError(503004, "sensitive word");
            }
            return true;
        });
        CloudServer.Route deleteFeed = req -> {
            Account account = CloudServer.user(req);
            String id = req.str("feedId") != null ? req.str("feedId") : req.str("id");
            JSONObject feed = CloudServer.feed(id);
            if (feed.getLongValue("userId") != account.id) {
                throw new ApiError(CloudServer.NOT_OWNER, "not your feed");
            }
            feed.put("deleted", true);
            return true;
        };
        CloudServer.route("/UserFeedApi/deleteFeed", deleteFeed);
        CloudServer.route("/communityApi/deleteFeed", deleteFeed);
        CloudServer.route("/communityApi/getFeedList", req -> {
            Account viewer = CloudServer.optUser(req);
            List<JSONObject> feeds = CloudServer.after(CloudServer.liveFeeds(), req.str("lastFeedId"));
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject feed : CloudServer.page(feeds, req.integer("pageSize", 10))) {
                views.add(CloudServer.feedView(feed, viewer));
            }
            return views;
        });
        CloudServer.route("/communityApi/userHomePage", req -> {
            Account viewer = CloudServer.optUser(req);
            Long owner = req.lng("ownerId");
            // homePageType 2 lists the feeds the owner liked, otherwise the owner's own
            boolean liked = req.integer("homePageType", 1) == 2;
            List<JSONObject> feeds = new ArrayList<>();
            for (JSONObject feed : CloudServer.liveFeeds()) {
                if (owner == null || (liked ? feed.getJSONArray("likedBy").contains(owner) : owner == feed.getLongValue("userId"))) {
                    feeds.add(feed);
                }
            }
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject feed : CloudServer.page(CloudServer.after(feeds, req.str("lastFeedId")), req.integer("pageSize", 10))) {
                views.add(CloudServer.feedView(feed, viewer));
            }
            return views;
        });
        CloudServer.route("/UserFeedApi/getFeedForUserCreated", req -> {
            Account account = CloudServer.user(req);
            Long before = req.lng("lastCreateTs");
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject feed : CloudServer.liveFeeds()) {
                if (feed.getLongValue("userId") == account.id && (before == null || feed.getLongValue("createTime") < before)) {
                    views.add(CloudServer.feedView(feed, account));
                }
            }
            views = CloudServer.page(views, req.integer("size", 10));
            JSONObject stream = new JSONObject();
            stream.put("feedList", views);
            stream.put("lastCreateTs", views.isEmpty() ? null : views.get(views.size() - 1).getLong("createTime"));
            return stream;
        });
        CloudServer.route("/communityApi/getFeedDetail", req -> {
            JSONObject feed = CloudServer.feed(req.str("feedId"));
            return CloudServer.feedView(feed, CloudServer.optUser(req));
        });
        CloudServer.route("/communityApi/viewFeedCount", req -> {
            JSONObject feed = CloudServer.feed(req.str("feedId"));
            feed.put("viewCount", feed.getLongValue("viewCount") + 1);
            return feed.getIntValue("viewCount");
        });
        CloudServer.route("/communityApi/shareFeed", req -> {
            JSONObject feed = CloudServer.feed(req.str("feedId"));
            feed.put("shareCount", feed.getLongValue("shareCount") + 1);
            return feed.getIntValue("shareCount");
        });
        CloudServer.route("/communityApi/pickFeed", req -> {
            Account account = CloudServer.user(req);
            JSONObject feed = CloudServer.feed(req.str("feedId"));
            JSONArray likedBy = feed.getJSONArray("likedBy");
            boolean like = req.integer("actionStatus", 1) == 1;
            likedBy.remove(account.id);
            if (like) {
                likedBy.add(account.id);
                if (feed.getLongValue("userId") != account.id) {
                    CloudServer.notify(feed.getLongValue("userId"), 7, communityBody(1, account, feed, null));
                }
            }
            return likedBy.size();
        });
        CloudServer.route("/communityApi/reportFeed", req -> {
            CloudServer.user(req);
            JSONObject feed = CloudServer.feed(req.str("feedId"));
            feed.put("reports", feed.getIntValue("reports") + 1);
            return true;
        });
        CloudServer.Route reply = req -> {
            Account account = CloudServer.user(req);
            JSONObject feed = CloudServer.feed(req.str("feedId"));
            String text = req.str("text");
            if (text == null || text.isEmpty()) {
                throw new ApiError(BAD_PARAMETER, "text is required");
            }
            JSONObject r = new JSONObject();
            String id = String.valueOf(CloudServer.nextId());
            r.put("id", id);
            r.put("feedId", feed.getString("id"));
            r.put("text", text);
            r.put("userId", account.id);
            r.put("createTime", System.currentTimeMillis());
            r.put("replyUser", CloudServer.publicUser(account));
            Long toUserId = req.lng("toUserId");
            if (toUserId != null && ACCOUNTS.containsKey(toUserId)) {
                r.put("toUserId", toUserId);
                r.put("receiver", CloudServer.publicUser(ACCOUNTS.get(toUserId)));
            }
            REPLIES.computeIfAbsent(feed.getString("id"), k -> new ArrayList<>()).add(r);
            long target = toUserId != null ? toUserId : feed.getLongValue("userId");
            if (target != account.id) {
                CloudServer.notify(target, 7, communityBody(2, account, feed, r));
            }
            return r;
        };
        CloudServer.route("/UserFeedApi/replyFeed", req -> reply.handle(req) != null);
        CloudServer.route("/communityApi/replyFeed", req -> ((JSONObject) reply.handle(req)).getString("id"));
        CloudServer.route("/communityApi/getReplyList", req -> {
            JSONObject feed = CloudServer.feed(req.str("feedId"));
            List<JSONObject> all = REPLIES.getOrDefault(feed.getString("id"), new ArrayList<>());
            int size = req.integer("size", 20);
            int from = Math.min(all.size(), req.integer("page", 0) * size);
            JSONObject list = new JSONObject();
            list.put("replyCount", (long) all.size());
            list.put("replyList", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
            return list;
        });
        CloudServer.route("/UserFeedApi/getReplyForFeed", req -> {
            JSONObject feed = CloudServer.feed(req.str("feedId"));
            Long before = req.lng("lastCreateTs");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject r : REPLIES.getOrDefault(feed.getString("id"), new ArrayList<>())) {
                if (before == null || r.getLongValue("createTime") < before) {
                    JSONObject c = new JSONObject(r);
                    Account author = ACCOUNTS.get(r.getLong("userId"));
                    c.put("nickName", author == null ? null : author.nickName);
                    list.add(c);
                }
            }
            return CloudServer.page(list, req.integer("size", 5));
        });
        CloudServer.route("/communityApi/getUserInfoById", req -> {
            Account account = ACCOUNTS.get(req.lng("userId"));
            if (account == null) {
                throw new ApiError(NO_ACCOUNT, "no such user");
            }
            return CloudServer.publicUser(account);
        });
        CloudServer.prefixRoute("/UserFeedApi/getUserInfoPublic/", req -> {
            Account account = ACCOUNTS.get(Long.valueOf(req.rest));
            if (account == null) {
                throw new ApiError(NO_ACCOUNT, "no such user");
            }
            return CloudServer.publicUser(account);
        });
        CloudServer.prefixRoute("/UserFeedApi/getUserPicListPublic/", req -> {
            JSONArray pics = new JSONArray();
            for (String id : req.rest.split("&")) {
                if (FILES.containsKey(id)) {
                    JSONObject pic = new JSONObject();
                    pic.put("originUrl", CloudServer.baseUrl() + "/files/" + id);
                    pics.add(pic);
                }
            }
            return pics;
        });
        CloudServer.prefixRoute("/UserFeedApi/getUserVideoPublic/", req -> {
            if (!FILES.containsKey(req.rest)) {
                throw new ApiError(BAD_PARAMETER, "no such video");
            }
            JSONObject video = new JSONObject();
            video.put("videoId", req.rest);
            video.put("videoUrl", CloudServer.baseUrl() + "/files/" + req.rest);
            return video;
        });
        CloudServer.route("/UserFeedApi/videoPlayed", req -> true);
        CloudServer.Route boards = req -> Catalogue.boards();
        CloudServer.route("/communityApi/getBoardList", boards);
        CloudServer.route("/communityApi/getBoardListForPublish", boards);
        CloudServer.route("/communityApi/getMedalCountByUser", req -> {
            int received = 0;
            for (Object group : medalGroups(owner(req))) {
                for (Object medal : ((JSONObject) group).getJSONArray("medals")) {
                    received += ((JSONObject) medal).getBooleanValue("receiveFlag") ? 1 : 0;
                }
            }
            return received;
        });
        CloudServer.route("/communityApi/getUserMedalList", req -> medalGroups(owner(req)));
        // The medals of the group that holds medalId, as the detail pages them.
        CloudServer.route("/communityApi/getMedalDetail", req -> {
            Long medalId = req.lng("medalId");
            for (Object group : medalGroups(owner(req))) {
                for (Object medal : ((JSONObject) group).getJSONArray("medals")) {
                    if (medalId != null && medalId == ((JSONObject) medal).getLongValue("id")) {
                        return ((JSONObject) group).getJSONArray("medals");
                    }
                }
            }
            throw new ApiError(BAD_PARAMETER, "no such medal");
        });
    }

    private static long owner(Req req) throws ApiError {
        Long owner = req.lng("ownerId");
        if (owner == null || !ACCOUNTS.containsKey(owner)) {
            throw new ApiError(NO_ACCOUNT, "no such user");
        }
        return owner;
    }

    /**
     * The medal wall of a user (Catalogue.MEDALS), each medal received once the user's count of
     * its kind (live feeds, replies written, feeds liked) reaches the medal's threshold, at the
     * time of the feed, reply or like that reached it (likes keep no time: the feed's).
     */
    static JSONArray medalGroups(long userId) {
        java.util.Map<String, List<Long>> times = new java.util.HashMap<>();
        times.put("feeds", new ArrayList<>());
        times.put("replies", new ArrayList<>());
        times.put("likes", new ArrayList<>());
        for (JSONObject feed : CloudServer.liveFeeds()) {
            if (feed.getLongValue("userId") == userId) {
                times.get("feeds").add(feed.getLongValue("createTime"));
            }
            if (feed.getJSONArray("likedBy").contains(userId)) {
                times.get("likes").add(feed.getLongValue("createTime"));
            }
        }
        for (List<JSONObject> replies : REPLIES.values()) {
            for (JSONObject reply : replies) {
                if (reply.getLongValue("userId") == userId) {
                    times.get("replies").add(reply.getLongValue("createTime"));
                }
            }
        }
        for (List<Long> list : times.values()) {
            list.sort(null);
        }
        JSONArray groups = Catalogue.medals();
        for (Object group : groups) {
            for (Object m : ((JSONObject) group).getJSONArray("medals")) {
                JSONObject medal = (JSONObject) m;
                List<Long> done = times.get(medal.getString("kind"));
                int threshold = medal.getIntValue("threshold");
                boolean received = done.size() >= threshold;
                medal.put("receiveFlag", received);
                medal.put("createTimestamp", received ? done.get(threshold - 1) : null);
                medal.remove("kind");
                medal.remove("threshold");
            }
        }
        return groups;
    }

    static JSONObject communityBody(int triggerType, Account sender, JSONObject feed, JSONObject reply) {
        JSONObject body = new JSONObject();
        body.put("triggerType", triggerType);
        body.put("actionTime", System.currentTimeMillis());
        body.put("sendUserId", sender.id);
        body.put("userInfo", CloudServer.publicUser(sender));
        JSONObject feedInfo = new JSONObject();
        feedInfo.put("feedId", feed.getString("id"));
        body.put("feedInfo", feedInfo);
        if (reply != null) {
            JSONObject replyInfo = new JSONObject();
            replyInfo.put("userId", sender.id);
            replyInfo.put("replyDetail", reply.getString("text"));
            replyInfo.put("replyId", reply.getString("id"));
            body.put("replyInfo", replyInfo);
        }
        return body;
    }

    // ---- accountApi notifications ----
    private static void notifications() {
        CloudServer.route("/accountApi/getUnreadAccountNotify", req -> {
            Account account = CloudServer.user(req);
            JSONArray unread = new JSONArray();
            for (JSONObject n : CloudServer.notificationsOf(account.id)) {
                if (n.getIntValue("status") == 1) {
                    unread.add(n);
                }
            }
            JSONObject page = new JSONObject();
            page.put("notifyMsgList", unread);
            page.put("count", unread.size());
            return page;
        });
        CloudServer.Route list = req -> {
            Account account = CloudServer.user(req);
            Long before = req.lng("lastTime");
            Integer status = req.lng("status") == null ? null : req.lng("status").intValue();
            Integer type = req.lng("notifyType") == null ? null : req.lng("notifyType").intValue();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject n : CloudServer.notificationsOf(account.id)) {
                if ((before == null || n.getLongValue("createTimeStamp") < before)
                        && (status == null || status == n.getIntValue("status"))
                        && (type == null || type == n.getIntValue("type"))) {
                    found.add(n);
                }
            }
            found = CloudServer.page(found, req.integer("count", 0));
            // Both reply shapes in one: NotifyPage (notifyMsgList) and NotifyMsgWrap (list).
            JSONObject wrap = new JSONObject();
            wrap.put("list", found);
            wrap.put("notifyMsgList", found);
            return wrap;
        };
        CloudServer.route("/accountApi/getAccountNotify", list);
        CloudServer.route("/accountApi/V4/getAccountNotifyList", list);
        CloudServer.route("/accountApi/V2/getAccountNotifyStream", req -> ((JSONObject) list.handle(req)).get("list"));
        CloudServer.route("/accountApi/V4/getAccountNotifyOverview", req -> {
            Account account = CloudServer.user(req);
            java.util.Map<Integer, JSONObject> byType = new java.util.TreeMap<>();
            for (JSONObject n : CloudServer.notificationsOf(account.id)) {
                JSONObject overview = byType.computeIfAbsent(n.getIntValue("type"), t -> {
                    JSONObject o = new JSONObject();
                    o.put("type", t);
                    o.put("unreadCount", 0);
                    o.put("lastAccountNotify", n);
                    return o;
                });
                if (n.getIntValue("status") == 1) {
                    overview.put("unreadCount", overview.getIntValue("unreadCount") + 1);
                }
            }
            JSONObject wrap = new JSONObject();
            wrap.put("result", new ArrayList<>(byType.values()));
            return wrap;
        });
        CloudServer.route("/accountApi/updateNotifyStatus", req -> {
            Account account = CloudServer.user(req);
            JSONArray ids = req.body.getJSONArray("listId");
            int status = req.integer("status", 2);
            for (JSONObject n : CloudServer.notificationsOf(account.id)) {
                if (ids == null || ids.contains(n.getLong("id")) || ids.contains(n.getInteger("id"))) {
                    n.put("status", status);
                }
            }
            return true;
        });
        CloudServer.route("/accountApi/V4/accountNotifyRead", req -> {
            Account account = CloudServer.user(req);
            Integer type = req.lng("notifyType") == null ? null : req.lng("notifyType").intValue();
            for (JSONObject n : CloudServer.notificationsOf(account.id)) {
                if (type == null || type == n.getIntValue("type")) {
                    n.put("status", 2);
                }
            }
            return true;
        });
        CloudServer.route("/accountApi/V4/deleteAccoutNotify", req -> {
            Account account = CloudServer.user(req);
            for (JSONObject n : CloudServer.notificationsOf(account.id)) {
                if (req.lng("id") != null && req.lng("id") == n.getLongValue("id")) {
                    n.put("deleted", true);
                }
            }
            return true;
        });
        CloudServer.route("/accountApi/logicallyDeleted", req -> {
            Account account = CloudServer.user(req);
            JSONArray ids = req.body.getJSONArray("idList");
            for (JSONObject n : CloudServer.notificationsOf(account.id)) {
                if (ids != null && (ids.contains(n.getString("id")) || ids.contains(n.getLong("id")))) {
                    n.put("deleted", true);
                }
            }
            return true;
        });
    }

    // ---- uploads: resourceApi, qiniuApi, presigned urls ----
    static final java.util.Map<String, String> QINIU_TOKENS = new java.util.HashMap<>();

    /** Qiniu's form upload (multipart token, key, file): only a token issued above, for its own key. */
    static JSONObject qiniuFormUpload(Req req) {
        String key = req.str("key");
        byte[] data = req.parts.get("file");
        JSONObject answer = new JSONObject();
        if (key == null || data == null || !key.equals(QINIU_TOKENS.get(req.str("token")))) {
            answer.put("error", "bad token");
            return answer;
        }
        FILES.put(key, data);
        answer.put("key", key);
        // The hash is the MD5 hex of the data. Qiniu's form upload answers its own etag hash
        // instead, which is computed differently, so a client that checks the hash against a
        // locally computed Qiniu etag will not match.
        answer.put("hash", CloudServer.md5Hex(data));
        return answer;
    }

    private static void files() {
        CloudServer.route("/resourceApi/uploadFile", req -> {
            Long id = req.body.getString("token") == null ? null : TOKENS.get(req.body.getString("token"));
            if (id == null) {
                throw new ApiError(CloudServer.LOGIN_EXPIRED, "login expired");
            }
            byte[] data = req.parts.get("file");
            if (data == null) {
                throw new ApiError(BAD_PARAMETER, "file is required");
            }
            String key = "upload-" + CloudServer.nextId() + "-" + req.body.getString("fileName");
            FILES.put(key, data);
            return CloudServer.baseUrl() + "/files/" + key;
        });
        CloudServer.route("/qiniuApi/V2/getUploadToken", req -> {
            CloudServer.user(req);
            String key = "qiniu-" + CloudServer.nextId() + "-" + req.str("localName");
            JSONObject token = new JSONObject();
            // Qiniu's form: access key, signature, and the base64 of the put policy (scope, deadline)
            JSONObject policy = new JSONObject();
            policy.put("scope", "standin:" + key);
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encoded = java.util.Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            token.put("uploadToken", "standin:" + new com.mibetro.key.MibetroKeyUtils().sign(null, null, encoded) + ":" + encoded);
            token.put("fileName", key);
            token.put("objectId", key);
            QINIU_TOKENS.put(token.getString("uploadToken"), key);
            return token;
        });
        CloudServer.Route presigned = req -> {
            CloudServer.user(req);
            String key = "object-" + CloudServer.nextId();
            JSONObject answer = new JSONObject();
            answer.put("objectKey", key);
            // A plain /files/ address with no signature or expiry parameters. An S3 presigned URL
            // carries both and stops working once it expires; this one never does.
            answer.put("presignedUrl", CloudServer.baseUrl() + "/files/" + key);
            return answer;
        };
        CloudServer.route("/accountApi/V3/s3GetUploadPresignedUrl", presigned);
        CloudServer.route("/accountApi/V3/fdsGetUploadPresignedUrl", presigned);
        CloudServer.Route uploaded = req -> {
            Account account = CloudServer.user(req);
            String key = req.str("objectKey");
            if (key == null || !FILES.containsKey(key)) {
                throw new ApiError(BAD_PARAMETER, "object not uploaded");
            }
            account.info.put("faceImageUrl", CloudServer.baseUrl() + "/files/" + key);
            return CloudServer.baseUrl() + "/files/" + key;
        };
        CloudServer.route("/accountApi/V3/s3ObjectUploaded", uploaded);
        CloudServer.route("/accountApi/V3/fdsObjectUploaded", uploaded);
        // avatar: a PUT url for the picture, then the report of the uploaded file (with its md5)
        CloudServer.route("/accountApi/V3/getFaceImageUploadPresignedUrl", req -> {
            CloudServer.user(req);
            String key = "face-" + CloudServer.nextId() + "-" + req.str("localname");
            JSONObject answer = new JSONObject();
            answer.put("uploadUrl", CloudServer.baseUrl() + "/files/" + key);
            answer.put("cdnConfigCode", "standin");
            answer.put("cdnFileName", key);
            return answer;
        });
        CloudServer.route("/accountApi/V3/faceImageUploaded", req -> {
            Account account = CloudServer.user(req);
            byte[] data = FILES.get(req.str("cdnFileName"));
            if (data == null || !CloudServer.md5Hex(data).equalsIgnoreCase(String.valueOf(req.str("cdnFileMd5")))) {
                throw new ApiError(BAD_PARAMETER, "file not uploaded");
            }
            account.info.put("faceImageUrl", CloudServer.baseUrl() + "/files/" + req.str("cdnFileName"));
            return account.info.getString("faceImageUrl");
        });
    }

    // ---- advertisementApi: the page an advertisement (a push's or a banner's) opens ----
    static final java.util.Map<String, String> ADVERTISEMENTS = new java.util.HashMap<>();

    private static void advertisements() {
        CloudServer.route("/advertisementApi/goAdvertisementPageByclient", req -> {
            CloudServer.user(req);
            String page = ADVERTISEMENTS.get(req.str("advertisementId"));
            if (page == null) {
                throw new ApiError(502601, "advertisement expired");
            }
            return page;
        });
    }

    // ---- UserspaceApi: the cloud space that holds what the devices upload ----
    static final java.util.Map<String, JSONObject> CLOUD_FILES = new java.util.LinkedHashMap<>();
    static final int CLOUD_FILE_LIVE = 1;
    static final int CLOUD_FILE_RECYCLED = 2;

    /**
     * A file a device of the account uploads: fileType 1 is a video (of durationMs, ending now), 2
     * a photo.
     */
    static JSONObject addCloudFile(JSONObject device, int fileType, String name, byte[] data, long durationMs) {
        String id = String.valueOf(CloudServer.nextId());
        String key = "cloud-" + id + "-" + name;
        FILES.put(key, data);
        long now = System.currentTimeMillis();
        JSONObject file = new JSONObject();
        file.put("fileId", id);
        file.put("fileName", key);
        file.put("fileOrigName", name);
        file.put("userId", device.getLong("userId"));
        file.put("deviceId", device.getString("deviceId"));
        file.put("fileType", fileType);
        file.put("fileStatus", CLOUD_FILE_LIVE);
        file.put("mainObjSize", (long) data.length);
        file.put("genDeviceType", device.get("type"));
        file.put("genDeviceModule", device.get("module"));
        file.put("iconUrl", CloudServer.baseUrl() + "/files/" + key);
        file.put("fileStartTs", now - durationMs);
        file.put("fileEndTs", now);
        file.put("createTimestamp", now);
        file.put("uploadTimestamp", now);
        file.put("updateTimestamp", now);
        CLOUD_FILES.put(id, file);
        return file;
    }

    private static List<JSONObject> cloudFiles(Account account, int status, Req req) {
        JSONArray devices = req.body.getJSONArray("deviceIds");
        Long from = req.lng("startCreateTs");
        Long to = req.lng("endCreateTs");
        Long before = req.lng("lastCreateTs");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject file : CLOUD_FILES.values()) {
            long created = file.getLongValue("createTimestamp");
            if (file.getLongValue("userId") == account.id && file.getIntValue("fileStatus") == status
                    && (devices == null || devices.isEmpty() || devices.contains(file.getString("deviceId")))
                    && (from == null || created >= from) && (to == null || created <= to)
                    && (before == null || created < before)) {
                list.add(file);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject f) -> f.getLongValue("createTimestamp")).reversed());
        return CloudServer.page(list, req.integer("pageCount", 0));
    }

    private static JSONObject overview(Account account, List<JSONObject> page) {
        JSONObject overview = new JSONObject();
        overview.put("userId", account.id);
        int videos = 0, pics = 0, recycled = 0;
        long videoSize = 0, picSize = 0, recycleSize = 0;
        for (JSONObject file : CLOUD_FILES.values()) {
            if (file.getLongValue("userId") != account.id) {
                continue;
            }
            long size = file.getLongValue("mainObjSize");
            if (file.getIntValue("fileStatus") == CLOUD_FILE_RECYCLED) {
                recycled++;
                recycleSize += size;
            } else if (file.getIntValue("fileType") == 1) {
                videos++;
                videoSize += size;
            } else {
                pics++;
                picSize += size;
            }
        }
        overview.put("videoCount", videos);
        overview.put("videoSize", videoSize);
        overview.put("picCount", pics);
        overview.put("picSize", picSize);
        overview.put("recycleCount", recycled);
        overview.put("recycleSize", recycleSize);
        overview.put("diskSize", videoSize + picSize + recycleSize);
        overview.put("fileList", page);
        return overview;
    }

    private static void userspace() {
        CloudServer.route("/UserspaceApi/getFilesByUser", req -> {
            Account account = CloudServer.user(req);
            return overview(account, cloudFiles(account, CLOUD_FILE_LIVE, req));
        });
        CloudServer.route("/UserspaceApi/getWillExpireFiles", req -> {
            Account account = CloudServer.user(req);
            return overview(account, cloudFiles(account, CLOUD_FILE_RECYCLED, req));
        });
        // A live file goes to the recycle bin; a recycled one is gone for good.
        CloudServer.route("/UserspaceApi/recycleFile", req -> {
            Account account = CloudServer.user(req);
            JSONArray ids = req.body.getJSONArray("fileIdList");
            List<String> done = new ArrayList<>();
            for (Object id : ids == null ? new JSONArray() : ids) {
                JSONObject file = CLOUD_FILES.get(String.valueOf(id));
                if (file == null || file.getLongValue("userId") != account.id) {
                    continue;
                }
                if (file.getIntValue("fileStatus") == CLOUD_FILE_RECYCLED) {
                    CLOUD_FILES.remove(file.getString("fileId"));
                    FILES.remove(file.getString("fileName"));
                } else {
                    file.put("fileStatus", CLOUD_FILE_RECYCLED);
                    file.put("updateTimestamp", System.currentTimeMillis());
                }
                done.add(file.getString("fileId"));
            }
            return done;
        });
        CloudServer.route("/UserspaceApi/getFileDetails", req -> {
            Account account = CloudServer.user(req);
            JSONArray ids = req.body.getJSONArray("fileIds");
            List<JSONObject> details = new ArrayList<>();
            for (Object id : ids == null ? new JSONArray() : ids) {
                JSONObject file = CLOUD_FILES.get(String.valueOf(id));
                if (file != null && file.getLongValue("userId") == account.id) {
                    JSONObject detail = new JSONObject(new java.util.LinkedHashMap<>(file));
                    String url = CloudServer.baseUrl() + "/files/" + file.getString("fileName");
                    detail.put("mainUrl", url);
                    detail.put("mainSize", file.getLongValue("mainObjSize"));
                    detail.put("compressedUrl", url);
                    detail.put("compressedSize", file.getLongValue("mainObjSize"));
                    details.add(detail);
                }
            }
            return details;
        });
        CloudServer.route("/UserspaceApi/getDeviceStats", req -> {
            Account account = CloudServer.user(req);
            java.util.Map<String, JSONObject> stats = new java.util.LinkedHashMap<>();
            for (JSONObject file : CLOUD_FILES.values()) {
                if (file.getLongValue("userId") != account.id || file.getIntValue("fileStatus") != CLOUD_FILE_LIVE) {
                    continue;
                }
                JSONObject stat = stats.computeIfAbsent(file.getString("deviceId"), id -> {
                    JSONObject s = new JSONObject();
                    s.put("deviceId", id);
                    s.put("deviceType", file.get("genDeviceType"));
                    s.put("deviceModule", file.get("genDeviceModule"));
                    s.put("videoCount", 0);
                    s.put("picCount", 0);
                    s.put("videoSize", 0L);
                    s.put("picSize", 0L);
                    return s;
                });
                String kind = file.getIntValue("fileType") == 1 ? "video" : "pic";
                stat.put(kind + "Count", stat.getIntValue(kind + "Count") + 1);
                stat.put(kind + "Size", stat.getLongValue(kind + "Size") + file.getLongValue("mainObjSize"));
            }
            return new ArrayList<>(stats.values());
        });
    }
}
