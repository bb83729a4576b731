/*
 * Extension functions on BlePowerStationController that build a type-2 StationMessage, pick the
 * command by its status code, and attach one payload (flag, level, result, mode or status) before
 * handing it to sendPacket. Most setters also write the same value into the caller's cached
 * PayloadMessage station entry, when that entry and its sub-message exist, and then call
 * setTimestamp. Queries take a different path: getDeviceInfo fans out several sendPost calls, and
 * each call suspends on the IO dispatcher until the controller's reply resumes it through
 * SendPostResponseCallback.
 */
package com.mibetro.powerstation.ui.compose

import com.mibetro.powerstation.protobuf.nano.NanoMessages.FlagMessage
import com.mibetro.powerstation.protobuf.nano.NanoMessages.LevelMessage
import com.mibetro.powerstation.protobuf.nano.NanoMessages.ModeMessage
import com.mibetro.powerstation.protobuf.nano.NanoMessages.PayloadMessage
import com.mibetro.powerstation.protobuf.nano.NanoMessages.ResultMessage
import com.mibetro.powerstation.protobuf.nano.NanoMessages.StatusMessage
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2.StationMessage
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts one coroutine per status code on a fresh Main-dispatched scope whose SupervisorJob keeps
 * one failed query from cancelling the rest. The action runs once for each reply, in whatever
 * order the replies arrive, and the scope is not returned, so callers cannot cancel these queries.
 */
fun BlePowerStationController.getDeviceInfo(action: (StationMessage) -> Unit) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    listOf(
        1,
        27,
        32,
        2,
        29,
        25,
        34,
    ).forEach {
        scope.launch {
            action(sendPost(this@getDeviceInfo, it))
        }
    }
}

fun BlePowerStationController.sendSwitchSetting(
    isOn: Boolean,
    settings: PayloadMessage?
) {
    StationMessage().apply {
        type = 2
        status = 16
        setInfo(PayloadMessage().apply {
            setFlag(FlagMessage().apply {
                enabled = isOn
            })
        })
    }.also {
        // The cached copy changes only when getStation() and its enabled message are both
        // non-null; this setter does not call setTimestamp.
        settings?.getStation()?.apply {
            enabled?.apply {
                enabled = isOn
            }
        }
        sendPacket(it, false) { }
    }
}

fun BlePowerStationController.sendFlagWithTimestamp(enabled: Boolean) {
    val message = StationMessage().apply {
        type = 2
        status = 26
        setInfo(
            PayloadMessage().apply {
                setFlag(
                    FlagMessage().apply {
                        this.enabled = enabled
                    }
                )
            }
        )
    }
    setTimestamp(System.currentTimeMillis())
    sendPacket(message, false) {}
}

fun BlePowerStationController.sendModeSetting(
    isOn: Boolean,
    isSplitPort: Boolean = false,
    settings: PayloadMessage?
) {
    // The split port takes precedence over isOn: isSplitPort true sends 2 whatever isOn is,
    // otherwise on sends 1 and off sends 0.
    val mode = if (isSplitPort) 2 else if (isOn) 1 else 0
    sendPacket(StationMessage().apply {
        type = 2
        status = 18
        setInfo(PayloadMessage().apply {
            setLevel(LevelMessage().apply {
                level = mode
            })
        })
    }, false) {}

    settings?.getStation()?.apply {
        level?.apply {
            level = mode
        }
    }
    setTimestamp(System.currentTimeMillis())
}

