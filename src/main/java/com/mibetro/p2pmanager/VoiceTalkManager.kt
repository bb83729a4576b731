package com.mibetro.p2pmanager

import android.Manifest
import androidx.annotation.RequiresPermission
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.p2pmanager.voicetalk.AacEncoder
import com.mibetro.p2pmanager.voicetalk.AacEncoder.VoiceTalkConfig
import com.mibetro.p2pmanager.voicetalk.VoiceTalkContext
import com.mibetro.p2pmanager.voicetalk.VoiceTalkRecorder
import com.mibetro.p2pmanager.voicetalk.VoiceTalkSessionProvider
import callback.Consumer2

/**
 * P2P 层 AV/语音对讲管理器。
 *
 * 持有唯一的 [VoiceTalkRecorder] 实例、对讲配置（[config]）、语音对讲状态（[talking]）
 * 以及实时模式引用计数（[liveAudioCount]）。屏层可通过
 * [VoiceTalkRecorder.LevelListener] 接收录音电平通知。
 */
class VoiceTalkManager(
    private val host: VoiceTalkContext,
    private val avClientProvider: VoiceTalkSessionProvider
) {
    /**
     * 当前的对讲录制器。在 [startVoiceTalk] 成功后持有，
     * 在 [endVoiceTalk] / [rollbackVoiceTalk] / [resetVoiceTalk] 中停止并清空。
     */
    private var recorder: VoiceTalkRecorder? = null

    /**
     * 屏层注入的"进度监听者"。由 [setProgressListener] 设置, 由 [bindProgressListener]
     * 绑到当前 recorder 上。
     */
    private var progressListener: VoiceTalkRecorder.LevelListener? = null

    /**
     * 是否正在对讲中。由 [startVoiceTalk] 置为 true，
     * 由 [endVoiceTalk] / [rollbackVoiceTalk] 复位。
     */
    @Volatile
    private var talking = false

    /**
     * 实时模式引用计数
     */
    private var liveAudioCount = 0

    private var config = VoiceTalkConfig.ConfigBuilder().build()

    /**
     * 当前客户端模式（实时 / 对讲）
     */
    @Volatile
    private var state: ClientMode = ClientMode.LIVE;

    companion object {
        private val TAG = "P2PManager" + "|" + "P2PManager"
    }

    /**
     * 启动下发对讲。
     *
     * 时序:
     * 1. host 处于活跃状态时直接返回
     * 2. 不支持对讲或取不到 AV 客户端时回调失败
     * 3. 向设备下发"开始对讲" IOCtrl，失败则回滚
     * 4. 按当前 [config] 创建编码器，AAC 编码器先预热
     * 5. 取 avIndex，无效则回滚
     * 6. 停掉旧 recorder，新建 recorder 并 start，失败则回滚
     * 7. 成功后提交 recorder、绑定进度监听并切换到对讲状态
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    private fun startVoiceTalk(callback: Consumer2<Boolean>?) {
        // When the host is active this returns without invoking the callback, so the caller gets
        // no result at all.
        if (host.isActive()) return

        // Support means config.codecId is not -1. It is checked before any session is fetched, so
        // no IOCtrl is sent to the device.
        if (!isVoiceTalkSupported()) {
            AppLogger.debugTag(TAG, "startVoiceTalk: not supported")
            host.reportResult(callback, false)
            return
        }
        val avClient = avClientProvider.getSession() ?: run {
            AppLogger.debugTag(TAG, "startVoiceTalk: no AV client")
            host.reportResult(callback, false)
            return
        }

        // 向设备下发"开始对讲" IOCtrl
        if (!avClient.startVoiceTalk()) {
            AppLogger.debugTag(TAG, "startVoiceTalk: IOCtrl failed, rollback")
            rollbackVoiceTalk(avClient)
            host.reportResult(callback, false)
            return
        }

        // 仅 AAC 编码器需要预热
        val codec = config.newEncoder()
        // The encoder is only built after the start IOCtrl succeeded. If avIndex later turns out
        // negative, the warmed encoder is dropped.
        if (codec is AacEncoder) {
            codec.warmUp()
        }
        // A negative index is invalid. The device has already been told to start talking, so the
        // rollback sends the stop command.
        val avIndex = avClient.getClientIndex()
        if (avIndex < 0) {
            AppLogger.debugTag(TAG, "startVoiceTalk: invalid avIndex, rollback")
            rollbackVoiceTalk(avClient)
            host.reportResult(callback, false)
            return
        }

        // 停掉上一轮遗留的 recorder
        recorder?.stop()
        // The old recorder is stopped and cleared before the new one exists, so two recorders
        // never capture at once. If the new start fails, no recorder remains.
        recorder = null

        val newRecorder = VoiceTalkRecorder(
            codec,
            config.headerSize
        )
        // When start returns false, the rollback also sends stop to the device and resets talking
        // and state.
        if (!newRecorder.start(avIndex)) {
            AppLogger.debugTag(TAG, "startVoiceTalk: VoiceTalkRecorder.start failed, rollback")
            recorder = null
            rollbackVoiceTalk(avClient)
            host.reportResult(callback, false)
            return
        }

        // 启动成功后才提交 recorder，并为其绑上进度 listener
        recorder = newRecorder
        // The recorder field must be assigned first, because bindProgressListener reads it and
        // returns early while it is null.
        bindProgressListener()

        // Talking, state and the true result are set only here, so every failure path leaves them
        // untouched.
        talking = true
        state = ClientMode.TALKING
        host.reportResult(callback, true)
    }

    /**
     * 结束下发对讲。
     *
     * 立即停止并清空本地 recorder；若之前处于对讲中且 avClient 不为空，
     * 向设备下发"停止对讲"并回到实时模式。
     */
    private fun endVoiceTalk(avClient: AvClient?) {
        // The snapshot is taken before clearing, and it decides whether the stop IOCtrl goes out.
        // A second call sends nothing.
        val wasTalking = talking

        talking = false
        recorder?.stop()
        recorder = null

        // AvClient 为 null 时无法下发 IOCtrl，只清理本地状态
        if (avClient == null) return

        // With a null avClient the method returned above, so state keeps its previous value.
        if (wasTalking) {
            avClient.stopVoiceTalk()
            state = ClientMode.LIVE
        }

    }

    /**
     * 尝试获取实时模式：引用计数为0时先启动音频，失败返回 false；成功后引用计数+1
     *
     * @param avClient AV SDK 对象
     * @return true表示成功获取实时模式
     */
    private fun tryAcquire(avClient: AvClient): Boolean {
        // Audio is started only on the 0 to 1 step. If startAudio fails the count stays
        // unchanged, so the next call retries. Example: three acquires make the count 3 with one
        // startAudio.
        if (liveAudioCount == 0) {
            if (!avClient.startAudio()) {
                return false
            }
        }
        ++liveAudioCount
        return true
    }

    /**
     * 把注入的 [progressListener] 绑到当前 [recorder]。任一为空时不做任何事。
     * 电平回调经 host 的 Handler 投递后再通知屏层。
     */
    private fun bindProgressListener() {
        val r = recorder ?: return
        val listener = progressListener ?: return
        // Level callbacks are re-posted to the host Handler, so the listener runs on that thread,
        // not the recorder's.
        r.setLevelListener { level ->
            host.getHandler().post { listener.onLevel(level) }
        }
    }

    /**
     * 设置进度监听者。存储 listener 后在 host 的 Handler 上绑到当前 recorder；
     * recorder 尚未创建时，会在 [startVoiceTalk] 成功后绑上。
     */
    fun setProgressListener(listener: VoiceTalkRecorder.LevelListener?) {
        // Passing null leaves the listener already set on the recorder in place, because
        // bindProgressListener returns early.
        progressListener = listener
        host.getHandler().post {
            bindProgressListener()
        }
    }

    /**
     * 设置对讲配置
     */
    fun setConfig(config: VoiceTalkConfig) {
        this.config = config
    }

    /**
     * 引用计数方式获取实时模式，在执行器上执行。配置未启用时直接回调成功。
     *
     * @param callback 是否成功拉起实时模式
     */
    fun startLiveAudio(callback: Consumer2<Boolean>?) {
        // The first check avoids queueing work. The second runs on the executor because host state
        // may change before the task runs.
        if (host.isActive()) return
        runOnExecutor {
            // 再次检查
            if (host.isActive()) return@runOnExecutor
            // When the config is disabled, success is reported without touching the session or the
            // count.
            if (!isConfigEnabled()) {
                host.reportResult(callback, true)
                return@runOnExecutor
            }
            val avClient = avClientProvider.getSession() ?: run {
                AppLogger.debugTag(TAG, "startLiveAudio: no AV client")
                host.reportResult(callback, false)
                return@runOnExecutor
            }
            val result = tryAcquire(avClient)
            host.reportResult(callback, result)
        }
    }

    /**
     * 按下按键开始对讲
     *
     * @param callback 对讲是否启动成功
     */
    fun requestVoiceTalk(callback: Consumer2<Boolean>?) {
        // An active host returns here without queueing anything and without a callback.
        if (host.isActive()) return
        runOnExecutor {
            startVoiceTalk(callback)
        }
    }

    /**
     * 释放实时模式（从 provider 取当前 AvClient，在执行器上执行）。
     */
    fun releaseLiveAudio() {
        runOnExecutor {
            val avClient = avClientProvider.getSession()
            releaseLive(avClient)
        }
    }

    /**
     * 关闭手机声音传输（在执行器上执行）
     */
    fun stopVoiceTalk() {
        runOnExecutor {
            val avClient = avClientProvider.getSession()
            endVoiceTalk(avClient)
        }
    }

    /** 是否处于实时模式 */
    fun isLive(): Boolean {
        return state == ClientMode.LIVE
    }

    fun getConfig(): VoiceTalkConfig {
        return config
    }

    /** 是否支持对讲（codecId != -1） */
    fun isVoiceTalkSupported(): Boolean {
        return config.codecId != -1
    }

    /** 配置启用时同步释放实时模式。 */
    fun releaseLiveIfEnabled(avClient: AvClient?) {
        // When the config is disabled nothing is released and the count stays unchanged.
        isConfigEnabled().let { if (it) releaseLive(avClient) }
    }

    /**
     * 引用计数方式尝试获取实时模式。
     * @param avClient AV SDK 对象，可为空
     * @return 配置未启用或 avClient 为空时返回 true，否则返回获取结果
     */
    fun tryAcquireLive(avClient: AvClient?): Boolean {
        if (!isConfigEnabled()) return true
        // Success is reported but the count is not incremented, so no later release is needed for
        // this call.
        if (avClient == null) return true
        return tryAcquire(avClient)
    }

    /** 重置:有对讲则结束对讲，否则停止 recorder 并释放全部实时模式引用。 */
    fun resetVoiceTalk(avClient: AvClient?) {
        // The talking branch leaves liveAudioCount untouched.
        if (talking) {
            endVoiceTalk(avClient)
        } else {
            recorder?.stop()
            recorder = null
            // Each releaseLive drops the count by one and stops the stream at zero, so the loop
            // ends. A null avClient skips the loop and keeps the count.
            while (liveAudioCount > 0 && avClient != null) {
                releaseLive(avClient)
            }
        }
    }

    /**
     * 结束对讲（从 provider 取当前 AvClient，同步执行）。
     */
    fun endVoiceTalkDefault() {
        // This runs on the calling thread, unlike stopVoiceTalk, which queues on the executor.
        val avClient = avClientProvider.getSession()
        endVoiceTalk(avClient)
    }

    /**
     * 引用计数方式释放实时模式,引用计数降为0时停止音频流
     *
     * @param avClient AV SDK 对象，可为空
     */
    private fun releaseLive(avClient: AvClient?) {
        // The guard keeps extra releases from driving the count below zero.
        if (liveAudioCount <= 0) return
        --liveAudioCount
        if (liveAudioCount == 0) {
            // The count still reaches zero when avClient is null, but then no stop is sent.
            avClient?.stopAudioStream()
        }
    }

    /** config 是否启用 */
    private fun isConfigEnabled(): Boolean = config.isEnabled

    /**
     * 对讲启动失败时的回滚，保证对外状态回到"未对讲"。
     * 复位对讲状态并停止 recorder；avClient 不为空时下发"停止对讲"并回到实时模式。
     */
    private fun rollbackVoiceTalk(avClient: AvClient?) {
        // Stop is sent without checking talking, since every caller runs after the start IOCtrl
        // succeeded.
        talking = false
        recorder?.stop()
        recorder = null
        if (avClient == null) return
        avClient.stopVoiceTalk()
        state = ClientMode.LIVE
    }

    /** 在业务执行器上执行任务的快捷调用。 */
    private fun runOnExecutor(action: () -> Unit) {
        host.getExecutor().execute { action() }
    }
}
