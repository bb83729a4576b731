/*
 * Converts an array of protobuf setting menus into field values on a HisiMenu and a
 * HisiDeviceAttr, then hands both to the settings presenter. parseMenus is the single entry point.
 * It makes sure both targets exist and clears the video encoding. It then routes each menu by its
 * mid through menuHandlers to one apply method, which copies that menu's sub-message into string
 * or array fields. After the loop it pushes the results to the presenter, resets placeholder menus
 * depending on lastMenu, stores a default language preference, uploads enabled settings and
 * rebuilds the adapter items. Finally it saves the firmware version and Wi-Fi password to the
 * device database on an IO thread. hisiMenu, hisiDeviceAttr and lastMenu live across batches, and
 * only videoencode is cleared before each one.
 */
package com.mibetro.dashcam.ui.presenter

import com.mibetro.dashcam.R
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.manager.DvrStatusManager
import com.mibetro.dashcam.model.DBDeviceInfo
import com.mibetro.dashcam.model.DvrState
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr
import com.mibetro.dashcam.model.hisi.HisiMenu
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.utils.Logger2
import com.mibetro.midrive.base.utils.SharedPrefsUtil
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * hisiMenu and hisiDeviceAttr may start as null. parseMenus creates them on first use, and the
 * handlers write into them through safe calls.
 */