fun BlePowerStationController.sendTimedLevel(
    duration: Float,
    isOn: Boolean,
    isMainPort: Boolean = true,
    settings: PayloadMessage?
) {
    // A zero duration picks 2 for on or 1 for off; any other duration picks 4 for on or 3 for off.
    // For example, duration 1.5 with isOn false gives code 3.
    val code =
        when {
            duration == 0f && isOn -> 2
            duration == 0f && !isOn -> 1
            isOn -> 4
            else -> 3
        }
    sendPacket(StationMessage().apply {
        type = 2
        status = if (isMainPort) 22 else 20
        setInfo(PayloadMessage().apply {
            setResult(ResultMessage().apply {
                this.code = code
                // The float is multiplied by 60 and truncated toward zero, so 1.5 gives 90 and
                // 0.75 gives 45, while anything below 1/60 gives 0.
                this.detail = (duration * 60).toInt()
            })
        })
    }, false) {}

    when {
        // The cached entry written here matches the port chosen by the status code: primaryResult
        // goes with status 22 and secondaryResult with status 20.
        isMainPort ->
            settings?.getStation()?.apply {
                primaryResult?.apply {
                    this.code = code
                    this.detail = (duration * 60).toInt()
                }
            }
        else ->
            settings?.getStation()?.apply {
                secondaryResult?.apply {
                    this.code = code
                    this.detail = (duration * 60).toInt()
                }
            }
    }
    setTimestamp(System.currentTimeMillis())
}

fun BlePowerStationController.sendSecondarySwitch(
    isOn: Boolean,
    settings: PayloadMessage?
) {
    StationMessage().apply {
        type = 2
        status = 30
        setInfo(PayloadMessage().apply {
            setFlag(FlagMessage().apply {
                enabled = isOn
            })
        })
    }.also {
        // Unlike the other setters, this one stamps the time before sending the packet rather than
        // after.
        setTimestamp(System.currentTimeMillis())
        sendPacket(it, false) { }
    }
    settings?.getStation()?.apply {
        active?.apply {
            enabled = isOn
        }
    }
}

/**
 * Turns the callback-based sendPacket into a suspend call with isSafe set. The caller resumes only
 * when the controller invokes the callback with a reply, and it receives that reply as the result.
 */
suspend fun sendPost(
    controller: BlePowerStationController,
    msgStatus: Int
): StationMessage {
    return withContext(Dispatchers.IO) {
        suspendCoroutine { continuation ->
            controller.sendPacket(
                packet = StationMessage().apply {
                    type = 2
                    status = msgStatus
                },
                isSafe = true,
                action = SendPostResponseCallback(continuation)
            )
        }
    }
}

fun BlePowerStationController.sendBrightnessSetting(level: Int) {
    sendPacket(StationMessage().apply {
        type = 2
        status = 37
        setInfo(PayloadMessage().apply {
            // The brightness value travels in the mode field of a ModeMessage under status 37.
            setMode(
                ModeMessage().apply {
                    mode = level
                }
            )
        })
    }, false) { }
    setTimestamp(System.currentTimeMillis())
}

/**
 * @param second sent to the device as no less than 10
 */
fun BlePowerStationController.sendTimerSetting(
    second: Int,
    timeSecond: Int?,
    enabled: Boolean,
    isMpptPort: Boolean = false,
    settings: PayloadMessage?
) {
    // The MPPT port takes precedence over enabled: isMpptPort true sends state 2, otherwise
    // enabled sends 1 and disabled sends 0.
    val state = if (isMpptPort) 2 else if (enabled) 1 else 0
    sendPacket(StationMessage().apply {
        type = 2
        status = 35
        setInfo(PayloadMessage().apply {
            setStatus(
                StatusMessage().apply {
                    this.state = state
                    this.firstValue = timeSecond ?: 0
                    // Values below 10 are raised to 10, so second 5 is sent as 10 and second 30 is
                    // sent as 30.
                    this.secondValue = if (second >= 10) second else 10
                }
            )
        })
    }, false) { }

    settings?.getStation()?.apply {
        status?.apply {
            this.state = state
        }
    }
    settings?.getStation()?.apply {
        status?.apply {
            this.firstValue = timeSecond ?: 0
        }
    }
    settings?.getStation()?.apply {
        status?.apply {
            this.secondValue = second
        }
    }
    setTimestamp(System.currentTimeMillis())
}
