/*
 * Holds a flat set of setting and status values, nearly all as Strings, plus two Long fields and
 * two String arrays, each reached through a getter and setter that store and return the value as
 * given. There is no constructor logic, validation or conversion, so every field starts as null
 * and stays null until its setter runs, and readers must handle null for any value. Getters and
 * setters are each listed in alphabetical order rather than field order, so a new field needs its
 * pair inserted into both runs.
 */
package com.mibetro.dashcam.model;

public class MenuSettings {
    /**
     * Each value is kept as the raw String it was set with; nothing here parses it into a number
     * or flag, so any comparison or conversion belongs to the code that reads it.
     */
    private String ADAS;
    private String GSensor;
    private String WDR;
    private String SpeedStamp;
    private String SpeedUnit;
    private String LoopingVideo;
    private String ParkMonitoring;
    private String ParkingEn;
    private String ParkingSens;
    private String ParkRespStrategy;
    private String ParkingLimitHours;
    private String EmergencyEn;
    private String EmergencySens;
    private String LDWS;//车道偏离报警
    private String FCWS;//前车碰撞警报
    private String LcdStandbyMode;
    /**
     * Boxed Long rather than long, so an unset id is null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long ApkBranchId;
    private String ApkGetVol;
    private String ApkGetSpeechSens;
    private String ApkLanguage;
    private String ApkTimeStampEn;
    private String ApkRecQuality;
    private String ApkGetFirstRunFlag;
    private String ApkGetMic;

    /**
     * Stored independently of FWversion; setting one never updates the other, so keep them in step
     * when changing either.
     */
    private Long FWversionDate;
    private String FWversion;
    private String ApkLogoStamp;
    private String ApkPwrOnWifi;
    private String Timelapse;
    private String ApkGetMovingDetect;
    private String FormatNoteEn;

    private String LCDPower;
    private String SAG;
    private String BootMusic;
    private String TouchTone;
    private String PowerOffDelay;

    private String ApkPowerTone;
    private String AdasMark;


    private String ApkEventStorageAvailable;
    private String ApkNormalStorageAvailable;
    private String ApkParkStorageAvailable;
    private String ApkPhotoStorageAvailable;
    private String ApkStorage;
    private String ApkTFStatus;
    private String DateTimeFormat;
    private String P1N;
    private String DID;

    /**
     * Arrays are stored and returned by reference, not copied, so changing an element through a
     * getter result also changes this object's list.
     */
    private String[] ApkLanguageList;
    private String[] ParkingLimitHoursList;

    /**
     * Despite their names these two are single Strings, not arrays like the two fields above;
     * splitting them into separate entries is left to the caller.
     */
    private String H264VideoResList;
    private String H265VideoResList;

    private String DeviceLog;
    private String PassWD;
    private String ssid;

    /**
     * videoResolution and videoCode sit beside the two resolution-list strings, but nothing in
     * this class relates them or checks one against the other.
     */
    private String videoResolution;

    private String videoCode;

    private String gpsdataversion;//GPS版本信息


    /**
     * Each getter returns the field directly, so an unset value comes back as null, never as an
     * empty string.
     */
    public String getADAS() {
        return ADAS;
    }

    public String getAdasMark() {
        return AdasMark;
    }

    /**
     * Returns the boxed Long; comparing two results with == compares references, so use equals, or
     * unbox after a null check.
     */
    public Long getApkBranchId() {
        return ApkBranchId;
    }

    public String getApkEventStorageAvailable() {
        return ApkEventStorageAvailable;
    }

    public String getApkGetFirstRunFlag() {
        return ApkGetFirstRunFlag;
    }

    public String getApkGetMic() {
        return ApkGetMic;
    }

    public String getApkGetMovingDetect() {
        return ApkGetMovingDetect;
    }

    public String getApkGetSpeechSens() {
        return ApkGetSpeechSens;
    }

    public String getApkGetVol() {
        return ApkGetVol;
    }

    /**
     * Returns the current value on its own; nothing here checks that it is one of the entries in
     * ApkLanguageList, and the same holds for ParkingLimitHours and its list.
     */
    public String getApkLanguage() {
        return ApkLanguage;
    }

    /**
     * Returns the stored array itself, which can be null and has whatever length the setter was
     * given, possibly zero.
     */
    public String[] getApkLanguageList() {
        return ApkLanguageList;
    }

    public String getApkLogoStamp() {
        return ApkLogoStamp;
    }

    public String getApkNormalStorageAvailable() {
        return ApkNormalStorageAvailable;
    }

    public String getApkParkStorageAvailable() {
        return ApkParkStorageAvailable;
    }

