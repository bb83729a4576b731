/*
 * Gathers constants for the tire-pressure app on top of those inherited from AppConstants:
 * relative server API paths, negative error codes, small state bytes, broadcast action names,
 * database and directory names, app and ROM version codes, device name prefixes and the Bluetooth
 * LE service and characteristic UUID strings. The four getters turn those UUID strings into
 * java.util.UUID objects.
 */
package tirepressure;

import analytics.AppConstants;

import java.util.UUID;

public class TireConstants extends AppConstants {

    /**
     * Paths carry no scheme or host, and each begins with a slash.
     */
    public static final String CHECK_NEW_ROM_PATH = "/versionApi/V2/checkNewRomFromApp";

    public static final String ADD_UPDATE_DEVICE_PATH = "/offlineDeviceApi/V2/addUpdateDevice";

    public static final String DELETE_DEVICE_PATH = "/offlineDeviceApi/V2/deleteDevice";

    public static final String GET_DEVICE_DETAIL_PATH = "/offlineDeviceApi/V2/getDeviceDetail";

    public static final String BIND_OFFLINE_DEVICE_PATH = "/offlineDeviceApi/V2/offlineDeviceBindAccountCar";

    public static final String DEBIND_OFFLINE_DEVICE_PATH ="/offlineDeviceApi/V2/debindOfflineDeviceAccountCar";

    public static final String REPORT_DEVICE_STATUS_PATH ="/offlineDeviceApi/V2/reportDeviceStatus";

    public static final String UPLOAD_DEVICE_STATUS_BATCH_PATH = "/offlineDeviceApi/V2/uploadDeviceStatusTrackBatch";

    public static final String REPORT_OFFLINE_STATISTICS_PATH = "/offlineDeviceApi/V2/reportOfflineDeviceStatistics";
    public static final int ERROR_CODE_MINUS_1 = -1;
    public static final int ERROR_CODE_MINUS_2 = -2;
    public static final int ERROR_CODE_MINUS_3 = -3;
    public static final int ERROR_CODE_MINUS_4 = -4;
    public static final int ERROR_CODE_MINUS_5 = -5;
    public static final int ERROR_CODE_MINUS_6 = -6;

    public static final byte STATE_0 = 0;
    public static final byte STATE_1 = 1;
    public static final byte STATE_2 = 2;
    public static final byte STATE_3 = 3;
    public static final byte STATE_4 = 4;
    public static final byte STATE_5 = 5;
    public static final byte STATE_6 = 6;

    public static final String ACTION_BACK_TO_MAIN = "com.mibetro.tirepressure.backto.main";
    public static final String ACTION_BACK_TO_APP = "com.mibetro.tirepressure.backto.app";

    public static final String DATABASE_NAME = "TirePressure_db";
    public static final String APP_DIRECTORY_NAME = "MaiTirePressure";
    /**
     * Built from APP_DIRECTORY_NAME, so renaming that constant renames this directory too.
     */
    public static final String EXTERNAL_DIRECTORY_NAME = APP_DIRECTORY_NAME + "External";

    /**
     * Each long code is its int counterpart times 1000 plus 1: 12001 × 1000 + 1 = 12001001, and
     * the ROM pair follows the same form.
     */
    public static final long APP_VERSION_CODE_LONG = 12001001;
    public static final int APP_VERSION_CODE_INT = 12001;
    public static final int APP_VERSION_MINOR = 12;

    public static final long ROM_VERSION_CODE_LONG = 12002001;
    public static final int ROM_VERSION_CODE_INT = 12002;


    public static final String PREFIX_T01 = "70mai_t01_";
    public static final String PREFIX_T02 = "70mai_t02_";
    public static final String SERVICE_UUID = "13147100-1000-9000-7000-301291E21220";
    public static final String CHARACTERISTIC_UUID_101 = "13147101-1000-9000-7000-301291E21220";
    public static final String CHARACTERISTIC_UUID_102 = "13147102-1000-9000-7000-301291E21220";
    public static final String CHARACTERISTIC_UUID_103 = "13147103-1000-9000-7000-301291E21220";

    /**
     * Each getter parses on every call with UUID.fromString, which throws IllegalArgumentException
     * for a malformed string, so a bad edit to a UUID constant shows up only when its getter first
     * runs.
     */
    public static UUID getCharacteristicUuid101() {
        return UUID.fromString(CHARACTERISTIC_UUID_101);
    }

    public static UUID getCharacteristicUuid102() {
        return UUID.fromString(CHARACTERISTIC_UUID_102);
    }
    public static UUID getServiceUuid() {
        return UUID.fromString(SERVICE_UUID);
    }
    public static UUID getCharacteristicUuid103() {
        return UUID.fromString(CHARACTERISTIC_UUID_103);
    }
}
