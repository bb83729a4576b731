// Stands for a power station (PS2001 / PS1001) in range: an in-process BLE peripheral answering the
// frames the app's BleGattClient builds. The link below it is the channel framing of BaseChannel
// ([flags | 0x80 on the last packet, index, data...], AES/ECB with the bound key once the app has
// switched encryption on); above it, PowerStationProto2.StationMessage: type 1 = authentication
// (status 0 state, 1 bind request, 2 challenge answer, 3 reconnect sync), type 2 = commands (36 =
// ECO effective time as the app's controller sends it), each
// answered with the request's type and status. The challenge answer and the AES key are checked
// the way the cloud stand-in computes them (MibetroKeyUtils over challenge + deviceId, "aes" +
// deviceId + address). Firmware segments written to READ_UUID are joined and checked (md5, CRC32).
// Register it with com.inuker.bluetooth.library.standin.Peripherals.add(...); standin.StandInBleManager
// connects the app to it.
package standin;

import android.util.Base64;

import com.google.protobuf.nano.MessageNano;
import com.inuker.bluetooth.library.standin.Peripheral;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.powerstation.ble.BleConstants;
import com.mibetro.powerstation.protobuf.nano.NanoMessages;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2.StationMessage;
import com.xiaomi.common.util.CRCUtil;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.ble.BluetoothConstants;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PowerStationPeripheral extends Peripheral {
    public static final int MTU = 517;
    private static final int FLAG_DATA = 1;
    private static final int FLAG_AUTH = 2;

    private final String deviceId;
    private final int deviceType;
    private final int deviceModel;
    private final int channel;
    private final Map<UUID, List<UUID>> services = new LinkedHashMap<>();
    private final Map<UUID, ByteArrayOutputStream> inboxes = new HashMap<>();
    private final Map<UUID, Integer> nextIndex = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    // binding
    private boolean bindAllowed = true;
    private long boundUserId;
    private String aesKey;
    private long pendingUserId;
    private byte[] challenge;

    // station state
    private int battery = 80;
    private boolean acOn;
    private boolean dcOn;
    private boolean acCharger;
    private boolean carCharger;
    private boolean mainSwitch = true;
    private boolean quickCharge;
    private boolean autoShutdown;
    private int modeLevel;
    private int ecoTime = 1;
    private int brightness = 50;
    private int brightnessMode;
    private int screenOffType = 1;
    private int acFrequency = 1;
    private int acVoltage = 1;
    private int faultCode;
    private final int[] timer = new int[3];
    private final long[] countdownStart = new long[2];
    private final NanoMessages.ResultMessage[] countdown = new NanoMessages.ResultMessage[2];
    private String firmwareVersion = "1.0.0";
    private byte[] receivedFirmware;
    private final ByteArrayOutputStream firmwareSegments = new ByteArrayOutputStream();

    public PowerStationPeripheral(String address, String deviceId, int deviceType, int deviceModel, int channel) {
        super(address.toUpperCase(), "PS-" + address.replace(":", "").substring(Math.max(0, address.replace(":", "").length() - 4)));
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.deviceModel = deviceModel;
        this.channel = channel;
        services.put(BleConstants.SERVICE_UUID, Arrays.asList(BleConstants.DATA_WRITE_UUID,
                BleConstants.DATA_READ_UUID, BleConstants.READ_UUID));
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Whether a bind request is accepted (the real device asks for a button press). */
    public synchronized void setBindAllowed(boolean allowed) {
        bindAllowed = allowed;
    }

    /** A station bound earlier to this user: it holds the user and the key that bind left it. */
    public synchronized void bindTo(long userId) {
        boundUserId = userId;
        aesKey = expectedAesKey();
    }

    public synchronized long getBoundUserId() {
        return boundUserId;
    }

    public synchronized void setBattery(int percent) {
        battery = Math.max(0, Math.min(100, percent));
    }

    public synchronized void setChargers(boolean ac, boolean car) {
        acCharger = ac;
        carCharger = car;
    }

    public synchronized void setFaultCode(int code) {
        faultCode = code;
    }

    public synchronized void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    public synchronized boolean isAcOn() {
        resolveCountdowns();
        return acOn;
    }

    public synchronized boolean isDcOn() {
        resolveCountdowns();
        return dcOn;
    }

    /** The last firmware image pushed whole (md5 and CRC checked), or null. */
    public synchronized byte[] getReceivedFirmware() {
        return receivedFirmware;
    }

    /** The key the cloud hands the app for this device and address. */
    public String expectedAesKey() {
        return new MibetroKeyUtils().sign(null, null, "aes" + deviceId + getAddress());
    }

    @Override
    public byte[] getScanRecord() {
        byte[] name = getName().getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(3 + 2 + name.length + 4 + 11).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        b.put((byte) (1 + name.length)).put((byte) 0x09).put(name);
        int uuid16 = (int) (BluetoothConstants.MISERVICE.getMostSignificantBits() >>> 32) & 0xffff;
        b.put((byte) (1 + 2 + 11)).put((byte) 0x16).putShort((short) uuid16);
        b.putShort((short) deviceType).putInt(deviceModel).putInt(channel);
        b.put((byte) 0);
        return b.array();
    }

    @Override
    public Map<UUID, List<UUID>> getServices() {
        return services;
    }

    @Override
    public synchronized void onDisconnected() {
        inboxes.clear();
        nextIndex.clear();
    }

    @Override
    public synchronized void onWrite(UUID service, UUID character, byte[] packet) {
        if (packet == null || packet.length < 2) {
            return;
        }
        int index = packet[1] & 0xff;
        ByteArrayOutputStream inbox = inboxes.get(character);
        if (inbox == null || index == 0) {
            inbox = new ByteArrayOutputStream();
            inboxes.put(character, inbox);
            nextIndex.put(character, 0);
        }
        if (index != nextIndex.get(character)) {
            inboxes.remove(character);
            return;
        }
        inbox.write(packet, 2, packet.length - 2);
        nextIndex.put(character, (index + 1) & 0xff);
        if ((packet[0] & 0x80) == 0) {
            return;
        }
        inboxes.remove(character);
        byte[] message = inbox.toByteArray();
        if (BleConstants.READ_UUID.equals(character)) {
            onFirmwareSegment(message);
        } else if (BleConstants.DATA_WRITE_UUID.equals(character)) {
            onMessage(message, packet[0] & 0x0f);
        }
    }

    private void onMessage(byte[] raw, int flags) {
        boolean encrypted = false;
        StationMessage request = null;
        if (aesKey != null && raw.length > 0 && raw.length % 16 == 0) {
            try {
                request = StationMessage.parseFrom(DeviceAesCrypt.decrypt(aesKey, raw));
                encrypted = true;
            } catch (Exception ignored) {
                // not encrypted with the bound key: read it plain
            }
        }
        if (request == null) {
            try {
                request = StationMessage.parseFrom(raw);
            } catch (Exception e) {
                return;
            }
        }
        String replyKey = encrypted ? aesKey : null;
        StationMessage reply = request.type == 1 ? authenticate(request) : command(request, encrypted);
        if (reply != null) {
            reply.type = request.type;
            reply.status = request.status;
            send(reply, request.type == 1 ? FLAG_AUTH : FLAG_DATA, replyKey);
        }
    }

    private StationMessage authenticate(StationMessage request) {
        PowerStationProto.Response2 in = request.getAuthentication();
        PowerStationProto.Response2 out = new PowerStationProto.Response2();
        switch (request.status) {
            case 0:
                out.setAuthStatus(boundUserId != 0);
                break;
            case 1:
                if (!bindAllowed || in == null || in.getUserInfo() == null) {
                    out.setErrorInfo(error(0, "bind refused"));
                } else {
                    pendingUserId = in.getUserInfo().userId;
                    out.setAuthInfo(newChallenge());
                }
                break;
            case 2:
                if (challenge != null && in != null && in.getAuthInfo() != null
                        && Arrays.equals(in.getAuthInfo().data, expectedAnswer())) {
                    boundUserId = pendingUserId;
                    aesKey = expectedAesKey();
                    challenge = null;
                    out.setAuthStatus(true);
                } else {
                    out.setErrorInfo(error(1, "challenge answer rejected"));
                }
                break;
            case 3:
                PowerStationProto.SyncInfo sync = in == null ? null : in.getSyncInfo();
                if (sync == null || boundUserId == 0 || sync.timestamp != boundUserId) {
                    out.setErrorInfo(error(2, "not bound to this user"));
                } else if (aesKey != null && syncMatches(sync)) {
                    out.setAuthStatus(true);
                } else {
                    pendingUserId = sync.timestamp;
                    out.setAuthInfo(newChallenge());
                }
                break;
            default:
                out.setErrorInfo(error(3, "unknown auth step"));
                break;
        }
        StationMessage reply = new StationMessage();
        reply.setAuthentication(out);
        return reply;
    }

    private boolean syncMatches(PowerStationProto.SyncInfo sync) {
        try {
            byte[] plain = DeviceAesCrypt.decrypt(aesKey, sync.data);
            return String.valueOf(boundUserId).equals(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    private PowerStationProto.AuthInfo newChallenge() {
        challenge = new byte[16];
        random.nextBytes(challenge);
        PowerStationProto.AuthInfo info = new PowerStationProto.AuthInfo();
        info.data = challenge;
        info.token = deviceId;
        return info;
    }

    /** What the cloud answers for the current challenge, as the app hands it back (Base64-decoded). */
    private byte[] expectedAnswer() {
        String body = Base64.encodeToString(challenge, Base64.URL_SAFE);
        String answer = new MibetroKeyUtils().sign(null, null, body + deviceId);
        return Base64.decode(answer, Base64.DEFAULT);
    }

    private static PowerStationProto.ErrorInfo error(int code, String message) {
        PowerStationProto.ErrorInfo e = new PowerStationProto.ErrorInfo();
        e.code = code;
        e.message = message;
        return e;
    }

    private StationMessage command(StationMessage request, boolean encrypted) {
        if (boundUserId == 0 || !encrypted) {
            StationMessage refused = new StationMessage();
            refused.setErrorCode(401);
            return refused;
        }
        resolveCountdowns();
        NanoMessages.PayloadMessage in = request.getInfo();
        NanoMessages.PayloadMessage out = new NanoMessages.PayloadMessage();
        switch (request.status) {
            case 0:
                factoryReset();
                return null;
            case 1:
                out.setStation(station());
                break;
            case 2:
                NanoMessages.TextMessage text = new NanoMessages.TextMessage();
                text.name = getName();
                text.model = firmwareVersion;
                text.serial = deviceId;
                text.firmware = firmwareVersion;
                text.version = deviceType + "." + deviceModel;
                text.description = "";
                out.setDeviceInfo(text);
                break;
            case 4:
                NanoMessages.EmptyMessage.RangeMessage range = new NanoMessages.EmptyMessage.RangeMessage();
                range.value = battery < 20 ? 4 : 0;
                out.setRange(range);
                break;
            case 16:
            case 26:
            case 27:
            case 30:
                if (in != null && in.getFlag() != null && request.status != 27) {
                    boolean on = in.getFlag().enabled;
                    if (request.status == 16) {
                        mainSwitch = on;
                    } else if (request.status == 26) {
                        autoShutdown = on;
                    } else {
                        quickCharge = on;
                    }
                }
                out.setFlag(flag(request.status == 16 ? mainSwitch
                        : request.status == 30 ? quickCharge : autoShutdown));
                break;
            case 18:
                if (in != null && in.getLevel() != null) {
                    modeLevel = in.getLevel().level;
                }
                NanoMessages.LevelMessage level = new NanoMessages.LevelMessage();
                level.level = modeLevel;
                out.setLevel(level);
                break;
            case 20:
            case 22:
                int port = request.status == 22 ? 1 : 0;
                if (in != null && in.getResult() != null) {
                    applyTimer(port, in.getResult());
                }
                out.setResult(countdownOf(port));
                break;
            case 24:
            case 25:
                if (request.status == 24 && in != null && in.getCounter() != null) {
                    brightness = in.getCounter().count;
                }
                out.setCounter(counter(brightness));
                break;
            case 28:
            case 29:
                // a set carries either the frequency (kind) or the voltage (level), the other 0
                if (request.status == 28 && in != null && in.getRequest() != null) {
                    acFrequency = in.getRequest().kind != 0 ? in.getRequest().kind : acFrequency;
                    acVoltage = in.getRequest().level != 0 ? in.getRequest().level : acVoltage;
                }
                NanoMessages.RequestMessage ac = new NanoMessages.RequestMessage();
                ac.kind = acFrequency;
                ac.level = acVoltage;
                out.setRequest(ac);
                break;
            case 32:
                NanoMessages.CommandMessage.CommandListMessage list = new NanoMessages.CommandMessage.CommandListMessage();
                list.commands = new NanoMessages.CommandMessage[]{commandItem(6, faultCode), commandItem(8, timer[2])};
                out.setCommands(list);
                break;
            case 33:
            case 34:
                if (request.status == 33 && in != null && in.getType() != null) {
                    screenOffType = in.getType().type;
                }
                NanoMessages.TypeMessage type = new NanoMessages.TypeMessage();
                type.type = screenOffType;
                out.setType(type);
                break;
            case 35:
                if (in != null && in.getStatus() != null) {
                    timer[0] = in.getStatus().state;
                    timer[1] = in.getStatus().firstValue;
                    timer[2] = Math.max(10, in.getStatus().secondValue);
                }
                out.setStatus(timerStatus());
                break;
            case 36:
                if (in != null && in.getLevel() != null) {
                    ecoTime = in.getLevel().level;
                }
                NanoMessages.LevelMessage eco = new NanoMessages.LevelMessage();
                eco.level = ecoTime;
                out.setLevel(eco);
                break;
            case 37:
                if (in != null && in.getMode() != null) {
                    brightnessMode = in.getMode().mode;
                }
                NanoMessages.ModeMessage mode = new NanoMessages.ModeMessage();
                mode.mode = brightnessMode;
                out.setMode(mode);
                break;
            case 39:
                NanoMessages.IntArrayMessage record = new NanoMessages.IntArrayMessage();
                record.values = new int[24];
                if (acCharger || carCharger) {
                    record.values[23] = inputWatts();
                }
                out.setData(record);
                break;
            default:
                StationMessage unknown = new StationMessage();
                unknown.setErrorCode(404);
                return unknown;
        }
        StationMessage reply = new StationMessage();
        reply.setInfo(out);
        return reply;
    }

    private void factoryReset() {
        boundUserId = 0;
        aesKey = null;
        acOn = false;
        dcOn = false;
        quickCharge = false;
        autoShutdown = false;
        modeLevel = 0;
        brightness = 50;
        brightnessMode = 0;
        screenOffType = 1;
        Arrays.fill(timer, 0);
        countdown[0] = null;
        countdown[1] = null;
    }

    /** result code 1 open now, 2 close now, 3 open after detail minutes, 4 close after detail minutes. */
    private void applyTimer(int port, NanoMessages.ResultMessage result) {
        switch (result.code) {
            case 1:
            case 2:
                setOutput(port, result.code == 1);
                countdown[port] = null;
                break;
            case 3:
            case 4:
                NanoMessages.ResultMessage c = new NanoMessages.ResultMessage();
                c.code = result.code;
                c.detail = result.detail;
                countdown[port] = c;
                countdownStart[port] = System.currentTimeMillis();
                break;
            default:
                countdown[port] = null;
                break;
        }
    }

    private void setOutput(int port, boolean on) {
        if (port == 1) {
            acOn = on;
        } else {
            dcOn = on;
        }
    }

    /**
     * Countdowns are only settled when a command or one of the isAcOn/isDcOn getters runs,
     * counting whole minutes since the start. A device switches its output at the deadline on its
     * own; here the change appears only at the next query.
     */
    private void resolveCountdowns() {
        for (int port = 0; port < 2; port++) {
            NanoMessages.ResultMessage c = countdown[port];
            if (c != null && (System.currentTimeMillis() - countdownStart[port]) / 60000 >= c.detail) {
                setOutput(port, c.code == 3);
                countdown[port] = null;
            }
        }
    }

    private NanoMessages.ResultMessage countdownOf(int port) {
        NanoMessages.ResultMessage r = new NanoMessages.ResultMessage();
        NanoMessages.ResultMessage c = countdown[port];
        if (c != null) {
            r.code = c.code;
            r.detail = (int) Math.max(0, c.detail - (System.currentTimeMillis() - countdownStart[port]) / 60000);
        }
        return r;
    }

    /**
     * Output and input power are fixed figures for each port or charger that is on (120/30 W out,
     * 200/60 W in), not measured ones. With the fixed 500 Wh capacity in station(), every runtime
     * and charge-time estimate comes from these constants and the battery percentage alone.
     */
    private int outputWatts() {
        return (acOn ? 120 : 0) + (dcOn ? 30 : 0);
    }

    private int inputWatts() {
        return (acCharger ? 200 : 0) + (carCharger ? 60 : 0);
    }

    private NanoMessages.StationMessage station() {
        NanoMessages.StationMessage s = new NanoMessages.StationMessage();
        NanoMessages.StationMessage.StationHeader h = new NanoMessages.StationMessage.StationHeader();
        h.id = battery;
        h.type = acCharger ? 1 : 0;
        h.flags = carCharger ? 1 : 0;
        h.rate = acOn ? 0 : 1;
        h.channel = dcOn ? 0 : 1;
        int capacityWs = 500 * 3600 * battery / 100;
        h.lowRange = new NanoMessages.StationMessage.StationHeader.RangeValues();
        h.lowRange.minValue = acOn ? 120 : 0;
        h.lowRange.maxValue = dcOn ? 30 : 0;
        h.lowRange.stepValue = outputWatts() > 0 ? capacityWs / outputWatts() : 0;
        h.highRange = new NanoMessages.StationMessage.StationHeader.RangeValues();
        h.highRange.minValue = acCharger ? 200 : 0;
        h.highRange.maxValue = carCharger ? 60 : 0;
        h.highRange.stepValue = inputWatts() > 0 ? (500 * 3600 - capacityWs) / inputWatts() : 0;
        h.highRange.warningValue = 200;
        s.header = h;
        s.enabled = flag(mainSwitch);
        s.level = new NanoMessages.LevelMessage();
        s.level.level = modeLevel;
        s.primaryResult = countdownOf(0);
        s.secondaryResult = countdownOf(1);
        s.counter = counter(brightness);
        s.active = flag(quickCharge);
        s.interval = faultCode;
        s.priority = 0;
        s.status = timerStatus();
        s.mode = new NanoMessages.ModeMessage();
        s.mode.mode = brightnessMode;
        return s;
    }

    private NanoMessages.StatusMessage timerStatus() {
        NanoMessages.StatusMessage status = new NanoMessages.StatusMessage();
        status.state = timer[0];
        status.firstValue = timer[1];
        status.secondValue = timer[2];
        return status;
    }

    private static NanoMessages.FlagMessage flag(boolean on) {
        NanoMessages.FlagMessage f = new NanoMessages.FlagMessage();
        f.enabled = on;
        return f;
    }

    private static NanoMessages.CounterMessage counter(int count) {
        NanoMessages.CounterMessage c = new NanoMessages.CounterMessage();
        c.count = count;
        return c;
    }

    private static NanoMessages.CommandMessage commandItem(int command, int argument) {
        NanoMessages.CommandMessage c = new NanoMessages.CommandMessage();
        c.command = command;
        c.argument = argument;
        return c;
    }

    /** Segments [total u16 LE, index u16 LE (1-based), data] of [0, type, md5(16), len u32 LE] + file + CRC32. */
    private void onFirmwareSegment(byte[] segment) {
        if (segment.length < 4) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(segment).order(ByteOrder.LITTLE_ENDIAN);
        int total = b.getShort() & 0xffff;
        int index = b.getShort() & 0xffff;
        if (index == 1) {
            firmwareSegments.reset();
        }
        firmwareSegments.write(segment, 4, segment.length - 4);
        if (index != total) {
            return;
        }
        byte[] all = firmwareSegments.toByteArray();
        firmwareSegments.reset();
        if (all.length < 22 + 4) {
            return;
        }
        byte[] body = Arrays.copyOf(all, all.length - 4);
        byte[] crc = Arrays.copyOfRange(all, all.length - 4, all.length);
        int length = ByteBuffer.wrap(body, 18, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (!Arrays.equals(crc, CRCUtil.CRC32(body)) || length != body.length - 22) {
            return;
        }
        byte[] file = Arrays.copyOfRange(body, 22, body.length);
        try {
            if (Arrays.equals(Arrays.copyOfRange(body, 2, 18), MessageDigest.getInstance("MD5").digest(file))) {
                receivedFirmware = file;
            }
        } catch (Exception ignored) {
            // no MD5 on this JVM: the image is not taken
        }
    }

    private void send(StationMessage reply, int flags, String key) {
        byte[] payload = MessageNano.toByteArray(reply);
        if (key != null) {
            try {
                payload = DeviceAesCrypt.encrypt(key, payload);
            } catch (Exception e) {
                return;
            }
        }
        // Packets are cut to the fixed 517-byte MTU, less the 3-byte ATT header and the 2 framing
        // bytes, whatever MTU the link agreed. On a real BLE link a notification cannot carry more
        // than the negotiated MTU minus 3, so a smaller negotiated MTU does not shrink these
        // packets.
        for (byte[] packet : split(payload, flags, MTU - 3 - 2)) {
            notifyApp(BleConstants.SERVICE_UUID, BleConstants.DATA_READ_UUID, packet);
        }
    }

    private static List<byte[]> split(byte[] payload, int flags, int chunk) {
        List<byte[]> packets = new ArrayList<>();
        int offset = 0;
        int index = 0;
        do {
            int len = Math.min(chunk, payload.length - offset);
            byte[] packet = new byte[2 + len];
            packet[0] = (byte) ((flags & 0x0f) | (offset + len >= payload.length ? 0x80 : 0));
            packet[1] = (byte) index++;
            System.arraycopy(payload, offset, packet, 2, len);
            packets.add(packet);
            offset += len;
        } while (offset < payload.length);
        return Collections.unmodifiableList(packets);
    }
}