    public String getApkPhotoStorageAvailable() {
        return ApkPhotoStorageAvailable;
    }

    public String getApkPowerTone() {
        return ApkPowerTone;
    }

    public String getApkPwrOnWifi() {
        return ApkPwrOnWifi;
    }

    public String getApkRecQuality() {
        return ApkRecQuality;
    }

    public String getApkStorage() {
        return ApkStorage;
    }

    public String getApkTFStatus() {
        return ApkTFStatus;
    }

    public String getApkTimeStampEn() {
        return ApkTimeStampEn;
    }

    public String getBootMusic() {
        return BootMusic;
    }

    public String getDID() {
        return DID;
    }

    public String getDateTimeFormat() {
        return DateTimeFormat;
    }

    public String getDeviceLog() {
        return DeviceLog;
    }

    public String getEmergencyEn() {
        return EmergencyEn;
    }

    public String getEmergencySens() {
        return EmergencySens;
    }

    public String getFCWS() {
        return FCWS;
    }

    public String getFWversion() {
        return FWversion;
    }

    public Long getFWversionDate() {
        return FWversionDate;
    }

    public String getFormatNoteEn() {
        return FormatNoteEn;
    }

    public String getGSensor() {
        return GSensor;
    }

    public String getGpsdataversion() {
        return gpsdataversion;
    }

    public String getH264VideoResList() {
        return H264VideoResList;
    }

    public String getH265VideoResList() {
        return H265VideoResList;
    }

    public String getLCDPower() {
        return LCDPower;
    }

    public String getLDWS() {
        return LDWS;
    }

    public String getLcdStandbyMode() {
        return LcdStandbyMode;
    }

    public String getLoopingVideo() {
        return LoopingVideo;
    }

    public String getP1N() {
        return P1N;
    }

    public String getParkMonitoring() {
        return ParkMonitoring;
    }

    public String getParkRespStrategy() {
        return ParkRespStrategy;
    }

    public String getParkingEn() {
        return ParkingEn;
    }

    public String getParkingLimitHours() {
        return ParkingLimitHours;
    }

    public String[] getParkingLimitHoursList() {
        return ParkingLimitHoursList;
    }

    public String getParkingSens() {
        return ParkingSens;
    }

    public String getPassWD() {
        return PassWD;
    }

    public String getPowerOffDelay() {
        return PowerOffDelay;
    }

    public String getSAG() {
        return SAG;
    }

    public String getSpeedStamp() {
        return SpeedStamp;
    }

