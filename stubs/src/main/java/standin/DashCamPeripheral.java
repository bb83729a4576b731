// Stands for a BLE dash cam in range (its Wi-Fi side is stubdevice.DashCamServer): an in-process
// BLE peripheral answering the DashcamProtos.DashcamPacket frames the app's DashcamBleDevice
// sends. The link below is the channel framing of BaseChannel ([flags | 0x80 on the last packet,
// index, data...]): authentication (type 1) is written to NOTIFY_CHARACTERISTIC_UUID and answered
// on INDICATE_CHARACTERISTIC_UUID, everything else is written to WRITE_CHARACTERISTIC_UUID and
// answered on READ_CHARACTERISTIC_UUID, each answer with the request's type and id.
// Authentication: a sync (id 3) whose data decrypts, with the key the camera holds, to the user
// id it carries is accepted (the first such user becomes the camera's owner; another user gets
// error 4, a key that does not decrypt error 3); a camera holding no key asks for a challenge
// (AuthInfo), whose answer (id 2) it checks the way the cloud stand-in computes it (MibetroKeyUtils
// over the challenge, in URL-safe Base64, and the device id), and then holds the key the cloud
// hands out ("aes" + device id + address). Once authenticated, it serves system settings (type 4:
// id 2 Wi-Fi name and password, id 1 sets the Wi-Fi name and password; Wi-Fi on/off is acknowledged), 4G (type 2: id 0
// module info, id 3 / 2 APN get / set) and setting menus (type 6: id 3 all, id 1 one, id 0 set,
// kept by mid; menu 25 holds the Wi-Fi password from the start, and setting it changes the password). Register it with com.inuker.bluetooth.library.standin.Peripherals.add(...);
// standin.StandInBleManager connects the app to it when ble.standin=true.
package standin;

import android.util.Base64;

