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
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            VERIFY_CODES.put(name, code);
            System.out.println("cloud stand-in: verify code for " + name + " is " + code);
            return "ok";
        };
        CloudServer.route("/accountApi/V3/sendUserVerifyCode", sendCode);
        CloudServer.route("/accountApi/V3/sendMailToRecoverUnsubscribe", sendCode);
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
            CloudServer.user(req);
            return String.valueOf(CloudServer.nextId());
        });
        CloudServer.route("/homepageApi/loadHomepageStreams", req -> {
            CloudServer.user(req);
            return new JSONArray();
        });
        thirdParty();
        CloudServer.route("/accountApi/V3/getDeviceMonitorVideoList", req -> {
            CloudServer.user(req);
            return new JSONArray();
        });
        CloudServer.route("/accountApi/V3/getDeviceMonitorVideoByVideoId", req -> {
            CloudServer.user(req);
            throw new ApiError(BAD_PARAMETER, "no such video");
        });
        CloudServer.route("/accountApi/V3/deleteDeviceMonitorVideoByVideoId", req -> {
            CloudServer.user(req);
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
    private static final java.util.Map<String, String> REGIST_TOKENS = new java.util.HashMap<>();

    static void resetState() {
        IDENTITIES.clear();
        REGIST_TOKENS.clear();
        DEVICE_STATE.clear();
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
                String credential = req.str(login[2]) != null ? req.str(login[2]) : req.str("accessToken");
                if (credential == null || credential.isEmpty()) {
                    throw new ApiError(BAD_PARAMETER, login[2] + " is required");
                }
                // The stand-in's identity of an outside account: a digest of its credential.
                String identity = login[1] + ":" + new com.mibetro.key.MibetroKeyUtils().sign(null, null, credential);
                Long id = IDENTITIES.get(identity);
                if (id != null && ACCOUNTS.containsKey(id)) {
                    return CloudServer.session(ACCOUNTS.get(id), req.lng("channel"));
                }
                String registToken = java.util.UUID.randomUUID().toString();
                REGIST_TOKENS.put(registToken, identity);
                JSONObject pending = new JSONObject();
                pending.put("oauthRegistToken", registToken);
                pending.put("oauthRegistType", 1);
                return pending;
            });
        }
        CloudServer.Route authenticate = req -> {
            String identity = REGIST_TOKENS.get(req.str("registToken"));
            if (identity == null) {
                throw new ApiError(BAD_PARAMETER, "unknown registToken");
            }
            CloudServer.checkTokenSig(req);
            String email = req.str("email");
            String mobile = req.str("mobile");
            CloudServer.checkCode(email != null ? email : mobile, req.str("verifyCode"));
            Account account = CloudServer.byName(email, mobile);
            if (account == null) {
                account = new Account();
                account.id = CloudServer.nextId();
                account.email = email;
                account.mobile = mobile;
                account.nickName = "user" + account.id;
                ACCOUNTS.put(account.id, account);
            }
            IDENTITIES.put(identity, account.id);
            REGIST_TOKENS.remove(req.str("registToken"));
            return CloudServer.session(account, req.lng("channel"));
        };
        CloudServer.route("/accountApi/channel/emailAuthentication", authenticate);
        CloudServer.route("/accountApi/channel/mobileAuthentication", authenticate);
        CloudServer.route("/accountApi/channel/oauthRegist", req -> {
            String identity = REGIST_TOKENS.get(req.str("registToken"));
            if (identity == null) {
                throw new ApiError(BAD_PARAMETER, "unknown registToken");
            }
            Account account = new Account();
            account.id = CloudServer.nextId();
            account.passWord = req.str("password");
            account.nickName = "user" + account.id;
            ACCOUNTS.put(account.id, account);
            IDENTITIES.put(identity, account.id);
            REGIST_TOKENS.remove(req.str("registToken"));
            return CloudServer.session(account, req.lng("channel"));
        });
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
        CloudServer.Route download = req -> {
            Account account = CloudServer.user(req);
            String key = "account-data-" + account.id;
            JSONObject archive = new JSONObject();
            archive.put("user", CloudServer.accountUser(account));
            archive.put("info", CloudServer.userInfo(account));
            archive.put("devices", DEVICES.values().stream().filter(d -> d.getLongValue("userId") == account.id).toArray());
            FILES.put(key, JSON.toJSONString(archive).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            JSONObject data = new JSONObject();
            long now = System.currentTimeMillis();
            data.put("status", 1);
            data.put("userId", account.id);
            data.put("downloadUrl", CloudServer.baseUrl() + "/files/" + key);
            data.put("createTime", now);
            data.put("finishTime", now);
            data.put("expireTime", now + CLOSE_ACCOUNT_DELAY_MS);
            return data;
        };
        CloudServer.route("/userDataSecurityApi/accountDataDownload", download);
        CloudServer.route("/userDataSecurityApi/createAccountDataDownload", download);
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
            JSONObject detail = new JSONObject();
            detail.put("dbDevice", CloudServer.device(req, CloudServer.user(req), req.str("deviceId")));
            return detail;
        });
        CloudServer.route("/dashcamApi/getDashcamDetail", req -> CloudServer.device(req, CloudServer.user(req), req.str("deviceId")));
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
            JSONObject config = new JSONObject();
            config.put("enable", true);
            config.put("updateTime", System.currentTimeMillis());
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
            JSONObject info = new JSONObject();
            info.put("uid", device.getString("deviceId"));
            info.put("account", "admin");
            info.put("password", new com.mibetro.key.MibetroKeyUtils().sign(null, null, device.getString("deviceId")).substring(0, 8));
            return info;
        });
    }

    // ---- dashcamApi, fenceApi, deviceSwitchApi: per-device settings and records ----
    static final java.util.Map<String, JSONObject> DEVICE_STATE = new java.util.HashMap<>();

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
     * link of its own): it is listed by getDeviceAlarmList(V2) and found by getDeviceAlarm.
     */
    static JSONObject addAlarm(String deviceId, JSONObject alarm) {
        JSONObject stored = new JSONObject(new java.util.LinkedHashMap<>(alarm));
        stored.putIfAbsent("id", String.valueOf(CloudServer.nextId()));
        stored.putIfAbsent("alarmId", stored.getString("id"));
        stored.putIfAbsent("createTime", System.currentTimeMillis());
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
            return fence;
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
            if (req.path.endsWith("lostOn")) {
                st.put("lost", 1);
            } else if (req.path.endsWith("lostOff")) {
                st.put("lost", 0);
            }
            JSONObject status = new JSONObject();
            status.put("deviceId", req.str("deviceId"));
            status.put("status", st.getIntValue("lost"));
            return req.path.endsWith("getLostStatus") ? status : (Object) true;
        };
        CloudServer.route("/dashcamApi/lostOn", lost);
        CloudServer.route("/dashcamApi/lostOff", lost);
        CloudServer.route("/dashcamApi/getLostStatus", lost);
        CloudServer.route("/dashcamApi/getDashcamStatus", req -> {
            JSONObject device = CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            JSONObject status = new JSONObject();
            status.put("deviceId", device.getString("deviceId"));
            status.put("online", state(device.getString("deviceId")).getLongValue("livingUntil") > System.currentTimeMillis());
            status.put("lostStatus", state(device.getString("deviceId")).getIntValue("lost"));
            return status;
        });
        CloudServer.route("/dashcamApi/living", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            long seconds = req.lng("time") == null ? 0 : req.lng("time");
            state(req.str("deviceId")).put("livingUntil", System.currentTimeMillis() + seconds * 1000);
            return String.valueOf(seconds);
        });
        CloudServer.route("/dashcamApi/getPosition", req -> {
            CloudServer.device(req, CloudServer.user(req), req.str("deviceId"));
            return state(req.str("deviceId")).getJSONObject("position");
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
            for (Object o : state(req.str("deviceId")).getJSONArray("alarms")) {
                JSONObject a = (JSONObject) o;
                if (req.str("alarmType") == null || req.str("alarmType").equals(a.getString("alarmType"))) {
                    byDay.merge(day.format(new java.util.Date(a.getLongValue("createTime"))), 1, Integer::sum);
                }
            }
            JSONArray counts = new JSONArray();
            for (java.util.Map.Entry<String, Integer> e : byDay.entrySet()) {
                JSONObject c = new JSONObject();
                c.put("createTime", e.getKey());
                c.put("count", e.getValue());
                counts.add(c);
            }
            return counts;
        });
        CloudServer.Route subdevice = req -> {
            String deviceId = req.str("offlineDeviceId");
            CloudServer.device(req, CloudServer.user(req), deviceId);
            JSONArray subs = state(deviceId).getJSONArray("subdevices");
            String subId = req.str("subdeviceId");
            if (req.path.endsWith("getSubdeviceList")) {
                return subs;
            }
            if (req.path.endsWith("addSubdevice")) {
                JSONObject sub = new JSONObject();
                sub.put("subdeviceId", String.valueOf(CloudServer.nextId()));
                sub.put("offlineDeviceId", deviceId);
                sub.put("subdeviceType", req.body.get("subdeviceType"));
                sub.put("content", req.str("content"));
                subs.add(sub);
                return sub.toJSONString();
            }
            for (int i = 0; i < subs.size(); i++) {
                JSONObject sub = subs.getJSONObject(i);
                if (sub.getString("subdeviceId").equals(subId)) {
                    if (req.path.endsWith("deleteSubdevice")) {
                        subs.remove(i);
                        return true;
                    }
                    if (req.path.endsWith("updateSubdevice")) {
                        if (req.str("content") != null) {
                            sub.put("content", req.str("content"));
                        }
                        if (req.body.get("subdeviceType") != null) {
                            sub.put("subdeviceType", req.body.get("subdeviceType"));
                        }
                    }
                    return sub.toJSONString();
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
            JSONObject st = state(deviceId);
            if (req.path.endsWith("simPluginActivate")) {
                st.put("simPlugin", req.str("pluginDeviceId"));
            } else if (req.path.endsWith("simPluginDebind")) {
                st.remove("simPlugin");
            }
            if (req.path.endsWith("activateCheck")) {
                return req.str("pluginDeviceId") != null && req.str("pluginDeviceId").equals(st.getString("simPlugin"));
            }
            JSONObject detail = new JSONObject();
            detail.put("deviceId", deviceId);
            detail.put("pluginDeviceId", st.getString("simPlugin"));
            detail.put("activeStatus", st.getString("simPlugin") != null ? 1 : 0);
            return detail;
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
            status.put("valueAddedService", req.str("valueAddedService"));
            status.put("active", false);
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
            List<JSONObject> feeds = new ArrayList<>();
            for (JSONObject feed : CloudServer.liveFeeds()) {
                if (owner == null || owner == feed.getLongValue("userId")) {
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
        CloudServer.route("/communityApi/commentFeed", req -> {
            reply.handle(req);
            return REPLIES.get(req.str("feedId")).size();
        });
        CloudServer.route("/communityApi/deleteComment", req -> {
            Account account = CloudServer.user(req);
            String commentId = req.str("commentId");
            for (List<JSONObject> replies : REPLIES.values()) {
                for (JSONObject r : replies) {
                    if (r.getString("id").equals(commentId)) {
                        if (r.getLongValue("userId") != account.id) {
                            throw new ApiError(CloudServer.NOT_OWNER, "not your comment");
                        }
                        replies.remove(r);
                        return replies.size();
                    }
                }
            }
            throw new ApiError(BAD_PARAMETER, "no such comment");
        });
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
        CloudServer.route("/communityApi/getMedalCountByUser", req -> 0);
        CloudServer.route("/communityApi/getUserMedalList", req -> new JSONArray());
        CloudServer.route("/communityApi/getMedalDetail", req -> new JSONArray());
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
            token.put("uploadToken", new com.mibetro.key.MibetroKeyUtils().sign(null, null, key));
            token.put("fileName", key);
            token.put("objectId", key);
            return token;
        });
        CloudServer.Route presigned = req -> {
            CloudServer.user(req);
            String key = "object-" + CloudServer.nextId();
            JSONObject answer = new JSONObject();
            answer.put("objectKey", key);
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
    }
}