    public String getSpeedUnit() {
        return SpeedUnit;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTimelapse() {
        return Timelapse;
    }

    public String getTouchTone() {
        return TouchTone;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public String getWDR() {
        return WDR;
    }

    /**
     * Where the parameter has the same name as the field, the assignment needs this.; dropping it
     * would assign the parameter to itself and leave the field unchanged.
     */
    public void setADAS(String ADAS) {
        this.ADAS = ADAS;
    }

    /**
     * Here the parameter name differs from the field only in its first letter, so the unqualified
     * name on the left is the field; renaming the parameter to exactly AdasMark would silently
     * turn this into a self-assignment.
     */
    public void setAdasMark(String adasMark) {
        AdasMark = adasMark;
    }

    public void setApkBranchId(Long apkBranchId) {
        ApkBranchId = apkBranchId;
    }

    public void setApkEventStorageAvailable(String apkEventStorageAvailable) {
        ApkEventStorageAvailable = apkEventStorageAvailable;
    }

    public void setApkGetFirstRunFlag(String apkGetFirstRunFlag) {
        ApkGetFirstRunFlag = apkGetFirstRunFlag;
    }

    public void setApkGetMic(String apkGetMic) {
        ApkGetMic = apkGetMic;
    }

    public void setApkGetMovingDetect(String apkGetMovingDetect) {
        ApkGetMovingDetect = apkGetMovingDetect;
    }

    public void setApkGetSpeechSens(String apkGetSpeechSens) {
        ApkGetSpeechSens = apkGetSpeechSens;
    }

    public void setApkGetVol(String apkGetVol) {
        ApkGetVol = apkGetVol;
    }

    public void setApkLanguage(String apkLanguage) {
        ApkLanguage = apkLanguage;
    }

    /**
     * Stores the caller's array reference, so later edits the caller makes to that array show
     * through getApkLanguageList.
     */
    public void setApkLanguageList(String[] apkLanguageList) {
        ApkLanguageList = apkLanguageList;
    }

    public void setApkLogoStamp(String apkLogoStamp) {
        ApkLogoStamp = apkLogoStamp;
    }

    public void setApkNormalStorageAvailable(String apkNormalStorageAvailable) {
        ApkNormalStorageAvailable = apkNormalStorageAvailable;
    }

    public void setApkParkStorageAvailable(String apkParkStorageAvailable) {
        ApkParkStorageAvailable = apkParkStorageAvailable;
    }

    public void setApkPhotoStorageAvailable(String apkPhotoStorageAvailable) {
        ApkPhotoStorageAvailable = apkPhotoStorageAvailable;
    }

    public void setApkPowerTone(String apkPowerTone) {
        ApkPowerTone = apkPowerTone;
    }

    public void setApkPwrOnWifi(String apkPwrOnWifi) {
        ApkPwrOnWifi = apkPwrOnWifi;
    }

    public void setApkRecQuality(String apkRecQuality) {
        ApkRecQuality = apkRecQuality;
    }

    public void setApkStorage(String apkStorage) {
        ApkStorage = apkStorage;
    }

    public void setApkTFStatus(String apkTFStatus) {
        ApkTFStatus = apkTFStatus;
    }

    public void setApkTimeStampEn(String apkTimeStampEn) {
        ApkTimeStampEn = apkTimeStampEn;
    }

    public void setBootMusic(String bootMusic) {
        BootMusic = bootMusic;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        DateTimeFormat = dateTimeFormat;
    }

    public void setDeviceLog(String deviceLog) {
        DeviceLog = deviceLog;
    }

    public void setEmergencyEn(String emergencyEn) {
        EmergencyEn = emergencyEn;
    }

    public void setEmergencySens(String emergencySens) {
        EmergencySens = emergencySens;
    }

    public void setFCWS(String FCWS) {
        this.FCWS = FCWS;
    }

    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    /**
     * Accepts null, which clears the date; no range check is made on the number.
     */
    public void setFWversionDate(Long FWversionDate) {
        this.FWversionDate = FWversionDate;
    }

    public void setFormatNoteEn(String formatNoteEn) {
        FormatNoteEn = formatNoteEn;
    }

    public void setGSensor(String GSensor) {
        this.GSensor = GSensor;
    }

    public void setGpsdataversion(String gpsdataversion) {
        this.gpsdataversion = gpsdataversion;
    }

    public void setH264VideoResList(String h264VideoResList) {
        H264VideoResList = h264VideoResList;
    }

    public void setH265VideoResList(String h265VideoResList) {
        H265VideoResList = h265VideoResList;
    }

    public void setLCDPower(String LCDPower) {
        this.LCDPower = LCDPower;
    }

    public void setLDWS(String LDWS) {
        this.LDWS = LDWS;
    }

    public void setLcdStandbyMode(String lcdStandbyMode) {
        LcdStandbyMode = lcdStandbyMode;
    }

    public void setLoopingVideo(String loopingVideo) {
        LoopingVideo = loopingVideo;
    }

    public void setP1N(String p1N) {
        P1N = p1N;
    }

    public void setParkMonitoring(String parkMonitoring) {
        ParkMonitoring = parkMonitoring;
    }

    public void setParkRespStrategy(String parkRespStrategy) {
        ParkRespStrategy = parkRespStrategy;
    }

    public void setParkingEn(String parkingEn) {
        ParkingEn = parkingEn;
    }

    public void setParkingLimitHours(String parkingLimitHours) {
        ParkingLimitHours = parkingLimitHours;
    }

    /**
     * Same reference handling as setApkLanguageList: no copy is taken and null is accepted.
     */
    public void setParkingLimitHoursList(String[] parkingLimitHoursList) {
        ParkingLimitHoursList = parkingLimitHoursList;
    }

    public void setParkingSens(String parkingSens) {
        ParkingSens = parkingSens;
    }

    public void setPassWD(String passWD) {
        PassWD = passWD;
    }

    public void setPowerOffDelay(String powerOffDelay) {
        PowerOffDelay = powerOffDelay;
    }

    public void setSAG(String SAG) {
        this.SAG = SAG;
    }

    public void setSpeedStamp(String speedStamp) {
        SpeedStamp = speedStamp;
    }

    public void setSpeedUnit(String speedUnit) {
        SpeedUnit = speedUnit;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTimelapse(String timelapse) {
        Timelapse = timelapse;
    }

    public void setTouchTone(String touchTone) {
        TouchTone = touchTone;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    /**
     * As with every setter in this class, the value is stored as given, with no trimming, length
     * check or rejection of null.
     */
    public void setWDR(String WDR) {
        this.WDR = WDR;
    }
}
