/*
 * Holds constants for an air purifier: three service UUID strings, server paths for firmware
 * checks and offline device management, error codes, device modes, action strings, a database
 * name, and two model names with version numbers and name prefixes. It extends AppConstants, so
 * these sit beside the inherited constants. The four static lookups compare a model string with
 * MAI_MODEL_NAME and MAI2_MODEL_NAME. Any other input, null included, falls back to the first
 * model's values.
 */
package airpurifier.config;

import analytics.AppConstants;

import java.util.UUID;

public class AirPurifierConfig extends AppConstants {

    /**
     * The three _ALT constants below hold the same strings as these three, so both sets parse to
     * equal UUIDs.
     */
    public final static String PRIMARY_SERVICE_UUID_A = "13148000-1000-9000-7000-301291E21220";
    public final static String PRIMARY_SERVICE_UUID_B = "13148001-1000-9000-7000-301291E21220";
    public final static String PRIMARY_SERVICE_UUID_C = "13148003-1000-9000-7000-301291E21220";

    /**
     * DeviceOtaInfoService posts to this same path but writes the string out itself instead of
     * using this constant.
     */
    public final static String CHECK_NEW_ROM_PATH = "/versionApi/V2/checkNewRomFromApp";

    public final static String ADD_DEVICE_PATH = "/offlineDeviceApi/V2/addUpdateDevice";
    public final static String DELETE_DEVICE_PATH = "/offlineDeviceApi/V2/deleteDevice";
    public final static String DEVICE_DETAIL_PATH = "/offlineDeviceApi/V2/getDeviceDetail";
    public final static String BIND_ACCOUNT_CAR_PATH = "/offlineDeviceApi/V2/offlineDeviceBindAccountCar";
    public final static String DEBIND_ACCOUNT_CAR_PATH = "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar";
    public final static String REPORT_DEVICE_STATUS_PATH = "/offlineDeviceApi/V2/reportDeviceStatus";
    public final static String REPORT_OFFLINE_STATISTICS_PATH = "/offlineDeviceApi/V2/reportOfflineDeviceStatistics";

    public static final int ERROR_CODE_MINUS_1 = -1;
    public static final int ERROR_CODE_MINUS_2 = -2;
    public static final int ERROR_CODE_MINUS_3 = -3;
    public static final int ERROR_CODE_MINUS_4 = -4;
    public static final int ERROR_CODE_MINUS_5 = -5;
    public static final int ERROR_CODE_MINUS_6 = -6;
    public final static byte DEVICE_MODE_0 = 0;
    public final static byte DEVICE_MODE_1 = 1;
    public final static byte DEVICE_MODE_2 = 2;
    public final static byte DEVICE_MODE_3 = 3;
    public final static byte DEVICE_MODE_4 = 4;

    public final static byte DEVICE_MODE_5 = 5;
    public final static byte DEVICE_MODE_6 = 6;


    public final static String MAIN_ACTIVITY_ACTION = "com.mibetro.airpurifier.backto.main";
    public final static String APP_ACTIVITY_ACTION = "com.mibetro.airpurifier.backto.app";

    public final static String DATABASE_NAME = "AirPurifier_db";//数据库名字

    public static final String MAI_MODEL_NAME = "MaiAirPurifier";
    public static final String MAI2_MODEL_NAME = "Mai2AirPurifier";

    public final static long MAI_VERSION_LONG = 17001001L;
    public final static int MAI_VERSION_CODE = 17001;
    public final static int MAI_VERSION_MAJOR = 17;
    public final static long MAI2_VERSION_LONG = 19001001L;
    public final static int MAI2_VERSION_CODE = 19001;
    public final static int MAI2_VERSION_MAJOR = 19;



    /**
     * Besides the first model, getNamePrefix also returns this prefix for an unknown or null
     * model.
     */
    public final static String MAI_NAME_PREFIX = "70mai_c01_";
    public final static String MAI_UUID_A_ALT = "13148000-1000-9000-7000-301291E21220";
    public final static String MAI_UUID_B_ALT = "13148001-1000-9000-7000-301291E21220";
    public final static String MAI_UUID_C_ALT = "13148003-1000-9000-7000-301291E21220";

    public final static String MAI2_NAME_PREFIX = "70mai_c02_";


    /**
     * Every branch parses MAI_UUID_B_ALT, so the result is equal for either model name and for any
     * other or null model. A new UUID object is built on each call.
     */
    public static UUID getUuidB(String model) {
        if (MAI_MODEL_NAME.equals(model)) {
            return UUID.fromString(MAI_UUID_B_ALT);
        } else if (MAI2_MODEL_NAME.equals(model)) {
            return UUID.fromString(MAI_UUID_B_ALT);
        }
        return UUID.fromString(MAI_UUID_B_ALT);
    }

    /**
     * Only "Mai2AirPurifier" selects MAI2_NAME_PREFIX. "MaiAirPurifier", an unknown name or null
     * all give MAI_NAME_PREFIX. Because equals is called on the constant, a null model cannot
     * throw.
     */
    public static String getNamePrefix(String model) {
        if (MAI_MODEL_NAME.equals(model)) {
            return MAI_NAME_PREFIX;
        } else if (MAI2_MODEL_NAME.equals(model)) {
            return MAI2_NAME_PREFIX;
        }
        return MAI_NAME_PREFIX;
    }

    /**
     * Each branch parses MAI_UUID_A_ALT, so the model argument does not change the returned UUID.
     */
    public static UUID getUuidA(String model) {
        if (MAI_MODEL_NAME.equals(model)) {
            return UUID.fromString(MAI_UUID_A_ALT);
        } else if (MAI2_MODEL_NAME.equals(model)) {
            return UUID.fromString(MAI_UUID_A_ALT);
        }
        return UUID.fromString(MAI_UUID_A_ALT);
    }

    /**
     * Each branch parses MAI_UUID_C_ALT, so every model, null included, gets an equal UUID.
     */
    public static UUID getUuidC(String model) {
        if (MAI_MODEL_NAME.equals(model)) {
            return UUID.fromString(MAI_UUID_C_ALT);
        } else if (MAI2_MODEL_NAME.equals(model)) {
            return UUID.fromString(MAI_UUID_C_ALT);
        }
        return UUID.fromString(MAI_UUID_C_ALT);
    }
}
