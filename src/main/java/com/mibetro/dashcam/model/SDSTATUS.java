/*
 * Lists status values, each optionally bound to a @StringRes message id and a needs-format flag,
 * which are read back through getmDescRes and ismNeedFormat. Constants built without arguments
 * keep id 0 and flag false, and the one-argument form also keeps the flag false. isEnableView
 * returns false for ten of the values and true for all others.
 */
package com.mibetro.dashcam.model;

import androidx.annotation.StringRes;

import com.mibetro.dashcam.R;

public enum SDSTATUS {
    NONO(R.string.dc_sd_status_notfound_info_new),
    ERROR(R.string.dc_sd_status_error_info, true),
    /**
     * READONLY, BREAKEN and SDREADFUNC share one message id but differ in the flag (false, true,
     * false), so the message alone cannot tell them apart.
     */
    READONLY(R.string.dc_sd_status_broken_info),
    /**
     * OK and CHECKING use the no-argument constructor, so getmDescRes returns 0; UNKNOW also
     * passes 0 but sets the format flag, so callers must treat 0 as having no message.
     */
    OK,
    LOWCLASS(R.string.dc_sd_status_lowclass_info),
    LOWCLASS_U3(R.string.dc_sd_status_lowclass_moren_than_U3_info),
    CHECKING,
    LOWCAP(R.string.dc_sd_status_lowspace_info, false),
    LOWCAP_32(R.string.dc_sd_status_lowspace_info, false),
    AGED(R.string.dc_sd_status_aged_info, true),
    LOWSPD(R.string.dc_sd_status_lowwrspd_info),
    BREAKEN(R.string.dc_sd_status_broken_info, true),
    SDREADFUNC(R.string.dc_sd_status_broken_info, false),
    UNUSE(R.string.dc_sd_status_long_time_info, true),
    UNKNOW(0, true),
    ILLEGALFILE(R.string.dc_sd_status_not_ready_info, true),
    USE_LONG_TIME(R.string.dc_sd_status_long_time_info, true),
    REINSERT(R.string.dc_sd_status_re_insert),
    ERROR_WITH_EMMC(R.string.dc_sd_status_error_info_emmc, true),
    UNUSE_WITH_EMMC(R.string.dc_sd_status_not_ready_info_emmc, true);

    /**
     * Kept as Strings rather than numbers, so a caller comparing them with a capacity must parse
     * them first.
     */
    public static final String MIN_SDCARD_CAPACITY_16 = "16"; // G
    public static final String MIN_SDCARD_CAPACITY_32 = "32"; // G

    @StringRes
    private int mDescRes;
    private boolean mNeedFormat = false;


    /**
     * For example, isEnableView(LOWCAP) hits the listed cases and returns false, while ERROR, AGED
     * or OK fall through the switch and return true, even though ERROR and AGED need formatting.
     * Passing null throws NullPointerException from the switch.
     */
    public static boolean isEnableView(SDSTATUS status) {
        boolean isEnable = true;
        switch (status) {
            case LOWCAP:
            case LOWCAP_32:
            case UNUSE:
            case LOWCLASS:
            case LOWCLASS_U3:
            case BREAKEN:
            case READONLY:
            case USE_LONG_TIME:
            case NONO:
            case REINSERT:
                isEnable = false;
                break;
        }
        return isEnable;
    }

    SDSTATUS() {
    }

    SDSTATUS(int descRes) {
        this.mDescRes = descRes;
    }

    /**
     * Delegates to the one-argument constructor for the message id, then overwrites the default
     * false flag.
     */
    SDSTATUS(int descRes, boolean needFormat) {
        this(descRes);
        this.mNeedFormat = needFormat;
    }

    public int getmDescRes() {
        return mDescRes;
    }

    public boolean ismNeedFormat() {
        return mNeedFormat;
    }
}
