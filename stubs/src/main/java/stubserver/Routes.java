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
        CloudServer.Route romCheck = req -> {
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
        CloudServer.route("/versionApi/V2/checkNewRomFromApp", romCheck);
        CloudServer.route("/versionApi/V2/checkNewAppVersion", romCheck);
        CloudServer.route("/accountApi/V2/getConfFileUrl", req -> CloudServer.confFileUrl(req.lng("channel")));
        CloudServer.route("/baseServiceApi/V2/getDeviceConfFileUrl", req -> CloudServer.confFileUrl(req.lng("channel")));
    }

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
            return CloudServer.session(account);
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
            return CloudServer.session(account);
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
            return CloudServer.session(account);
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
        CloudServer.route("/accountApi/V2/getValidAdvertHomeHero", req -> new JSONArray());
        CloudServer.route("/advertisementApiV2/getHomeLogos", req -> new JSONArray());
        CloudServer.route("/communityApi/getBannerList", req -> new JSONArray());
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
            status.put("status", 1);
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
            status.put("status", 0);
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
            data.put("status", 1);
            data.put("downloadUrl", CloudServer.baseUrl() + "/files/" + key);
            data.put("createTime", System.currentTimeMillis());
            return data;
        };
        CloudServer.route("/userDataSecurityApi/accountDataDownload", download);
        CloudServer.route("/userDataSecurityApi/createAccountDataDownload", download);
        CloudServer.route("/userDataSecurityApi/refreshDownloadUrl", download);
    }

    // ---- offlineDeviceApi, accountApi device lists, dashcamApi ----
    private static void devices() {
        CloudServer.route("/offlineDeviceApi/V2/addUpdateDevice", req -> {
            Account account = CloudServer.user(req);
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
            Account account = CloudServer.user(req);
            JSONObject device = req.body.getJSONObject("device");
            if (device == null) {
                throw new ApiError(BAD_PARAMETER, "device is required");
            }
            CloudServer.checkSig(req, device.getString("deviceId") + account.id + device.get("bindTime"));
            CloudServer.device(req, account, device.getString("deviceId"));
            DEVICES.remove(device.getString("deviceId"));
            return true;
        });
        CloudServer.route("/offlineDeviceApi/V2/getDeviceDetail", req -> CloudServer.device(req, CloudServer.user(req), req.str("deviceId")));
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
            JSONObject answer = new JSONObject();
            answer.put("deviceId", deviceId);
            answer.put("responseBody", new com.mibetro.key.MibetroKeyUtils().sign(null, null, String.valueOf(req.str("challengeBody")) + deviceId));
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
            feed.put("tagsWithName", tags == null ? new JSONArray() : tags);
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