class BleMenuParse(private val mActivity: BaseDeviceActivity,
                   private val bleComSetPresImpl: DeviceSettingPresenter,
                   private var hisiMenu: HisiMenu?,
                   private var hisiDeviceAttr: HisiDeviceAttr?) {

    /**
     * Holds the most recent menu handled by applyAdasOn, applySupportDeviceLog or
     * applyCameraSettingEnable, whichever came last in the array. It is never cleared, so when a
     * later batch has none of those ids, parseMenus still reads the menu kept from an earlier
     * batch.
     */
    private var lastMenu: SettingMenuProtos.SettingMenu.Menu? = null
    /**
     * Built on first use, so each handler is bound to this instance. A menu id missing from this
     * map is only logged by parseMenus.
     */
    private val menuHandlers: Map<Int, (SettingMenuProtos.SettingMenu.Menu) -> Unit> by lazy {
        createMenuHandlers()
    }



    /**
     * Keys are the mid values parseMenus reads from each menu, and each value is a reference to
     * one apply method bound to this instance. mapOf keeps the last pair for a repeated key, so
     * adding an id that is already listed silently replaces its earlier handler. The order of this
     * list has no effect on dispatch: handlers run in the order the menus arrive.
     */
    private fun createMenuHandlers(): Map<Int, (SettingMenuProtos.SettingMenu.Menu) -> Unit> = mapOf(
        84 to ::applyDeviceState,
        73 to ::applyVoiceControlLanguageDefault,
        74 to ::applyVoiceControlLanguageSupport,
        71 to ::applyMotorBootPosition,
        72 to ::applyMotorParkingPosition,
        0 to ::applyVideoEncode,
        1 to ::applyResolution,
        43 to ::applyVideoFormat,
        2 to ::applySplitTime,
        3 to ::applyWdrEnable,
        4 to ::applyWatermarkOn,
        6 to ::applyCollisionDetectionEnable,
        7 to ::applyCollisionDetectionSens,
        8 to ::applyCollisionResponseStrategy,
        11 to ::applyLapseRecordOn,
        14 to ::applyEdogOn,
        46 to ::applyEdogRatelimitEnable,
        45 to ::applyEdogPhotoEnable,
        47 to ::applyEdogRoadconditionsEnable,
        48 to ::applyEdogAuth,
        15 to ::applyVoiceControlEnable,
        17 to ::applySoundEnable,
        19 to ::applyVolumeLevel,
        18 to ::applyVolumeMuteEnable,
        20 to ::applyAudioInMuteEnable,
        21 to ::applyScreenOffType,
        23 to ::applyParkingEnterTime,
        24 to ::applyWifiBootEnable,
        25 to ::applyWifiPassword,
        32 to ::applySystemTime,
        30 to ::applyGpsTimeEnable,
        31 to ::applyNetworkTimeEnable,
        34 to ::applyDateFormat,
        12 to ::applyEmergencyVideoEnable,
        13 to ::applyEmergencyVideoSens,
        9 to ::applyParkingActivityEnable,
        10 to ::applyParkingLightEnable,
        49 to ::applyLogoShowEnable,
        5 to ::applyAntiFlickerType,
        44 to ::applyLanguageSupport,
        16 to ::applyLanguageDefault,
        35 to ::applySpeedUnit,
        50 to ::applyKeyVolume,
        51 to ::applyVoltageThreshold,
        36 to ::applyDeviceName,
        37 to ::applySoftVersion,
        38 to ::applySoftVersionDate,
        39 to ::applyDeviceChannel,
        41 to ::applyGpsDataVersion,
        53 to ::applySatellitePositionStatus,
        52 to ::applyScreenAutoSleepTime,
        54 to ::applyParkingActivitySens,
        55 to ::applyTakeStyleMode,
        56 to ::applyScreenProtectionMode,
        57 to ::applyVolume,
        62 to ::applyAdasOn,
        64 to ::applySupportDeviceLog,
        61 to ::applyCameraSettingEnable,
        58 to ::applyDemistEnable,
        59 to ::applySpeedMarkEnable,
        60 to ::applyLatitudeMarkEnable,
        66 to ::applyParkingMonitorDuration,
        65 to ::applyRemoteLiveEnable,
        67 to ::applyWifiBand,
        68 to ::applyBatteryProtectionLevel,
        69 to ::applyDrivingReminderEnable,
        70 to ::applyParkingActivityResStrategy,
        77 to ::applyPictureMode,
        78 to ::applyInternalRecordEnable,
        79 to ::applyScreenMode,
        80 to ::applyIrledMode,
        81 to ::applyTransparentMode,
        82 to ::applyVideoSpecifications,
        33 to ::applyTimeZone,
        83 to ::applyDaylightSavingTime,
        85 to ::applyParkingRecordMode,
        86 to ::applyCollisionLooksAround,
        87 to ::applyParkingCollisionIndicatorEnable,
        88 to ::applyParkingActivityIndicatorEnable,
        89 to ::applyScreenSaverType,
    )

    /**
     * Writes only when the sub-message is present, so an absent status leaves the earlier value in
     * place. A status of 2 is stored as "2".
     */
    private fun applySatellitePositionStatus(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysSatelitePositionStatus != null) {
            hisiMenu?.satelite_position_status = menu.sysSatelitePositionStatus.status.toString()
        }
    }

    private fun applyScreenAutoSleepTime(menu: SettingMenuProtos.SettingMenu.Menu) {
        val time = menu.sysScreenAutoSleepTime?.time
        // time is null when sysScreenAutoSleepTime is absent, and toString on a nullable value
        // then yields the text "null", which is stored as is.
        hisiMenu?.screenautosleep_time = time.toString()
    }

    private fun applyParkingActivitySens(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingActivityDetectSensitivity != null) {
            hisiMenu?.parking_activity_sens = menu.parkingActivityDetectSensitivity.level.toString()
        }
    }

    /**
     * Ignores the menu contents and always stores the "#" marker.
     */
    private fun applyMotorParkingPosition(menu: SettingMenuProtos.SettingMenu.Menu) {
        hisiMenu?.motor_parking_position = "#"
    }

    private fun applyTakeStyleMode(menu: SettingMenuProtos.SettingMenu.Menu) {
        val mode = menu.videoTakeStyleMode?.mode
        // As in applyScreenAutoSleepTime, an absent videoTakeStyleMode stores the string "null".
        hisiMenu?.takestyle_mode = mode.toString()
    }

    private fun applyScreenProtectionMode(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysScreenProtectionMode != null) {
            hisiMenu?.screen_protection_mode = menu.sysScreenProtectionMode.mode.toString()
        }
    }

    /**
     * Builds a fresh VideoFormat on every call and fills its front, rear and inside slots from
     * cameraVideoInfo by camid: 0 goes to front, 1 to rear, 2 to inside, and any other id is only
     * logged. For example, an entry with camid 1 listing h264 resolutions ends up in rear.h264.
     */
    private fun applyVideoFormat(menu: SettingMenuProtos.SettingMenu.Menu) {
        val front = HisiMenu().VideoFormat().Front()
        val rear = HisiMenu().VideoFormat().Front()
        val inside = HisiMenu().VideoFormat().Front()
        val videoFormat = HisiMenu().VideoFormat()
        videoFormat.front = front
        videoFormat.rear = rear
        videoFormat.inside = inside
        
        // A missing cameraVideoInfo or list skips the loop, but the empty format is still assigned
        // below and replaces any earlier one.
        menu.cameraVideoInfo?.list?.forEach { videoInfo ->
            val resolutions = videoInfo.resolutions
            when (videoInfo.camid) {
                0 -> fillResolutions(videoFormat.front, resolutions)
                1 -> fillResolutions(videoFormat.rear, resolutions)
                2 -> fillResolutions(videoFormat.inside, resolutions)
                else -> Logger2.debug("未知的摄像头 ID: ${videoInfo.camid}")
            }
        }
        
        // video_format and video_format_support receive the same object, so a later change through
        // either field shows in both.
        hisiMenu?.video_format = videoFormat
        hisiMenu?.video_format_support = videoFormat
    }

    private fun applyVolume(menu: SettingMenuProtos.SettingMenu.Menu) {
        // The null-safe chain runs through level, so an absent sub-message stores null rather than
        // the string "null".
        hisiMenu?.volume = menu.soundAudioOutVolumeLevel?.level?.toString()
    }

    private fun applySplitTime(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Only seconds is null-safe; toString then runs on the nullable result. A missing
        // videoSplitTime stores "null", and 60 stores "60".
        hisiMenu?.splittime = menu.videoSplitTime?.seconds.toString()
    }

    private fun applyAdasOn(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Kept for the supportble check in parseMenus. A supportble of -1 marks the field with
        // "#" instead of a value.
        lastMenu = menu
        if (menu.supportble == -1) {
            hisiMenu?.adas_on = "#"
        }
    }

    private fun applyWdrEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        // The let block returns null when videoHdrSiwtch is absent, so the field is overwritten
        // with null. The if-guarded handlers below differ: they leave an absent setting untouched.
        hisiMenu?.wdr_enable = menu.videoHdrSiwtch?.let { DashCamUtils.getOnOffLabel(it.onoff) }
    }

    private fun applySupportDeviceLog(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Same supportble handling as applyAdasOn, including the write to lastMenu that parseMenus
        // checks.
        lastMenu = menu
        if (menu.supportble == -1) {
            hisiMenu?.support_device_log = "#"
        }
    }

    private fun applyWatermarkOn(menu: SettingMenuProtos.SettingMenu.Menu) {
        hisiMenu?.watermark_on = menu.videoWatermarkSwitch?.let { DashCamUtils.getOnOffLabel(it.onoff) }
    }

    private fun applyCameraSettingEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Like applyAdasOn, but a supportble of -1 marks two fields; it also updates lastMenu.
        lastMenu = menu
        if (menu.supportble == -1) {
            hisiMenu?.camera_setting_enable = "#"
            hisiMenu?.back_mirror_enable = "#"
        }
    }

    private fun applyCollisionDetectionEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        hisiMenu?.collision_detection_enable = menu.parkingCollisionSwitch?.let { DashCamUtils.getOnOffLabel(it.onoff) }
    }

    private fun applyDemistEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        hisiMenu?.demist_enable = menu.videoDemistSwitch?.let { DashCamUtils.getOnOffLabel(it.onoff) }
    }

    /**
     * Writes to the DvrStatusManager for this activity's pluginName instead of hisiMenu. It
     * replaces the manager's whole state with a new DvrState holding only backmodel and backcam as
     * text. An absent deviceState leaves the manager unchanged.
     */
    private fun applyDeviceState(menu: SettingMenuProtos.SettingMenu.Menu) {
        val state = menu.deviceState
        if (state != null) {
            val dvrState = DvrState()
            dvrState.backcammodel = state.backmodel.toString()
            dvrState.backcam = state.backcam.toString()
            DvrStatusManager.getInstance(mActivity, mActivity.pluginName).state = dvrState
        }
    }

    private fun applySpeedMarkEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        hisiMenu?.speed_mark_enable = menu.videoSpeedMarkSwitch?.let { DashCamUtils.getOnOffLabel(it.onoff) }
    }

    private fun applyCollisionDetectionSens(menu: SettingMenuProtos.SettingMenu.Menu) {
        // An absent parkingCollisionSensitivity stores "null", because toString runs on the
        // nullable level.
        hisiMenu?.collision_detection_sens = menu.parkingCollisionSensitivity?.level.toString()
    }

    private fun applyVideoEncode(menu: SettingMenuProtos.SettingMenu.Menu) {
        // parseMenus sets videoencode to null before each batch, so only the first usable menu
        // with this id in a batch is kept. If two such menus carry "a" then "b", the field ends as
        // "a". If the first has no videoEnc, the field stays null and a later one can still fill
        // it.
        if (hisiMenu?.videoencode == null) {
            hisiMenu?.videoencode = menu.videoEnc?.s
        }
    }

    private fun applyCollisionResponseStrategy(menu: SettingMenuProtos.SettingMenu.Menu) {
        // minutes passes through the same nullable toString as applySplitTime, so an absent
        // sub-message stores "null".
        hisiMenu?.collision_response_strategy = menu.parkingCollisionReactTime?.minutes.toString()
    }

    private fun applyLatitudeMarkEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        hisiMenu?.latitude_mark_enable = menu.videoLatitudeMarkSwitch?.let { DashCamUtils.getOnOffLabel(it.onoff) }
    }

    private fun applyLapseRecordOn(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingTimeLapseSwitch != null) {
            // The if guard leaves lapserec_on unchanged when the switch is absent; otherwise onoff
            // is turned into its label by getOnOffLabel.
            hisiMenu?.lapserec_on = DashCamUtils.getOnOffLabel(menu.parkingTimeLapseSwitch.onoff)
        }
    }

    /**
     * Sets default_duration whenever the sub-message exists, but replaces parking_duration only
     * when value has at least one entry. A null or empty value keeps the earlier array.
     */
    private fun applyParkingMonitorDuration(menu: SettingMenuProtos.SettingMenu.Menu) {
        val parkingMonitorDuration = menu.parkingMonitorDuration
        if (parkingMonitorDuration != null) {
            hisiMenu?.default_duration = parkingMonitorDuration.defaultvalue.toString()
            parkingMonitorDuration.value?.let { value ->
                if (value.isNotEmpty()) {
                    // Each number becomes a string in the same order, so [10, 30] becomes ["10",
                    // "30"].
                    hisiMenu?.parking_duration = Array(value.size) { index -> value[index].toString() }
                }
            }
        }
    }

    private fun applyEdogOn(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.smartgoEdogSwitch != null) {
            hisiMenu?.edog_on = DashCamUtils.getOnOffLabel(menu.smartgoEdogSwitch.onoff)
        }
    }

    private fun applyRemoteLiveEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        val remoteLiveSwitch = menu.videoRemoteLiveSwitch
        if (remoteLiveSwitch != null) {
            hisiMenu?.remote_live_enable = DashCamUtils.getOnOffLabel(remoteLiveSwitch.onoff)
        }
    }

    private fun applyEdogRatelimitEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.smartgoEdogRatelimitSwitch != null) {
            hisiMenu?.edog_ratelimit_enable = DashCamUtils.getOnOffLabel(menu.smartgoEdogRatelimitSwitch.onoff)
        }
    }

    private fun applyWifiBand(menu: SettingMenuProtos.SettingMenu.Menu) {
        // The null-safe chain runs through band, so an absent sysWifiBandSwitch clears wifi_band
        // to null.
        hisiMenu?.wifi_band = menu.sysWifiBandSwitch?.band?.toString()
    }

    private fun applyEdogPhotoEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.smartgoEdogPhotoSwitch != null) {
            hisiMenu?.edog_photo_enable = DashCamUtils.getOnOffLabel(menu.smartgoEdogPhotoSwitch.onoff)
        }
    }

    private fun applyBatteryProtectionLevel(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingProtectionThreshold != null) {
            // level is stored as text only when parkingProtectionThreshold exists: 3 becomes "3".
            hisiMenu?.battery_protection_level = menu.parkingProtectionThreshold.level.toString()
        }
    }

    private fun applyEdogRoadconditionsEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.smartgoEdogRoadconditionsSwitch != null) {
            hisiMenu?.edog_roadconditions_enable = DashCamUtils.getOnOffLabel(menu.smartgoEdogRoadconditionsSwitch.onoff)
        }
    }

    private fun applyDrivingReminderEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingDrivingReminder != null) {
            hisiMenu?.driving_reminder_enable = DashCamUtils.getOnOffLabel(menu.parkingDrivingReminder.onoff)
        }
    }

    private fun applyEdogAuth(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.smartgoDataCollectAuthSwitch != null) {
            hisiMenu?.edog_auth = DashCamUtils.getOnOffLabel(menu.smartgoDataCollectAuthSwitch.onoff)
        }
    }

    private fun applyParkingActivityResStrategy(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingActivityDetectReactTime != null) {
            hisiMenu?.parking_activity_res_strategy = menu.parkingActivityDetectReactTime.minutes.toString()
        }
    }

    private fun applyVoiceControlEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.smartgoVoiceControlSwitch != null) {
            hisiMenu?.voicecontrolenable = DashCamUtils.getOnOffLabel(menu.smartgoVoiceControlSwitch.onoff)
        }
    }

    private fun applyPictureMode(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.videoPictureInPicture != null) {
            hisiMenu?.picture_mode = DashCamUtils.getOnOffLabel(menu.videoPictureInPicture.onoff)
        }
    }

    private fun applySoundEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Reads only the first entry of the list. The isNotEmpty check avoids an index failure on
        // an empty list, and any further entries are ignored.
        if (menu.soundPowerOnoffToneSwitch != null && menu.soundPowerOnoffToneSwitch.list.isNotEmpty()) {
            hisiMenu?.soundenable = DashCamUtils.getOnOffLabel(menu.soundPowerOnoffToneSwitch.list[0].onoff)
        }
    }

    private fun applyInternalRecordEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.videoInternalRecord != null) {
            hisiMenu?.internal_record_enable = DashCamUtils.getOnOffLabel(menu.videoInternalRecord.onoff)
        }
    }

    private fun applyVoiceControlLanguageDefault(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Overwrites the field with null when smartgoVoiceControlLanguage is absent. parseMenus
        // later prefers this value over language_default when it is not blank.
        hisiMenu?.voicecontrollanguage_default = menu.smartgoVoiceControlLanguage?.s
    }

    private fun applyResolution(menu: SettingMenuProtos.SettingMenu.Menu) {
        // An absent videoRes writes null over the previous resolution.
        hisiMenu?.resolution = menu.videoRes?.s
    }

    private fun applyVolumeLevel(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.soundSpeakerVolumeLevel != null) {
            hisiMenu?.volume_level = menu.soundSpeakerVolumeLevel.level.toString()
        }
    }

    private fun applyScreenMode(menu: SettingMenuProtos.SettingMenu.Menu) {
        // The null-safe chain runs through mode, so an absent videoScreenMode stores null.
        hisiMenu?.screen_mode = menu.videoScreenMode?.mode?.toString()
    }

    private fun applyVolumeMuteEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.soundSpeakerMute != null) {
            hisiMenu?.volum_mute_enable = DashCamUtils.getOnOffLabel(menu.soundSpeakerMute.onoff)
        }
    }

    private fun applyIrledMode(menu: SettingMenuProtos.SettingMenu.Menu) {
        hisiMenu?.irled_mode = menu.videoIrledMode?.mode?.toString()
    }

    private fun applyAudioInMuteEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.soundRecordVoiceSwitch != null) {
            hisiMenu?.audioin_mute = DashCamUtils.getOnOffLabel(menu.soundRecordVoiceSwitch.onoff)
        }
    }

    private fun applyTransparentMode(menu: SettingMenuProtos.SettingMenu.Menu) {
        hisiMenu?.transparent_mode = menu.videoRearTransparent?.let { DashCamUtils.getOnOffLabel(it.onoff) }
    }

    private fun applyScreenOffType(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysScreenOffMode != null) {
            hisiMenu?.screenoff_type = menu.sysScreenOffMode.mode.toString()
        }
    }

    /**
     * Copies the front, inside and rear resolutions together; all three are skipped when
     * videoSpecifications is absent.
     */
    private fun applyVideoSpecifications(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.videoSpecifications != null) {
            hisiMenu?.front_resolution = menu.videoSpecifications.front
            hisiMenu?.inside_resolution = menu.videoSpecifications.inside
            hisiMenu?.rear_resolution = menu.videoSpecifications.rear
        }
    }

    private fun applyParkingEnterTime(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysNoMoveAutoShutdownTimer != null) {
            hisiMenu?.parking_entertime = menu.sysNoMoveAutoShutdownTimer.minutes.toString()
        }
    }

    private fun applyTimeZone(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysTimeZone != null) {
            // v is stored in its text form, and an absent sysTimeZone keeps the earlier zone.
            hisiMenu?.time_zone = menu.sysTimeZone.v.toString()
        }
    }

    private fun applyWifiBootEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysWifiApAutoBootSwitch != null) {
            hisiMenu?.wifibootenable = DashCamUtils.getOnOffLabel(menu.sysWifiApAutoBootSwitch.onoff)
        }
    }

    private fun applyDaylightSavingTime(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysDaylightSavingTime != null) {
            hisiMenu?.daylight_saving_time = DashCamUtils.getOnOffLabel(menu.sysDaylightSavingTime.onoff)
        }
    }

    private fun applyWifiPassword(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysWifiApPasswd != null) {
            // The password lands in bleWifiPwd. syncDeviceInfoToCloud reads it after the batch and
            // stores it in the device database when it is not blank.
            hisiMenu?.bleWifiPwd = menu.sysWifiApPasswd.s.toString()
        }
    }

    private fun applyParkingRecordMode(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingRecordMode != null) {
            hisiMenu?.parking_record_mode = menu.parkingRecordMode.mode.toString()
        }
    }

    private fun applySystemTime(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysTime != null) {
            // The same value goes to both targets, so hisiMenu.systime and hisiDeviceAttr.devts
            // match after this menu.
            hisiMenu?.systime = menu.sysTime.v
            hisiDeviceAttr?.devts = menu.sysTime.v
        }
    }

    private fun applyCollisionLooksAround(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.cameraLooksAround != null) {
            hisiMenu?.collision_looks_around = DashCamUtils.getOnOffLabel(menu.cameraLooksAround.onoff)
        }
    }

    private fun applyGpsTimeEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysTimeSyncWithGpsSwitch != null) {
            hisiMenu?.gpstime_enable = DashCamUtils.getOnOffLabel(menu.sysTimeSyncWithGpsSwitch.onoff)
        }
    }

    private fun applyParkingCollisionIndicatorEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingCollisionIndicator != null) {
            hisiMenu?.parking_collision_indicator_enable = DashCamUtils.getOnOffLabel(menu.parkingCollisionIndicator.onoff)
        }
    }

    private fun applyNetworkTimeEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysTimeSyncWithNetworkSwitch != null) {
            hisiMenu?.networktime_enable = DashCamUtils.getOnOffLabel(menu.sysTimeSyncWithNetworkSwitch.onoff)
        }
    }

    private fun applyParkingActivityIndicatorEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingActivityIndicator != null) {
            hisiMenu?.parking_activity_indicator_enable = DashCamUtils.getOnOffLabel(menu.parkingActivityIndicator.onoff)
        }
    }

    private fun applyVoiceControlLanguageSupport(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Null-safe, so an absent sub-message clears voicecontrollanguage_support to null.
        hisiMenu?.voicecontrollanguage_support = menu.smartgoVoiceControlLanguageSupport?.languags
    }

    private fun applyScreenSaverType(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysScreenSaverType != null) {
            hisiMenu?.screen_saver_type = menu.sysScreenSaverType.type.toString()
        }
    }

    private fun applyDateFormat(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysTimeDateFormat != null) {
            hisiMenu?.dateformat = menu.sysTimeDateFormat.v.toString()
        }
    }

    private fun applyEmergencyVideoEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.smartgoEmerRecordSwitch != null) {
            hisiMenu?.emergency_video_enable = DashCamUtils.getOnOffLabel(menu.smartgoEmerRecordSwitch.onoff)
        }
    }

    private fun applyEmergencyVideoSens(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.smartgoEmerRecordCollisionSensitivity != null) {
            hisiMenu?.emergency_video_sens = menu.smartgoEmerRecordCollisionSensitivity.sens.toString()
        }
    }

    /**
     * Hands the firmware version and Wi-Fi password to saveDeviceInfo. It returns early when the
     * activity is finishing or destroyed, or when deviceId is null or blank. Values are read on
     * the calling thread once the batch is applied. Blank values become null, so saveDeviceInfo
     * leaves those stored fields alone. The write runs on the IO scheduler, and its disposable is
     * registered with the activity.
     */
    private fun syncDeviceInfoToCloud() {
        if (mActivity.isFinishing || mActivity.isDestroyed) return
        val deviceId = mActivity.deviceId
        if (deviceId.isNullOrBlank()) return
        
        val fwVersion = hisiDeviceAttr?.softversion?.takeIf { it.isNotBlank() }
        val wifiPwd = hisiMenu?.bleWifiPwd?.takeIf { it.isNotBlank() }
        // deviceTypeName is passed as the bssid argument; saveDeviceInfo only uses it when it
        // creates a new record.
        val bssid = mActivity.deviceTypeName
        
        mActivity.addDisposable(Completable.fromAction {
            saveDeviceInfo(deviceId, fwVersion, wifiPwd, bssid)
        }
            .subscribeOn(Schedulers.io())
            .subscribe())
    }

    private fun applyParkingActivityEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingActivityDetectSiwtch != null) {
            hisiMenu?.parking_activity_enable = DashCamUtils.getOnOffLabel(menu.parkingActivityDetectSiwtch.onoff)
        }
    }

    /**
     * Loads the record for deviceId, or creates one holding bssid and deviceId when none exists.
     * bssid is never written to an existing record. A null softversion or wifiPwd leaves that
     * stored field as it was, so a batch without a password keeps the saved one. Both the read and
     * the save run on the calling thread, which syncDeviceInfoToCloud places on IO.
     */
    private fun saveDeviceInfo(deviceId: String, softversion: String?, wifiPwd: String?, bssid: String?) {
        var deviceInfo = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceInfo(deviceId)
        if (deviceInfo == null) {
            deviceInfo = DBDeviceInfo().apply {
                this.bssid = bssid
                this.deviceId = deviceId
            }
        }
        softversion?.let { deviceInfo.setFWversion(it) }
        wifiPwd?.let { deviceInfo.wifiPwd = it }
        DeviceDatabase.getInstance(BaseApplication.getAppContext()).saveDeviceInfo(deviceInfo)
    }

    private fun applyParkingLightEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingLedLightEffectSwitch != null) {
            hisiMenu?.parking_light_enable = DashCamUtils.getOnOffLabel(menu.parkingLedLightEffectSwitch.onoff)
        }
    }

    private fun applyLogoShowEnable(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.video70MaiLogo != null) {
            hisiMenu?.logoshowenable = DashCamUtils.getOnOffLabel(menu.video70MaiLogo.onoff)
        }
    }

    private fun applyAntiFlickerType(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.videoAntiFlicker != null) {
            hisiMenu?.setP1N0enable(menu.videoAntiFlicker.type.toString())
        }
    }

    private fun applyLanguageSupport(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.soundPlaybackLanguageSupported != null) {
            hisiMenu?.language_support = menu.soundPlaybackLanguageSupported.languags
        }
    }

    private fun applyLanguageDefault(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.soundPlaybackLanguage != null) {
            hisiMenu?.language_default = menu.soundPlaybackLanguage.s
        }
    }

    private fun applySpeedUnit(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysSpeedUnit != null) {
            hisiMenu?.speed_unit = menu.sysSpeedUnit.v.toString()
        }
    }

    private fun applyMotorBootPosition(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Like applyMotorParkingPosition, ignores the menu contents and always stores "#".
        hisiMenu?.motor_boot_position = "#"
    }

    private fun applyKeyVolume(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.soundKeyToneSwitch != null) {
            hisiMenu?.key_volume = DashCamUtils.getOnOffLabel(menu.soundKeyToneSwitch.onoff)
        }
    }

    private fun applyVoltageThreshold(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.parkingVolProtectionThreshold != null) {
            hisiMenu?.voltage_threshold = menu.parkingVolProtectionThreshold.v.toString()
        }
    }

    private fun applyDeviceName(menu: SettingMenuProtos.SettingMenu.Menu) {
        // Writes to hisiDeviceAttr rather than hisiMenu, as do the handlers that follow up to
        // applyGpsDataVersion.
        if (menu.sysDeviceName != null) {
            hisiDeviceAttr?.name = menu.sysDeviceName.s
        }
    }

    private fun applySoftVersion(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysDeviceSoftwareVer != null) {
            // The softversion set here is what syncDeviceInfoToCloud saves as the firmware
            // version, if it is not blank.
            hisiDeviceAttr?.softversion = menu.sysDeviceSoftwareVer.ver
        }
    }

    private fun applySoftVersionDate(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysDeviceSoftwareDate != null) {
            hisiDeviceAttr?.softversion_date = menu.sysDeviceSoftwareDate.date
        }
    }

    private fun applyDeviceChannel(menu: SettingMenuProtos.SettingMenu.Menu) {
        if (menu.sysDeviceChannel != null) {
            // channel is converted with toLong to fit devchannel.
            hisiDeviceAttr?.devchannel = menu.sysDeviceChannel.channel.toLong()
        }
    }

    private fun applyGpsDataVersion(menu: SettingMenuProtos.SettingMenu.Menu) {
        // The null-safe chain runs through version, so an absent sub-message stores null.
        hisiDeviceAttr?.gpsdataversion = menu.sysDeviceGpsDataVersion?.version?.toString()
    }

    /**
     * Handles one batch. Handlers run in array order, and a later menu with the same mid
     * overwrites an earlier one, except video encoding, where the first wins. Everything after the
     * loop works on hm and hd only after all menus are applied.
     */
    fun parseMenus(menus: Array<SettingMenuProtos.SettingMenu.Menu>) {
        // 初始化并确保非空
        val hm = hisiMenu ?: HisiMenu().also { hisiMenu = it }
        val hd = hisiDeviceAttr ?: HisiDeviceAttr().also { hisiDeviceAttr = it }
        // Cleared so that applyVideoEncode accepts the first encoding of this batch instead of
        // keeping one from an earlier batch.
        hm.videoencode=null
        menus.forEach { menu ->
            // The menu carrying the Wi-Fi password is logged by id only
            Logger2.verbose("parse ble Menu===> ${if (menu.sysWifiApPasswd != null) menu.mid else menu}")
            // A menu whose id is missing from menuHandlers is logged and skipped, so its setting
            // does not reach hm or hd.
            val handler = menuHandlers[menu.mid]
            if (handler != null) {
                handler.invoke(menu)
            } else {
                Logger2.debug("===> 未找到匹配的 menuID: ${menu.mid},请按需在menuHandlers中补充。。。")
            }
        }
        // Hands the filled objects to the presenter before the placeholder, language and menu-item
        // steps below.
        bleComSetPresImpl.setDeviceData(hm, hd)

        // 使用安全调用避免空指针
        if (lastMenu == null || lastMenu?.supportble == 0) {
            bleComSetPresImpl.resetPlaceholderMenus()
        }
        if (DashCamUtils.isGeneralDeviceType()) {
            // Prefers the voice control language when it is not blank, then the playback language,
            // then an empty string. If the chosen text contains the traditional Chinese label from
            // resources, the plain Chinese label is stored instead; otherwise the text is stored
            // as is. For example, a blank voice default and a language_default of "X" store "X".
            val defaultLang = if (!hm.voicecontrollanguage_default.isNullOrBlank()) {
                hm.voicecontrollanguage_default ?: ""
            } else {
                hm.language_default ?: ""
            }
            SharedPrefsUtil.putDefault(
                mActivity,
                "saved.app.intl.default_language",
                defaultLang.contains(mActivity.getString(R.string.dc_language_traditional_chinese))
                    .takeIf { it }?.let { mActivity.getString(R.string.dc_language_chinese) }
                    ?: defaultLang)
        }

        bleComSetPresImpl.applyWwanInfo()
        // Uploads the same hm and hd just passed to the presenter, using the activity's channel.
        DashCamUtils.uploadEnabledSettings(mActivity, mActivity.channel, hm, hd)
        // After every batch, the menu items are rebuilt and the whole adapter is refreshed, rather
        // than only the changed items.
        bleComSetPresImpl.adapter.setMenuItems(bleComSetPresImpl.buildMenuItems())
        bleComSetPresImpl.adapter.notifyDataSetChanged()
        // Runs last, so the firmware version and password it reads already reflect this batch.
        syncDeviceInfoToCloud()
    }


    /**
     * Copies resolutions per encoder into target. An entry whose encoder is exactly "h264" fills
     * h264, and one that is exactly "hevc" fills hevc. The match is case sensitive, and other
     * encoders are ignored. A later entry with the same encoder replaces an earlier one, and a
     * field with no matching entry keeps its previous value.
     */
    fun fillResolutions(target: HisiMenu.VideoFormat.Front,
                        lists: SettingMenuProtos.SettingMenu.VideoEncoderResolution.List) {
        val list = lists.list
        for (v in list) {
            if ("h264" == v.encoder) {
                target.h264 = v.resolutions
            } else if ("hevc" == v.encoder) {
                target.hevc = v.resolutions
            }
        }
    }
}
