/*
 * Encodes commands for a tire-pressure Bluetooth LE device as frames made of a length byte
 * counting what follows, a command byte from the CMD_ constants and a payload, and logs each frame
 * as hex. It also decodes the device's replies, advertising records and history pages into model
 * objects. Every method is static and keeps no state. The ack and value helpers wrap a raw
 * notification in BleNotifyResult and compare its command, while parseResponse turns a command
 * plus payload into a typed value by exact payload length. Advertising records, history records
 * and their sensor blocks all end in parseTirePressureSensor, which holds the shared bit layout.
 */
package tirepressure;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.mibetro.tirepressure.model.BindNotifyResult;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.CriterionData;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.model.TireAdvertsingData;
import com.mibetro.tirepressure.model.TireHistoryPageData;
import com.mibetro.tirepressure.model.TirePressureData;
import com.mibetro.tirepressure.model.TirePressureSensor;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class TireCommandCodec {

    /**
     * Every builder logs its frame under this tag; buildVerifyCommand logs its digest under a
     * separate tag.
     */
    private static final String TAG = "a";

    /**
     * Command numbers sit in one signed byte, so 127 is the largest value that fits, as
     * CMD_RESERVED_127 shows.
     */
    public static final byte CMD_SET_SENSOR_ID = 1;

    /**
     * Returns the notification's data cast to SensorID when its command is CMD_GET_SENSOR_ID, and
     * null for any other command, so every incoming notification can be passed here and filtered
     * on null.
     */
    public static SensorID parseSensorId(byte[] value){
        BleNotifyResult bleNotifyResult=new BleNotifyResult(value);
        if(bleNotifyResult.getCmd()== CMD_GET_SENSOR_ID){
            return (SensorID)bleNotifyResult.getData();
        }
        return null;

    }
    /**
     * On and off are 1 and 2 rather than 1 and 0, so a zero byte matches neither constant.
     */
    public static final byte FLAG_ON_BYTE = 1;
    public static final byte FLAG_OFF_BYTE = 2;
    public static final byte CMD_SET_CRITERION_PRESSURE = 2;
    public static final byte CMD_SET_CRITERION_TEMPERATURE = 3;
    public static final byte CMD_GET_CHANNEL = 4;

    public static final byte CMD_GET_SENSOR_ID = 5;
    public static final byte CMD_SET_SENSOR_ID_IN_LEARN_MODE = 6;
    public static final byte CMD_BIND = 7;
    public static final byte CMD_USER_CONFIRM = 8;
    public static final byte CMD_VERIFY = 9;
    public static final byte CMD_GET_CRITERION_PRESSURE = 10;
    public static final byte CMD_GET_CRITERION_TEMPERATURE = 11;
    public static final byte CMD_GET_VERSION = 12;
    public static final byte CMD_GET_SUB_VERSION = 13;
    public static final byte CMD_RESERVED_14 = 14;
    public static final byte CMD_SET_LEARN_MODE = 15;
    public static final byte CMD_GET_LEARN_MODE = 16;
    public static final byte CMD_RESERVED_17 = 17;
    public static final byte CMD_RESERVED_18 = 18;
    public static final byte CMD_SET_GSENSOR_SENSITIVITY = 19;
    public static final byte CMD_GET_GSENSOR_SENSITIVITY = 20;
    public static final byte CMD_SET_LCD = 21;
    public static final byte CMD_GET_LCD_BACKLIGHT = 22;
    public static final byte CMD_FACTORY_RESET = 62;
    public static final byte CMD_RESERVED_63 = 63;
    public static final byte CMD_RESERVED_127 = 127;

    /**
     * Position codes 1 to 4 fit in the three low bits of the location byte that
     * parseTirePressureSensor reads, and are the values the position-taking builders put in byte
     * 2.
     */
    public static final byte POSITION_LF = 1;
    public static final byte POSITION_RF = 2;
    public static final byte POSITION_RR = 3;
    public static final byte POSITION_LR = 4;

    public static final int PATTERN_11223344 = 287454020;
    public static final int PATTERN_55667788 = 1432778632;
    public static final int PATTERN_13572468 = 324478056;

    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
    public static final int LEVEL_8 = 8;
    public static final int LEVEL_9 = 9;
    public static final int LEVEL_10 = 10;

    /**
     * A set-sensor-id frame with four entries is exactly this size: 4 × 5 + 2 = 22 bytes.
     */
    public static final int MAX_COMMAND_LENGTH = 22;
    public static final int MAX_RESPONSE_LENGTH = 22;
    /**
     * Top of the 0..255 range produced by the & 0xFF reads of unsigned bytes below.
     */
    public static final int MAX_UNSIGNED_BYTE = 255;

    /**
     * buildLoadHistoryCommand writes these same numbers into byte 1 as literals, so changing a
     * constant here does not change the frame.
     */
    public static final byte HISTORY_LOAD_START = 1;
    public static final byte HISTORY_LOAD_NEXT = 2;

    /**
     * Decodes only the command field of the notification and ignores any payload, so a failure
     * status carried in it still yields true; the result is a boxed Boolean from a primitive
     * comparison.
     */
    public static Boolean isCriterionPressureAck(byte[] value){
        BleNotifyResult bleNotifyResult=new BleNotifyResult(value);
        return bleNotifyResult.getCmd() == CMD_SET_CRITERION_PRESSURE;

    }
    public static Boolean isCriterionTemperatureAck(byte[] value){
        BleNotifyResult bleNotifyResult=new BleNotifyResult(value);
        return bleNotifyResult.getCmd() == CMD_SET_CRITERION_TEMPERATURE;

    }
    /**
     * Same command-only check as the others, but returning a primitive boolean.
     */
    public static boolean isSetSensorIdAck(byte[] value){
        BleNotifyResult bleNotifyResult=new BleNotifyResult(value);
        return bleNotifyResult.getCmd() == CMD_SET_SENSOR_ID;

    }
    public static boolean isSensorIdInLearnModeAck(byte[] value){
        BleNotifyResult bleNotifyResult=new BleNotifyResult(value);
        return bleNotifyResult.getCmd() == CMD_SET_SENSOR_ID_IN_LEARN_MODE;

    }

    /**
     * Matches only command 62; whether the reset succeeded has to be read from the payload
     * separately.
     */
    public static Boolean isFactoryResetAck(byte[] value){
        BleNotifyResult bleNotifyResult=new BleNotifyResult(value);
        return bleNotifyResult.getCmd() == CMD_FACTORY_RESET;
    }
    /**
     * With POSITION_RF this returns {0x02, 0x05, 0x02}: two bytes follow the length byte.
     */
    public static byte[] buildGetSensorIdCommand(byte pos) {
        //2 byte：1 byte 数据长度，1 byte 指令类型，1 byte 数据

        byte[] commandGetSensorId = new byte[2 + 1];
        // The first byte counts only the bytes after it, hence length − 1; every framed builder
        // below uses the same rule.
        commandGetSensorId[0] = (byte) (commandGetSensorId.length - 1);
        commandGetSensorId[1] = CMD_GET_SENSOR_ID;
        commandGetSensorId[2] = pos;
        AppLogger.debugTag(TAG, "commandGetSensorId hex:" + ByteUtils.byteToHexString(commandGetSensorId));
        return commandGetSensorId;
    }
    /**
     * Reads fixed offsets: 0-1 manufacturer ID, 2-7 MAC, then four 4-byte sensor blocks for LF,
     * RF, RR and LR at 8, 12, 16 and 20, battery at 24, flags at 25 and connection at 26. It stops
     * at the first field the record is too short for and returns what was filled so far, so only a
     * null or empty record gives null, and a 1-byte record gives an object with no fields set.
     */
    public static TireAdvertsingData parseTireAdvertising(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length <= 0) {
            return null;
        }
        TireAdvertsingData tireAdvertsingData = new TireAdvertsingData();
        // 查找data转自扫描到的广播数据byte
        if (scanRecord.length < 2) {
            return tireAdvertsingData;
        }
        byte[] manufactureIDByte = ByteUtils.getBytes(scanRecord, 0, 1);
        // Little-endian 16-bit value with byte 1 as the high byte: 0x34 then 0x12 gives 0x1234 =
        // 4660. ByteUtils.getBytes takes an inclusive end index, so 0..1 yields two bytes.
        int manufactureID =
                ((manufactureIDByte[1] & 0xFF) << 8) + (manufactureIDByte[0] & 0xFF);
        tireAdvertsingData.setManufacturer_ID(manufactureID);
        if (scanRecord.length - 2 < 6) {
            return tireAdvertsingData;
        }
        // The MAC is printed in reverse byte order, byte 7 first. Formatter prints a negative Byte
        // under %X as unsigned, so 0xAB becomes "AB".
        String macAddressStr = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                scanRecord[2 + 5], scanRecord[2 + 4], scanRecord[2 + 3],
                scanRecord[2 + 2], scanRecord[2 + 1], scanRecord[2 + 0]);
        tireAdvertsingData.setMAC(macAddressStr);
        // Each check subtracts the sizes of the fields already read, which amounts to requiring
        // the length to reach the next field's last offset + 1; here that is 12 for the LF block
        // at 8..11.
        if (scanRecord.length - 2 - 6 < 4) {
            return tireAdvertsingData;
        }
        byte[] lf = ByteUtils.getBytes(scanRecord, 8, 8 + 3);
        TirePressureSensor lfSensor = parseTirePressureSensor(lf);
        tireAdvertsingData.setLF_Sensor(lfSensor);
        if (scanRecord.length - 2 - 6 - 4 < 4) {
            return tireAdvertsingData;
        }
        byte[] rf = ByteUtils.getBytes(scanRecord, 12, 12 + 3);
        TirePressureSensor rfSensor = parseTirePressureSensor(rf);
        tireAdvertsingData.setRF_Sensor(rfSensor);
        if (scanRecord.length - 2 - 6 - 4 - 4 < 4) {
            return tireAdvertsingData;
        }
        byte[] rr = ByteUtils.getBytes(scanRecord, 16, 16 + 3);
        TirePressureSensor rrSensor = parseTirePressureSensor(rr);
        tireAdvertsingData.setRR_Sensor(rrSensor);
        if (scanRecord.length - 2 - 6 - 4 - 4 - 4 < 4) {
            return tireAdvertsingData;
        }
        byte[] lr = ByteUtils.getBytes(scanRecord, 20, 20 + 3);
        TirePressureSensor lrSensor = parseTirePressureSensor(lr);
        tireAdvertsingData.setLR_Sensor(lrSensor);
        if (scanRecord.length - 2 - 6 - 4 - 4 - 4 - 4 < 1) {
            return tireAdvertsingData;
        }
        byte battery = scanRecord[24];
        // Battery is read unsigned, 0..255.
        tireAdvertsingData.setBattery(battery & 0xFF);
        if (scanRecord.length - 2 - 6 - 4 - 4 - 4 - 4 - 1 < 1) {
            return tireAdvertsingData;
        }
        byte DataByte = scanRecord[25];
        // Flag byte layout: bit 4 is CF, bit 5 is CR, bits 6-7 are charger. The shifts act on a
        // sign-extended int, but each result is masked, so a set bit 7 only reaches the charger
        // value; for example 0xD0 gives CF 1, CR 0 and charger 3.
        byte CF = (byte) (DataByte >> 4);
        tireAdvertsingData.setCF(CF & 1);
        byte CR = (byte) (CF >> 1);
        tireAdvertsingData.setCR(CR & 1);
        byte Charger = (byte) (CR >> 1);
        tireAdvertsingData.setCharger((byte) (Charger & 3));
        if (scanRecord.length - 2 - 6 - 4 - 4 - 4 - 4 - 1 - 1 < 1) {
            return tireAdvertsingData;
        }
        byte Connection = scanRecord[25 + 1];
        // Only bit 0 of byte 26 is kept.
        tireAdvertsingData.setConnection_state((int) Connection & 1);
        return tireAdvertsingData;
    }

    /**
     * Builds {3, 2, position, value}. Only the low 8 bits of value are sent, so 300 goes out as
     * 44, and values must stay within 0..255 to arrive unchanged.
     */
    public static byte[] buildSetCriterionPressureCommand(byte position,
                                                           int value) {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandSetCriterionPressure = new byte[3 + 1];
        commandSetCriterionPressure[0] = (byte) (commandSetCriterionPressure.length - 1);
        commandSetCriterionPressure[1] = CMD_SET_CRITERION_PRESSURE;
        // 设置基准压力
        commandSetCriterionPressure[2] = position;
        commandSetCriterionPressure[3] = (byte) value;

        AppLogger.debugTag(TAG, "commandSetCriterionPressure hex:" + ByteUtils.byteToHexString(commandSetCriterionPressure));

        return commandSetCriterionPressure;
    }

    /**
     * Same layout with command 3 and the same 8-bit truncation. A negative value such as -10 is
     * sent as 0xF6, and parseResponse reads criterion temperature unsigned, so that byte decodes
     * as 246.
     */
    public static byte[] buildSetCriterionTemperatureCommand(
            byte position, int value) {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandSetCriterionTemperature = new byte[3 + 1];
        commandSetCriterionTemperature[0] = (byte) (commandSetCriterionTemperature.length - 1);
        commandSetCriterionTemperature[1] = CMD_SET_CRITERION_TEMPERATURE;
        // 设置基准温度
        commandSetCriterionTemperature[2] = position;
        commandSetCriterionTemperature[3] = (byte) value;

        AppLogger.debugTag(TAG, "commandSetCriterionTemperature hex:" + ByteUtils.byteToHexString(commandSetCriterionTemperature));

        return commandSetCriterionTemperature;
    }

    /**
     * Builds {2, 10, position}; the reply carries the position back as its orientation byte.
     */
    public static byte[] buildGetCriterionPressureCommand(byte position) {
        //2 byte：1 byte 数据长度，1 byte 指令类型，1 byte 数据

        byte[] commandGetCriterionPressure = new byte[2 + 1];
        commandGetCriterionPressure[0] = (byte) (commandGetCriterionPressure.length - 1);
        commandGetCriterionPressure[1] = CMD_GET_CRITERION_PRESSURE;
        commandGetCriterionPressure[2] = position;

        AppLogger.debugTag(TAG, "commandGetCriterionPressure hex:" + ByteUtils.byteToHexString(commandGetCriterionPressure));

        return commandGetCriterionPressure;
    }

    /**
     * Builds {2, 11, position}.
     */
    public static byte[] buildGetCriterionTemperatureCommand(byte position) {
        //2 byte：1 byte 数据长度，1 byte 指令类型，1 byte 数据

        byte[] commandGetCriterionTemperature = new byte[2 + 1];
        commandGetCriterionTemperature[0] = (byte) (commandGetCriterionTemperature.length - 1);
        commandGetCriterionTemperature[1] = CMD_GET_CRITERION_TEMPERATURE;
        commandGetCriterionTemperature[2] = position;

        AppLogger.debugTag(TAG, "commandGetCriterionTemperature hex:" + ByteUtils.byteToHexString(commandGetCriterionTemperature));

        return commandGetCriterionTemperature;
    }

    /**
     * Returns the unsigned criterion value when the command is CMD_GET_CRITERION_PRESSURE,
     * otherwise null. The orientation byte is dropped, so the caller has to track which position
     * it asked for.
     */
    public static Integer parseCriterionPressureValue(byte[] value){
        BleNotifyResult bleNotifyResult=new BleNotifyResult(value);
        if(bleNotifyResult.getCmd()==CMD_GET_CRITERION_PRESSURE){
            CriterionData criterionData=(CriterionData) bleNotifyResult.getData();
            return criterionData.getValue();
        }
        return null;
    }
    /**
     * Temperature counterpart of parseCriterionPressureValue; only the command it matches differs.
     */
    public static Integer parseCriterionTemperatureValue(byte[] value){
        BleNotifyResult bleNotifyResult=new BleNotifyResult(value);
        if(bleNotifyResult.getCmd()==CMD_GET_CRITERION_TEMPERATURE){
            CriterionData criterionData=(CriterionData) bleNotifyResult.getData();
            return criterionData.getValue();
        }
        return null;
    }
    /**
     * Payload-less frame {1, 4}; parseResponse decodes the 4-byte reply as an int.
     */
    public static byte[] buildGetChannelCommand() {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandGetChannel = new byte[2 + 0];
        commandGetChannel[0] = (byte) (commandGetChannel.length - 1);
        commandGetChannel[1] = CMD_GET_CHANNEL;

        AppLogger.debugTag(TAG, "commandGetChannel hex:" + ByteUtils.byteToHexString(commandGetChannel));

        return commandGetChannel;
    }
    /**
     * Packs 5 bytes per entry, the position and then 4 ID bytes, so two entries give 12 bytes with
     * byte 0 = 11, and an empty list gives {1, 1}. Each SensorID's ID must hold at least 4 bytes,
     * or the array read throws.
     */
    public static byte[] buildSetSensorIdCommand(List<SensorID> list) {
        //1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandSetSensorId = new byte[list.size() * 5 + 2 + 0];
        commandSetSensorId[0] = (byte) (commandSetSensorId.length - 1);
        commandSetSensorId[1] = CMD_SET_SENSOR_ID;

        // 设置传感器ID
        for (int i = 0; i < list.size(); i++) {
            commandSetSensorId[i * 5 + 2 + 0] = list.get(i).getPosition();
            commandSetSensorId[i * 5 + 2 + 1] = list.get(i).getID()[0];
            commandSetSensorId[i * 5 + 2 + 2] = list.get(i).getID()[1];
            commandSetSensorId[i * 5 + 2 + 3] = list.get(i).getID()[2];
            commandSetSensorId[i * 5 + 2 + 4] = list.get(i).getID()[3];
        }

        AppLogger.debugTag(TAG, "commandSetSensorId hex:" + ByteUtils.byteToHexString(commandSetSensorId));

        return commandSetSensorId;
    }

    /**
     * Each char is cast to a byte, keeping its low 8 bits, and strings longer than 18 characters
     * are cut at 18. A 17-character colon-separated MAC gives a 19-byte frame with byte 0 = 18.
     * Colons are sent as they are, unlike in buildVerifyCommand, which strips them.
     */
    public static byte[] buildBindCommand(String mac) {
        //1 byte 数据长度，1 byte 指令类型，n bytes 数据（最多18字节）

        byte[] commandBind = new byte[mac.length() < 18 ? mac.length() + 2 + 0 : 18 + 2 + 0];
        commandBind[0] = (byte) (commandBind.length - 1);
        commandBind[1] = CMD_BIND;
        // 设置蓝牙地址
        for (int i = 0; i < (mac.length() < 18 ? commandBind.length - 2 : 18); i++) {
            commandBind[2 + i] = (byte) mac.charAt(i);
        }

        AppLogger.debugTag(TAG, "commandBind hex:" + ByteUtils.byteToHexString(commandBind));

        return commandBind;
    }

    /**
     * Same 18-byte cap applied to raw bytes; an empty state array gives {1, 8}.
     */
    public static byte[] buildUserConfirmCommand(byte[] state) {
        //1 byte 数据长度，1 byte 指令类型，n bytes 数据（最多18字节）

        byte[] commandUserConfirm = new byte[state.length < 18 ? state.length + 2 + 0 : 18 + 2 + 0];
        commandUserConfirm[0] = (byte) (commandUserConfirm.length - 1);
        commandUserConfirm[1] = CMD_USER_CONFIRM;
        for (int i = 0; i < (state.length < 18 ? commandUserConfirm.length - 2 : 18); i++) {
            commandUserConfirm[2 + i] = state[i];
        }

        AppLogger.debugTag(TAG, "commandUserConfirm hex:" + ByteUtils.byteToHexString(commandUserConfirm));

        return commandUserConfirm;
    }

    /**
     * Fixed 20-byte frame: byte 0 = 19, byte 1 = 9, bytes 2-5 the current time in seconds, and
     * bytes 6-19 digest bytes. The same seconds value goes into both the digest input and bytes
     * 2-5, so the two agree.
     */
    public static byte[] buildVerifyCommand(String address, String settingRandomKey) {
        //1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandVerify = new byte[20];
        commandVerify[0] = (byte) (commandVerify.length - 1);
        commandVerify[1] = CMD_VERIFY;
        // 1.获取当前时间的秒数
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // 2.构造内容
        String content = String.format("%10d", timestamp) + address.replace(":", "").toUpperCase() + settingRandomKey;
        // 3.生成MD5
        byte[] md5 = CryptoUtils.md5Bytes(content);

        AppLogger.debugTag("devuser", "md5:" + ByteUtils.byteToHexString(md5));
        // 4.填充结构
        byte[] timestampBytes = ByteUtils.fromInt(timestamp, true);
        for (int i = 0; i < timestampBytes.length; i++) {
            commandVerify[2 + i] = timestampBytes[i];
        }

        for (int i = 0; i < 20 - 2 - 4; i++) {
            // md5有16个字节，这里只取前14个字节
            commandVerify[2 + 4 + i] = md5[i];
        }
        AppLogger.debugTag(TAG, "commandVerify hex:" + ByteUtils.byteToHexString(commandVerify));

        return commandVerify;
    }

    /**
     * Builds {2, 15, state}; masking with 0xff before the cast keeps the same low 8 bits.
     * parseResponse reads bit 0 of the reply.
     */
    public static byte[] buildSetLearnModeCommand(int state) {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandSetLearnMode = new byte[2 + 1];
        commandSetLearnMode[0] = (byte) (commandSetLearnMode.length - 1);
        commandSetLearnMode[1] = CMD_SET_LEARN_MODE;
        // 设置状态
        commandSetLearnMode[2] = (byte) (state & 0xff);

        AppLogger.debugTag(TAG, "commandSetLearnMode hex:" + ByteUtils.byteToHexString(commandSetLearnMode));

        return commandSetLearnMode;
    }

    /**
     * Payload-less frame {1, 16}.
     */
    public static byte[] buildGetLearnModeCommand() {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandGetLearnMode = new byte[2 + 0];
        commandGetLearnMode[0] = (byte) (commandGetLearnMode.length - 1);
        commandGetLearnMode[1] = CMD_GET_LEARN_MODE;

        AppLogger.debugTag(TAG, "commandGetLearnMode hex:" + ByteUtils.byteToHexString(commandGetLearnMode));

        return commandGetLearnMode;
    }

    /**
     * Packs 4 ID bytes per entry with no position byte, so a sensor's slot is given by its index
     * in the list; four sensors give 18 bytes with byte 0 = 17.
     */
    public static byte[] buildSetSensorIdInLearnModeCommand(List<SensorID> list) {
        //1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandSetSensorIdInLearnMode = new byte[list.size() * 4 + 2 + 0];
        commandSetSensorIdInLearnMode[0] = (byte) (commandSetSensorIdInLearnMode.length - 1);
        commandSetSensorIdInLearnMode[1] = CMD_SET_SENSOR_ID_IN_LEARN_MODE;
        // 设置传感器ID
        for (int i = 0; i < list.size(); i++) {
            commandSetSensorIdInLearnMode[i * 4 + 2 + 0] = list.get(i).getID()[0];
            commandSetSensorIdInLearnMode[i * 4 + 2 + 1] = list.get(i).getID()[1];
            commandSetSensorIdInLearnMode[i * 4 + 2 + 2] = list.get(i).getID()[2];
            commandSetSensorIdInLearnMode[i * 4 + 2 + 3] = list.get(i).getID()[3];
        }

        AppLogger.debugTag(TAG, "commandSetSensorIdInLearnMode hex:" + ByteUtils.byteToHexString(commandSetSensorIdInLearnMode));

        return commandSetSensorIdInLearnMode;
    }
    /**
     * Decodes a reply payload for the given command. Each case accepts exactly one length and
     * returns null on any other length. Null is also returned for a null payload, for set commands
     * that carry no result, and for commands with no case, such as CMD_RESERVED_14. The result
     * type depends on the command: SensorID, CriterionData, Integer, BindNotifyResult, Boolean or
     * String.
     */
    public static Object parseResponse(byte command, byte[] response) {
        if (response == null) {
            return null;
        }

        switch (command) {
            case CMD_SET_SENSOR_ID:
                break;
            case CMD_GET_SENSOR_ID:
                // One position byte followed by the 4 ID bytes.
                if (response.length == 4 + 1) {
                    SensorID data = new SensorID();
                    data.setPosition(response[0]);
                    data.setID(ByteUtils.get(response, 1));
                    return data;
                }
                break;
            case CMD_SET_CRITERION_PRESSURE:
                break;
            case CMD_GET_CRITERION_PRESSURE:
                // An orientation byte and then the value, read unsigned, so 0xFF gives 255.
                if (response.length == 1 + 1) {
                    CriterionData data = new CriterionData();
                    data.setOrientation(response[0]);
                    data.setValue(response[1] & 0xFF);
                    return data;
                }
                break;
            case CMD_SET_CRITERION_TEMPERATURE:
                break;
            case CMD_GET_CRITERION_TEMPERATURE:
                if (response.length == 1 + 1) {
                    CriterionData data = new CriterionData();
                    data.setOrientation(response[0]);
                    data.setValue(response[1] & 0xFF);
                    return data;
                }
                break;
            case CMD_GET_CHANNEL:
                // The 4 bytes become an int in the byte order chosen by the true flag, the same
                // flag buildVerifyCommand uses.
                if (response.length == 4 + 0) {
                    return ByteUtils.byteToInt(response, true);
                }
                break;
            case CMD_BIND:
                // 18 bytes: a 4-byte timestamp and then a 14-byte key, the same count of digest
                // bytes buildVerifyCommand sends. The key is rendered as 28 uppercase hex
                // characters, and %02X on a Byte prints negatives as unsigned.
                if (response.length == 4 + 14) {
                    // 时间戳
                    int timestamp = ByteUtils.byteToInt(ByteUtils.getBytes(response, 0, 3), true);
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<14;i++){
                        sb.append(String.format("%02X", response[4 + i]));
                    }
                    BindNotifyResult bindNotifyResult = new BindNotifyResult();
                    bindNotifyResult.setTimestamp(timestamp);
                    bindNotifyResult.setConnectKey(sb.toString());
                    return bindNotifyResult;
                }
                break;
            case CMD_USER_CONFIRM:
                // 状态回复
                if (response.length == 1) {
                    // True only when the byte is exactly 1; 0, 2 and 255 all give false.
                    return ((int) response[0] & 0xFF) == 1;
                }
                break;
            case CMD_VERIFY:
                // 状态回复
                if (response.length == 1) {
                    return ((int) response[0] & 0xFF) == 1;
                }
                break;
            case CMD_GET_VERSION:
                // For example, {0x05, 0x01, 0x02, 0x01} gives "1.2.261", because the revision is
                // (0x01 << 8) | 0x05.
                if (response.length == 3 + 1) {
                    // 主版本.次版本.两字节小端修订号
                    return String.format("%d.%d.%d", response[3] & 0xFF, response[2] & 0xFF,
                            ((response[1] & 0xFF) << 8) | (response[0] & 0xFF));
                }
                break;
            case CMD_GET_SUB_VERSION:
                if (response.length == 3 + 1) {
                    StringBuilder sb = new StringBuilder();
                    // Reads bytes 3 down to 0 and keeps only ASCII letters, so {0x00, 'B', 0x00,
                    // 'a'} gives "aB". A negative byte casts to a char above 0xFF7F and is
                    // skipped, and a payload with no letters gives "".
                    if (((char) response[3]) >= 'a' && ((char) response[3]) <= 'z' || ((char) response[3]) >= 'A' && ((char) response[3]) <= 'Z') {
                        sb.append((char) response[3]);
                    }
                    if (((char) response[2]) >= 'a' && ((char) response[2]) <= 'z' || ((char) response[2]) >= 'A' && ((char) response[2]) <= 'Z') {
                        sb.append((char) response[2]);
                    }
                    if (((char) response[1]) >= 'a' && ((char) response[1]) <= 'z' || ((char) response[1]) >= 'A' && ((char) response[1]) <= 'Z') {
                        sb.append((char) response[1]);
                    }
                    if (((char) response[0]) >= 'a' && ((char) response[0]) <= 'z' || ((char) response[0]) >= 'A' && ((char) response[0]) <= 'Z') {
                        sb.append((char) response[0]);
                    }
                    return sb.toString();
                }
                break;
            case CMD_SET_LEARN_MODE:
            case CMD_GET_LEARN_MODE:
                if (response.length == 1) {
                    // Returns bit 0 alone as an Integer 0 or 1; the upper bits are ignored.
                    return (response[0] & 0x01);
                }
                break;
            case CMD_SET_SENSOR_ID_IN_LEARN_MODE:
                break;
            case CMD_RESERVED_17:
                // The 4 bytes are returned as a hex string.
                if (response.length == 4) {
                    return ByteUtils.byteToHexString(response);
                }
                break;
            case CMD_SET_GSENSOR_SENSITIVITY:
            case CMD_GET_GSENSOR_SENSITIVITY:
            case CMD_SET_LCD:
            case CMD_GET_LCD_BACKLIGHT:
                // 状态回复
                if (response.length == 1) {
                    // Only bit 0 of the single byte is returned as an Integer, so 0x03 gives 1.
                    return (response[0] & 0x01);
                }
                break;
            case CMD_FACTORY_RESET:
                // 状态回复
                if (response.length == 1) {
                    // Same rule as the other status replies: true only for a byte value of exactly
                    // 1.
                    return ((int) response[0] & 0xFF) == 1;
                }
                break;
        }

        return null;
    }

    /**
     * Builds {2, 19, sensitivity}, sending only the low 8 bits of sensitivity.
     */
    public static byte[] buildSetGSensorSensitivityCommand(int sensitivity) {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandSetGSensorSensitivity = new byte[2 + 1];
        commandSetGSensorSensitivity[0] = (byte) (commandSetGSensorSensitivity.length - 1);
        commandSetGSensorSensitivity[1] = CMD_SET_GSENSOR_SENSITIVITY;
        // 设置状态
        commandSetGSensorSensitivity[2] = (byte) (sensitivity & 0xff);

        AppLogger.debugTag(TAG, "commandSetGSensorSensitivity hex:" + ByteUtils.byteToHexString(commandSetGSensorSensitivity));

        return commandSetGSensorSensitivity;
    }
    /**
     * Payload-less frame {1, 20}.
     */
    public static byte[] buildGetGSensorSensitivityCommand() {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandGetGSensorSensitivity = new byte[2 + 0];
        commandGetGSensorSensitivity[0] = (byte) (commandGetGSensorSensitivity.length - 1);
        commandGetGSensorSensitivity[1] = CMD_GET_GSENSOR_SENSITIVITY;
        AppLogger.debugTag(TAG, "commandGetGSensorSensitivity hex:" + ByteUtils.byteToHexString(commandGetGSensorSensitivity));

        return commandGetGSensorSensitivity;
    }

    /**
     * Builds {2, 21, lcd}, sending only the low 8 bits of lcd.
     */
    public static byte[] buildSetLcdCommand(int lcd) {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandSetLcd = new byte[2 + 1];
        commandSetLcd[0] = (byte) (commandSetLcd.length - 1);
        commandSetLcd[1] = CMD_SET_LCD;
        // 设置状态
        commandSetLcd[2] = (byte) (lcd & 0xff);

        AppLogger.debugTag(TAG, "commandSetLcd hex:" + ByteUtils.byteToHexString(commandSetLcd));

        return commandSetLcd;
    }

    /**
     * Payload-less frame {1, 22}.
     */
    public static byte[] buildGetLcdBackLightCommand() {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandGetLcdBackLight = new byte[2 + 0];
        commandGetLcdBackLight[0] = (byte) (commandGetLcdBackLight.length - 1);
        commandGetLcdBackLight[1] = CMD_GET_LCD_BACKLIGHT;

        AppLogger.debugTag(TAG, "commandGetLcdBackLight hex:" + ByteUtils.byteToHexString(commandGetLcdBackLight));

        return commandGetLcdBackLight;
    }

    /**
     * Payload-less frame {1, 12}; parseResponse turns the 4-byte reply into a major.minor.revision
     * string.
     */
    public static byte[] buildGetVersionCommand() {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据
        byte[] commandGetVersion = new byte[2 + 0];
        commandGetVersion[0] = (byte) (commandGetVersion.length - 1);
        commandGetVersion[1] = CMD_GET_VERSION;

        AppLogger.debugTag(TAG, "commandGetVersion hex:" + ByteUtils.byteToHexString(commandGetVersion));

        return commandGetVersion;
    }

    /**
     * Payload-less frame {1, 13}; parseResponse turns the reply into a string of up to four
     * letters.
     */
    public static byte[] buildGetSubVersionCommand() {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据
        byte[] commandGetSubVersion = new byte[2 + 0];
        commandGetSubVersion[0] = (byte) (commandGetSubVersion.length - 1);
        commandGetSubVersion[1] = CMD_GET_SUB_VERSION;

        AppLogger.debugTag(TAG, "commandGetSubVersion hex:" + ByteUtils.byteToHexString(commandGetSubVersion));

        return commandGetSubVersion;
    }

    /**
     * Payload-less frame {1, 62}; isFactoryResetAck recognises the acknowledgement by its command.
     */
    public static byte[] buildFactoryResetCommand() {
        //2 byte：1 byte 数据长度，1 byte 指令类型，n bytes 数据
        byte[] commandFactoryReset = new byte[2 + 0];
        commandFactoryReset[0] = (byte) (commandFactoryReset.length - 1);
        commandFactoryReset[1] = CMD_FACTORY_RESET;

        AppLogger.debugTag(TAG, "commandFactoryReset hex:" + ByteUtils.byteToHexString(commandFactoryReset));

        return commandFactoryReset;
    }

    /**
     * Unlike the other builders, the result has no length or command byte and is just 4 bytes of
     * seconds in the byte order chosen by the true flag. The int cast wraps any seconds count
     * above Integer.MAX_VALUE.
     */
    public static byte[] buildSyncTimestampCommand(long timestamp) {
        byte[] commandSyncTimestamp = ByteUtils.fromInt((int) (timestamp / 1000), true); // 除以1000截断为整数秒
        AppLogger.debugTag(TAG, "commandSyncTimestamp hex:" + ByteUtils.byteToHexString(commandSyncTimestamp));

        return commandSyncTimestamp;
    }

    /**
     * The start frame is {1, 1}; the next frame is {2, 2, sleepTime}, carrying only the low 8 bits
     * of sleepTime. sleepTime is ignored when isStart is true.
     */
    public static byte[] buildLoadHistoryCommand(boolean isStart, int sleepTime) {
        //1 byte 数据长度，1 byte 指令类型，n bytes 数据

        byte[] commandLoadHistory;
        if (isStart) {
            commandLoadHistory = new byte[2 + 0];
            commandLoadHistory[0] = (byte) (commandLoadHistory.length - 1);
            commandLoadHistory[1] = 1;
        } else {
            commandLoadHistory = new byte[2 + 1];
            commandLoadHistory[0] = (byte) (commandLoadHistory.length - 1);
            commandLoadHistory[1] = 2;

            commandLoadHistory[2] = (byte) sleepTime;
        }

        AppLogger.debugTag(TAG, "commandLoadHistory hex:" + ByteUtils.byteToHexString(commandLoadHistory));

        return commandLoadHistory;
    }

    /**
     * A null page throws NullPointerException at the length check, and a page under 4 bytes gives
     * null. A page of 4 to 23 bytes gives only the timestamp and leaves the record list unset.
     */
    public static TireHistoryPageData parseHistoryPage(byte[] value) {
        if (value.length < 4) {
            return null;
        }
        TireHistoryPageData data = new TireHistoryPageData();
        byte[] timestampByte = ByteUtils.getBytes(value, 0, 3);
        // 设备那边时间戳按秒处理，这边转换单位为毫秒需要乘以1000
        long timestamp = ByteUtils.byteToInt(timestampByte,true) * 1000L;

        data.setTimestamp(timestamp);
        if (value.length < 4 + 20) {
            return data;
        }
        // 4字节时间戳之后每20字节为一条记录
        List<TirePressureData> historyDatas = new ArrayList<>();
        int index = 0;
        // A 50-byte page yields records at 4..23 and 24..43; the trailing 6 bytes do not form a
        // whole record and are ignored.
        while (4 + 20*(index+1) <= value.length) {
            byte[] dataByte = ByteUtils.getBytes(value, 4 + 20*index, 4 + 20*(index + 1) - 1);
            TirePressureData historyData = parseTirePressureData(dataByte);
            if (historyData != null) {
                historyDatas.add(historyData);
            }
            index++;
        }
        data.setDatas(historyDatas);
        return data;
    }

    /**
     * A record is exactly 20 bytes: four sensor blocks at 0, 4, 8 and 12, battery at 16, and a
     * flag byte at 17 laid out like advertising byte 25. Bytes 18-19 are not read, and any other
     * length gives null.
     */
    public static TirePressureData parseTirePressureData(byte[] value) {
        if (value.length != 20) {
            return null;
        }
        TirePressureData data = new TirePressureData();
        byte[] sensor1 = ByteUtils.getBytes(value, 0, 3);
        TirePressureSensor sensor1Status = parseTirePressureSensor(sensor1);
        data.setSensor1(sensor1Status);

        byte[] sensor2 = ByteUtils.getBytes(value, 4, 7);
        TirePressureSensor sensor2Status = parseTirePressureSensor(sensor2);
        data.setSensor2(sensor2Status);

        byte[] sensor3 = ByteUtils.getBytes(value, 8, 11);
        TirePressureSensor sensor3Status = parseTirePressureSensor(sensor3);
        data.setSensor3(sensor3Status);

        byte[] sensor4 = ByteUtils.getBytes(value, 12, 15);
        TirePressureSensor sensor4Status = parseTirePressureSensor(sensor4);
        data.setSensor(sensor4Status);

        byte battery = value[16];
        data.setBattery(battery & 0xFF);

        byte DataByte = value[17];
        byte CF = (byte) (DataByte >> 4);
        data.setCF(CF & 1);
        byte CR = (byte) (CF >> 1);
        data.setCR(CR & 1);
        byte Charger = (byte) (CR >> 1);
        data.setCharger((byte) (Charger & 3));
        return data;
    }

    /**
     * Byte 0 is pressure, read unsigned. Byte 1 is temperature, read signed, so 0xF6 gives -10.
     * Byte 2 holds status bits and byte 3 holds location bits; any length other than 4 gives null.
     */
    public static TirePressureSensor parseTirePressureSensor(byte[] value) {
        if (value == null || value.length != 4) {
            return null;
        }
        TirePressureSensor data = new TirePressureSensor();
        data.setPressure(value[0] & 0xFF);
        data.setTemperature((int) value[1]);
        byte StatusByte = value[2];
        // Status bits: bit 0 status, bit 1 fault, bit 2 battery, bit 3 invalid, bits 4-7 mode. The
        // mask after each shift discards the sign bits that the byte-to-int promotion brings in.
        data.setStatus((int) StatusByte & (byte) 1);
        byte Fault = (byte) (StatusByte >> 1);
        data.setFault((int) Fault & (byte) 1);
        byte Battery = (byte) (Fault >> 1);
        data.setBattery((int) Battery & (byte) 1);
        byte Invaild = (byte) (Battery >> 1);
        data.setInvaild((int) Invaild & (byte) 1);
        byte Mode = (byte) (Invaild >> 1);
        data.setMode((byte) (Mode & 15));
        byte LocationByte = value[3];
        // Location bits: bits 0-2 position (0..7), then bit 3 HP, bit 4 LP, bit 5 HT, bit 6 LT and
        // bit 7 leak. For example, 0x1A gives position 2, HP 1, LP 1 and the rest 0.
        data.setPosition(LocationByte & 7);
        byte Hp = (byte) (LocationByte >> 3);
        data.setHP((int) Hp & (byte) 1);
        byte Lp = (byte) (Hp >> 1);
        data.setLP((int) Lp & (byte) 1);
        byte Ht = (byte) (Lp >> 1);
        data.setHT((int) Ht & (byte) 1);
        byte Lt = (byte) (Ht >> 1);
        data.setLT((int) Lt & (byte) 1);
        byte Leak = (byte) (Lt >> 1);
        data.setLeak((int) Leak & (byte) 1);
        return data;
    }

}
