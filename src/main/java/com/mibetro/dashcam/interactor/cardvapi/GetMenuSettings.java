/*
 * Fetches the dashcam menu settings and turns the "Key=value" reply into one MenuSettings object.
 * request hands the built URL and this object to getService().getWithOptions, and parse2 turns a
 * raw reply string into the settings. After the success-prefix check, each inline key is extracted
 * inside its own try block, so one absent or bad key leaves only that field unset. The final keys
 * go through MenuValueParser, which reads the reply from the response field, so that field must be
 * assigned first.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.utils.MenuValueParser;
import com.mibetro.midrive.base.utils.AppLogger;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GetMenuSettings extends CardRequestBase<MenuSettings> {
    /**
     * Passed to every MenuValueParser call at the end of parse2. The inline blocks log under the
     * separate "WW" tag instead.
     */
    private static final String TAG = "ApiGetMenuSettings";
    /**
     * Holds the reply most recently given to parse2. The MenuValueParser calls read this field
     * rather than the method parameter.
     */
    private String response;

    public GetMenuSettings(Context context, callback.ResponseCallback2<MenuSettings> callback) {
        super(context, callback);
    }

    /**
     * A null or empty reply, or one not starting with the two lines "0" and "OK", yields null.
     */
    @Override
    public MenuSettings parse2(String response) {
        // Assigned before the prefix check, so the field holds the latest input even when that
        // input is rejected.
        this.response = response;
        if (!TextUtils.isEmpty(response) && response.startsWith("0\nOK\n")) {
            MenuSettings menuSettings = new MenuSettings();
            // Each setting is read from its own "Key=value" line; a missing or malformed line is skipped.
            try {
                // For "0\nOK\nLCDPower=1\nGSensor=2\n", splitting on "LCDPower=" gives ["0\nOK\n",
                // "1\nGSensor=2\n"]. Splitting element [1] on the line separator then gives "1" as
                // its first piece, which is the value.
                String[] LCDPower = response.split("LCDPower=")[1].split(System.getProperty("line.separator"));
                // Each value is logged under "WW" before its setter runs, so a value appears in
                // the log even if a later step in the same block throws.
                AppLogger.debugTag("WW", "LCDPower= " + LCDPower[0]);
                menuSettings.setLCDPower(LCDPower[0]);
            } catch (Exception ea) {
            }
            try {
                // The GSensor value is kept as raw text; no range or format is checked here.
                String[] GSensor = response.split("GSensor=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "GSensor=" + GSensor[0]);
                menuSettings.setGSensor(GSensor[0]);
            } catch (Exception ea) {
            }
            try {
                // The firmware line holds a version token and a date token separated by a space.
                // The version is set before the date is parsed, so a missing or malformed date
                // still leaves the version stored.
                String[] FWversion = response.split("FWversion=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "FWversion= " + FWversion[0]);
                String[] fws = FWversion[0].split(" ");
                menuSettings.setFWversion(fws[0]);
                // Locale.ENGLISH keeps parsing independent of the device locale. The yyyy-MM-dd
                // date becomes epoch milliseconds at midnight in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                menuSettings.setFWversionDate(sdf.parse(fws[1]).getTime());
            } catch (Exception ea) {
            }
            try {
                // Long.parseLong throws NumberFormatException on non-numeric or out-of-range text;
                // that is caught, and the branch id stays unset.
                String[] ApkBranchId = response.split("ApkBranchId=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkBranchId= " + ApkBranchId[0]);
                menuSettings.setApkBranchId(Long.parseLong(ApkBranchId[0]));
            } catch (Exception ea) {
            }
            try {
                // Like most inline keys, this one is stored as the raw text after the key. Only
                // FWversion, ApkBranchId, ApkStorageStatus and the two list keys are converted in
                // this section.
                String[] ApkPwrOnWifi = response.split("ApkPwrOnWifi=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkPwrOnWifi= " + ApkPwrOnWifi[0]);
                menuSettings.setApkPwrOnWifi(ApkPwrOnWifi[0]);
            } catch (Exception ea) {
            }
            try {
                // Matching is on the literal "ApkLanguage=", so the separate "ApkLanguageList="
                // line cannot be mistaken for it.
                String[] ApkLanguage = response.split("ApkLanguage=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkLanguage=" + ApkLanguage[0]);
                menuSettings.setApkLanguage(ApkLanguage[0]);
            } catch (Exception ea) {
            }
            try {
                String[] ApkTFStatus = response.split("ApkTFStatus=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkTFStatus= " + ApkTFStatus[0]);
                menuSettings.setApkTFStatus(ApkTFStatus[0]);
            } catch (Exception ea) {
            }
            try {
                // Setters run in order inside this block, so fields set before an exception stay
                // set.
                String[] ApkStorageStatus = response.split("ApkStorageStatus=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkStorageStatus=" + ApkStorageStatus[0]);
                // The status line is space-separated. With five tokens such as "a b c d e", they
                // map in order to storage, event, normal, photo and park.
                String[] availables = ApkStorageStatus[0].split(" ");
                if (availables.length > 3) {
                    menuSettings.setApkStorage(availables[0]);
                    menuSettings.setApkEventStorageAvailable(availables[1]);
                    menuSettings.setApkNormalStorageAvailable(availables[2]);
                    menuSettings.setApkPhotoStorageAvailable(availables[3]);
                    menuSettings.setApkParkStorageAvailable(availables[4]);
                } else if (availables.length > 2) {
                    menuSettings.setApkStorage(availables[0]);
                    menuSettings.setApkEventStorageAvailable(availables[1]);
                    menuSettings.setApkNormalStorageAvailable(availables[2]);
                    menuSettings.setApkPhotoStorageAvailable(availables[3]);
                } else {
                    menuSettings.setApkEventStorageAvailable(availables[0]);
                    menuSettings.setApkNormalStorageAvailable(availables[1]);
                }
            } catch (Exception ea) {
            }
            try {
                // The first-run flag is stored as text; no boolean conversion happens here.
                String[] ApkGetFirstRunFlag = response.split("ApkGetFirstRunFlag=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkGetFirstRunFlag= " + ApkGetFirstRunFlag[0]);
                menuSettings.setApkGetFirstRunFlag(ApkGetFirstRunFlag[0]);
            } catch (Exception ea) {
            }
            try {
                String[] ApkGetMovingDetect = response.split("ApkGetMovingDetect=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkGetMovingDetect= " + ApkGetMovingDetect[0]);
                menuSettings.setApkGetMovingDetect(ApkGetMovingDetect[0]);
            } catch (Exception ea) {
            }
            try {
                String[] ApkGetMic = response.split("ApkGetMic=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkGetMic= " + ApkGetMic[0]);
                menuSettings.setApkGetMic(ApkGetMic[0]);
            } catch (Exception ea) {
            }
            try {
                // The volume setting is kept as the camera's own text, not parsed to a number.
                String[] ApkGetVol = response.split("ApkGetVol=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkGetVol= " + ApkGetVol[0]);
                menuSettings.setApkGetVol(ApkGetVol[0]);
            } catch (Exception ea) {
            }
            try {
                String[] ApkRecQuality = response.split("ApkRecQuality=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkRecQuality= " + ApkRecQuality[0]);
                menuSettings.setApkRecQuality(ApkRecQuality[0]);
            } catch (Exception ea) {
            }
            try {
                String[] ApkGetSpeechSens = response.split("ApkGetSpeechSens=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkGetSpeechSens= " + ApkGetSpeechSens[0]);
                menuSettings.setApkGetSpeechSens(ApkGetSpeechSens[0]);
            } catch (Exception ea) {
            }
            try {
                // The key is the capitalised "BootMusic="; all matching in this method is
                // case-sensitive.
                String[] bootMusic = response.split("BootMusic=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "BootMusic= " + bootMusic[0]);
                menuSettings.setBootMusic(bootMusic[0]);
            } catch (Exception ea) {
            }
            try {
                // ParkMonitoring is stored here as text, separately from the park values read
                // through ApiUrls keys at the end.
                String[] ParkMonitoring = response.split("ParkMonitoring=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ParkMonitoring= " + ParkMonitoring[0]);
                menuSettings.setParkMonitoring(ParkMonitoring[0]);
            } catch (Exception ea) {
            }
            try {
                String[] PowerOffDelay = response.split("PowerOffDelay=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "PowerOffDelay= " + PowerOffDelay[0]);
                menuSettings.setPowerOffDelay(PowerOffDelay[0]);
            } catch (Exception ea) {
            }
            try {
                String[] Timelapse = response.split("Timelapse=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "Timelapse= " + Timelapse[0]);
                menuSettings.setTimelapse(Timelapse[0]);
            } catch (Exception ea) {
            }
            try {
                // A short key such as "WDR=" matches its first occurrence anywhere in the reply,
                // including at the end of a longer key name.
                String[] WDR = response.split("WDR=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "WDR= " + WDR[0]);
                menuSettings.setWDR(WDR[0]);
            } catch (Exception ea) {
            }
            try {
                String[] LoopingVideo = response.split("LoopingVideo=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "LoopingVideo=  " + LoopingVideo[0]);
                menuSettings.setLoopingVideo(LoopingVideo[0]);
            } catch (Exception ea) {
            }
            try {
                String[] ApkLanguageList = response.split("ApkLanguageList=")[1].split(System.getProperty("line.separator"));
                // The list is space-separated, so "en fr de" becomes a three-element array.
                // split(" ") keeps empty entries between doubled spaces but drops trailing ones.
                String[] list = ApkLanguageList[0].split(" ");
                AppLogger.debugTag("WW", "ApkLanguageList=  " + ApkLanguageList[0]);
                menuSettings.setApkLanguageList(list);
            } catch (Exception ea) {
            }
            try {
                // The Flicker line's value is stored through setP1N.
                String[] P1N = response.split("Flicker=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "Flicker=  " + P1N[0]);
                menuSettings.setP1N(P1N[0]);
            } catch (Exception ea) {
            }
            try {
                String[] ApkTimeStampEn = response.split("ApkTimeStampEn=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkTimeStampEn=  " + ApkTimeStampEn[0]);
                menuSettings.setApkTimeStampEn(ApkTimeStampEn[0]);
            } catch (Exception ea) {
            }
            try {
                String[] ApkLogoStamp = response.split("ApkLogoStamp=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkLogoStamp=  " + ApkLogoStamp[0]);
                menuSettings.setApkLogoStamp(ApkLogoStamp[0]);
            } catch (Exception ea) {
            }

            try {
                // EnCodingFormat feeds setVideoCode. The per-codec resolution lists are read
                // separately at the end.
                String[] EnCodingFormat = response.split("EnCodingFormat=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "EnCodingFormat=  " + EnCodingFormat[0]);
                menuSettings.setVideoCode(EnCodingFormat[0]);
            } catch (Exception ea) {
            }

            try {
                // VideoRes feeds setVideoResolution as raw text.
                String[] VideoRes = response.split("VideoRes=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "VideoRes=  " + VideoRes[0]);
                menuSettings.setVideoResolution(VideoRes[0]);
            } catch (Exception ea) {
            }

            try {
                // The stamp, unit and date-format values below are kept exactly as the camera sent
                // them; no conversion happens here.
                String[] SpeedStamp = response.split("SpeedStamp=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "SpeedStamp=  " + SpeedStamp[0]);
                menuSettings.setSpeedStamp(SpeedStamp[0]);
            } catch (Exception ea) {
            }

            try {
                String[] speedUnit = response.split("SpeedUnit=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "SpeedUnit=  " + speedUnit[0]);
                menuSettings.setSpeedUnit(speedUnit[0]);
            } catch (Exception ea) {
            }

            try {
                String[] dateTimeFormat = response.split("DateTimeFormat=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "DateTimeFormat=  " + dateTimeFormat[0]);
                menuSettings.setDateTimeFormat(dateTimeFormat[0]);
            } catch (Exception ea) {
            }

            try {
                // Because matching is case-sensitive, "ADAS=" does not pick up the "AdasMark="
                // line handled next.
                String[] ADAS = response.split("ADAS=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ADAS=  " + ADAS[0]);
                menuSettings.setADAS(ADAS[0]);
            } catch (Exception ea) {
            }

            try {
                String[] AdasMark = response.split("AdasMark=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "AdasMark=  " + AdasMark[0]);
                menuSettings.setAdasMark(AdasMark[0]);
            } catch (Exception ea) {
            }

            try {
                String[] SAG = response.split("SAG=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "SAG=  " + SAG[0]);
                menuSettings.setSAG(SAG[0]);
            } catch (Exception ea) {
            }

            try {
                String[] LDWS = response.split("LDWS=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "LDWS=  " + LDWS[0]);
                menuSettings.setLDWS(LDWS[0]);
            } catch (Exception ea) {
            }

            try {
                String[] FCWS = response.split("FCWS=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "FCWS=  " + FCWS[0]);
                menuSettings.setFCWS(FCWS[0]);
            } catch (Exception ea) {
            }

            try {
                // The lowercase key "gpsdataversion=" must appear in exactly that case to match.
                String[] gpsdataversion = response.split("gpsdataversion=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "gpsdataversion=  " + gpsdataversion[0]);
                menuSettings.setGpsdataversion(gpsdataversion[0]);
            } catch (Exception ea) {
            }

            try {
                String[] ApkPowerTone = response.split("ApkPowerTone=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ApkPowerTone=  " + ApkPowerTone[0]);
                menuSettings.setApkPowerTone(ApkPowerTone[0]);
            } catch (Exception ea) {
            }

            try {
                String[] DeviceLog = response.split("DeviceLog=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "DeviceLog=  " + DeviceLog[0]);
                menuSettings.setDeviceLog(DeviceLog[0]);
            } catch (Exception ea) {
            }

            try {
                // This matches "ParkingLimitHours=" only; the list line starts
                // "ParkingLimitHoursList=", which does not contain that text.
                String[] ParkingLimitHours = response.split("ParkingLimitHours=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "ParkingLimitHours=  " + ParkingLimitHours[0]);
                menuSettings.setParkingLimitHours(ParkingLimitHours[0]);
            } catch (Exception ea) {
            }

            try {
                String[] FormatNoteEn = response.split("FormatNoteEn=")[1].split(System.getProperty("line.separator"));
                AppLogger.debugTag("WW", "FormatNoteEn=  " + FormatNoteEn[0]);
                menuSettings.setFormatNoteEn(FormatNoteEn[0]);
            } catch (Exception ea) {
            }

            try {
                String[] ParkingLimitHoursList = response.split("ParkingLimitHoursList=")[1].split(System.getProperty("line.separator"));
                // Unlike the language list, this list is comma-separated, so "6,12,24" becomes
                // three entries.
                String[] list = ParkingLimitHoursList[0].split(",");
                AppLogger.debugTag("WW", "ParkingLimitHoursList=  " + ParkingLimitHoursList[0]);
                menuSettings.setParkingLimitHoursList(list);
            } catch (Exception ea) {
            }

            // The remaining keys come from ApiUrls constants and are delegated to MenuValueParser
            // with the setter, the stored response and TAG. How an absent key is handled is
            // decided there, not by a try block here.
            MenuValueParser.parseValueByKey(ApiUrls.KEY_PARKING_EN,
                    menuSettings::setParkingEn, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_PARKING_SENS,
                    menuSettings::setParkingSens, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_PARK_RESP_STRATEGY,
                    menuSettings::setParkRespStrategy, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_EMERGENCY_EN,
                    menuSettings::setEmergencyEn, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_EMERGENCY_SENS,
                    menuSettings::setEmergencySens, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_LCD_STANDBY_MODE,
                    menuSettings::setLcdStandbyMode, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_TOUCH_TONE,
                    menuSettings::setTouchTone, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_DID,
                    menuSettings::setDID, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_SSID,
                    menuSettings::setSsid, this.response, TAG);
            MenuValueParser.parseValueByKey(ApiUrls.KEY_PASSWD,
                    menuSettings::setPassWD, this.response, TAG);


            // Both codec resolution lists use the same helper and are read after EnCodingFormat
            // has already been set above.
            MenuValueParser.parseValueByKey(ApiUrls.KEY_H265_VIDEO_RES_LIST,
                    menuSettings::setH265VideoResList, this.response, TAG);

            MenuValueParser.parseValueByKey(ApiUrls.KEY_H264_VIDEO_RES_LIST,
                    menuSettings::setH264VideoResList, this.response, TAG);
            // A MenuSettings is returned even if no key matched; unmatched fields keep whatever
            // MenuSettings starts with.
            return menuSettings;
        }
        return null;
    }

    public void request() {
        // If ApiUrls returns no URL, an empty string is sent instead. The three false flags match
        // every other request in this package.
        URL url = ApiUrls.buildMenuSettingsUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