import com.google.protobuf.nano.MessageNano;
import com.inuker.bluetooth.library.standin.Peripheral;
import com.mibetro.dashcam.ble.BleConstants;
import com.mibetro.dashcam.protobuf.nano.AuthenticationProtos;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos.DashcamPacket;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos.SystemSetting;
import com.mibetro.dashcam.protobuf.nano.WwanProtos.Wwan;
import com.mibetro.key.MibetroKeyUtils;
import com.xiaomi.common.util.DeviceAesCrypt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class DashCamPeripheral extends Peripheral {
    private static final int CHUNK = 180;

    private final String deviceId;
    private final Map<UUID, List<UUID>> services = Collections.singletonMap(BleConstants.PRIMARY_SERVICE_UUID,
            Arrays.asList(BleConstants.WRITE_CHARACTERISTIC_UUID, BleConstants.READ_CHARACTERISTIC_UUID,
                    BleConstants.NOTIFY_CHARACTERISTIC_UUID, BleConstants.INDICATE_CHARACTERISTIC_UUID));
    private final Map<UUID, ByteArrayOutputStream> inboxes = new HashMap<>();

    private String aesKey;
    private long ownerId;
    private byte[] challenge;
    private boolean authenticated;

    private String ssid;
    private String passwd;
    private final Wwan.DeviceInfo module4g = new Wwan.DeviceInfo();
    private Wwan.ApnInfo.List apns = new Wwan.ApnInfo.List();
    private final Map<Integer, SettingMenu.Menu> menus = new TreeMap<>();

    public DashCamPeripheral(String address, String deviceId, String ssid, String passwd) {
        super(address.toUpperCase(), "DC-" + deviceId);
        this.deviceId = deviceId;
        this.ssid = ssid;
        this.passwd = passwd;
        module4g.dashcamDid = deviceId;
        module4g.wwanDid = "4g-" + deviceId;
        module4g.imei = "86" + String.format("%013d", Math.abs((long) deviceId.hashCode()));
        module4g.iccid = "8986" + String.format("%016d", Math.abs((long) deviceId.hashCode()));
        module4g.imsi = "4600" + String.format("%011d", Math.abs((long) deviceId.hashCode()));
        module4g.version4G = "4G_1.0.0";
        module4g.support4G = 1;
        SettingMenu.Menu sleep = new SettingMenu.Menu();
        sleep.mid = 52;
        sleep.setSysScreenAutoSleepTime(new SettingMenu.SysScreenSleepTime());
        sleep.getSysScreenAutoSleepTime().time = 60;
        menus.put(sleep.mid, sleep);
        SettingMenu.Menu apPassword = new SettingMenu.Menu();
        apPassword.mid = 25;
        apPassword.setSysWifiApPasswd(new SettingMenu.SysWifiApPasswd());
        apPassword.getSysWifiApPasswd().s = passwd;
        menus.put(apPassword.mid, apPassword);
    }

    /** A camera bound earlier to this user: it holds the user and the key the cloud handed out. */
    public synchronized void bindTo(long userId) {
        ownerId = userId;
        aesKey = cloudKey();
    }

    public synchronized long getOwnerId() {
        return ownerId;
    }

    public synchronized String getWifiPassword() {
        return passwd;
    }

    public synchronized SettingMenu.Menu getMenu(int mid) {
        return menus.get(mid);
    }

    private String cloudKey() {
        return new MibetroKeyUtils().sign(null, null, "aes" + deviceId + getAddress());
    }

    @Override
    public byte[] getScanRecord() {
        byte[] name = getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 2 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (1 + name.length);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        return record;
    }

    @Override
    public Map<UUID, List<UUID>> getServices() {
        return services;
    }

    @Override
    public synchronized void onDisconnected() {
        inboxes.clear();
        authenticated = false;
    }

    @Override
    public synchronized void onWrite(UUID service, UUID character, byte[] packet) {
        if (packet == null || packet.length < 2) {
            return;
        }
        ByteArrayOutputStream inbox = inboxes.computeIfAbsent(character, c -> new ByteArrayOutputStream());
        if ((packet[1] & 0xff) == 0) {
            inbox.reset();
        }
        inbox.write(packet, 2, packet.length - 2);
        if ((packet[0] & 0x80) == 0) {
            return;
        }
        byte[] message = inbox.toByteArray();
        inbox.reset();
        DashcamPacket request;
        try {
            request = DashcamPacket.parseFrom(message);
        } catch (Exception e) {
            return;
        }
        DashcamPacket reply = new DashcamPacket();
        reply.type = request.type;
        reply.id = request.id;
        if (request.type == DashcamPacket.AUTHENTICATION) {
            authenticate(request, reply);
        } else if (!authenticated) {
            reply.setErrorCode(1);
        } else if (request.type == DashcamPacket.SYSTEMSETTING) {
            systemSetting(request, reply);
        } else if (request.type == DashcamPacket.WWAN) {
            wwan(request, reply);
        } else if (request.type == DashcamPacket.SETTINGMENU) {
            settingMenu(request, reply);
        }
        UUID answerOn = BleConstants.NOTIFY_CHARACTERISTIC_UUID.equals(character)
                ? BleConstants.INDICATE_CHARACTERISTIC_UUID : BleConstants.READ_CHARACTERISTIC_UUID;
        byte[] bytes = MessageNano.toByteArray(reply);
        for (int offset = 0, index = 0; offset < bytes.length || index == 0; offset += CHUNK, index++) {
            int len = Math.min(CHUNK, bytes.length - offset);
            byte[] frame = new byte[2 + len];
            frame[0] = (byte) (offset + len >= bytes.length ? 0x80 : 0);
            frame[1] = (byte) index;
            System.arraycopy(bytes, offset, frame, 2, len);
            notifyApp(BleConstants.PRIMARY_SERVICE_UUID, answerOn, frame);
        }
    }

    private void authenticate(DashcamPacket request, DashcamPacket reply) {
        AuthenticationProtos.Authentication in = request.getAuthentication();
        AuthenticationProtos.Authentication out = new AuthenticationProtos.Authentication();
        AuthenticationProtos.ErrorInfo error = new AuthenticationProtos.ErrorInfo();
        if (in != null && in.getSyncInfo() != null) {
            if (aesKey == null) {
                challenge = new byte[16];
                new SecureRandom().nextBytes(challenge);
                AuthenticationProtos.AuthInfo ask = new AuthenticationProtos.AuthInfo();
                ask.encryptData = challenge;
                ask.did = deviceId;
                ask.wifiSsid = ssid;
                ask.firstRun = true;
                out.setAuthInfo(ask);
            } else {
                String user = null;
                try {
                    user = new String(DeviceAesCrypt.decrypt(aesKey, in.getSyncInfo().encryptData), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // not this camera's key
                }
                long userId = in.getSyncInfo().userId;
                if (user == null || !user.equals(String.valueOf(userId))) {
                    error.errorCode = 3;
                    error.message = "key mismatch";
                } else if (ownerId != 0 && ownerId != userId) {
                    error.errorCode = 4;
                    error.message = "user id not match";
                } else {
                    ownerId = userId;
                    authenticated = true;
                    out.setAuthStatus(true);
                }
            }
        } else if (in != null && in.getAuthInfo() != null && challenge != null) {
            String body = Base64.encodeToString(challenge, Base64.URL_SAFE);
            byte[] expected = Base64.decode(new MibetroKeyUtils().sign(null, null, body + deviceId), Base64.DEFAULT);
            if (Arrays.equals(expected, in.getAuthInfo().encryptData)) {
                aesKey = cloudKey();
                challenge = null;
                authenticated = true;
                out.setAuthStatus(true);
            } else {
                error.errorCode = 1;
                error.message = "challenge answer wrong";
            }
        } else {
            error.errorCode = 2;
            error.message = "no challenge";
        }
        if (error.errorCode != 0) {
            out.setErrorInfo(error);
        }
        reply.setAuthentication(out);
    }

    private void systemSetting(DashcamPacket request, DashcamPacket reply) {
        SystemSetting in = request.getSystemSetting();
        SystemSetting out = new SystemSetting();
        if (request.id == 2) {
            SystemSetting.WifiSsidPasswdInfo info = new SystemSetting.WifiSsidPasswdInfo();
            info.ssid = ssid;
            info.passwd = passwd;
            info.wifiChannelFlag = true;
            out.setWifiSsidPasswdInfo(info);
        } else {
            if (request.id == 1 && in != null) {
                if (in.getWifiSsidPasswdInfo() != null) {
                    ssid = in.getWifiSsidPasswdInfo().ssid;
                    passwd = in.getWifiSsidPasswdInfo().passwd;
                }
            }
            out.setResult(new SystemSetting.CommonResult());
        }
        reply.setSystemSetting(out);
    }

    private void wwan(DashcamPacket request, DashcamPacket reply) {
        Wwan out = new Wwan();
        if (request.id == 0) {
            out.setDeviceInfo(module4g);
        } else if (request.id == 2 && request.getWwan() != null && request.getWwan().getApnSettings() != null) {
            apns = request.getWwan().getApnSettings();
            out.setApnSettings(apns);
        } else if (request.id == 3) {
            out.setApnSettings(apns);
        }
        reply.setWwan(out);
    }

    private void settingMenu(DashcamPacket request, DashcamPacket reply) {
        SettingMenu in = request.getSettingMenu();
        SettingMenu.Result result = new SettingMenu.Result();
        result.menus = new SettingMenu.Menu.List();
        if (request.id == 0 && in != null && in.menuSet != null && in.menuSet.menu != null) {
            menus.put(in.menuSet.menu.mid, in.menuSet.menu);
            if (in.menuSet.menu.getSysWifiApPasswd() != null) {
                passwd = in.menuSet.menu.getSysWifiApPasswd().s;
            }
            result.menus.list = new SettingMenu.Menu[]{in.menuSet.menu};
        } else if (request.id == 1 && in != null && in.menuGet != null) {
            SettingMenu.Menu menu = menus.get(in.menuGet.mid);
            result.code = menu == null ? 1 : 0;
            result.menus.list = menu == null ? new SettingMenu.Menu[0] : new SettingMenu.Menu[]{menu};
        } else {
            result.menus.list = menus.values().toArray(new SettingMenu.Menu[0]);
        }
        reply.setSettingMenu(new SettingMenu().setResult(result));
    }
}
