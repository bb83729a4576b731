/*
 * Shows a live preview from the dash cam and lets the user switch the mirror and flip settings of
 * the front or rear camera. Support flags read from hisiMenu decide which cameras go into
 * camNames; items holds a header row followed by mirror and rotate rows. The adapter reads
 * currentCamType to choose which hisiMenu value each switch shows. A successful toggle writes the
 * new value back into hisiMenu, stores it as the activity result, and restarts the preview through
 * preparePlay. That path goes sendCamValue, then requestSensor, then PlayerCallback, which points
 * the player at the right stream and reloads it. DvrState events from LiveDataBus add or remove
 * the rear camera while the screen is open.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mibetro.dashcam.R
import com.mibetro.dashcam.constants.AppConstants
import com.mibetro.dashcam.constants.DashCamConstants
import com.mibetro.dashcam.interactor.hisicardvapi.SetMuteFlag
import com.mibetro.dashcam.interactor.hisicardvapi.SetRecordFlag
import com.mibetro.dashcam.manager.DvrStatusManager
import com.mibetro.dashcam.model.DvrState
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingItemAdapter
import com.mibetro.dashcam.ui.view.VideoPreviewContainer
import com.mibetro.dashcam.ui.view.rtspMediaController.CustomRtspMediaControllerWithEmptyView
import com.mibetro.dashcam.utils.CameraPosition
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.dashcam.utils.getCameraNameForContext
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.bus.LiveDataBus
import com.mibetro.midrive.base.ui.view.SelectDialog
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.JsonUtils
import com.mibetro.midrive.viewer.AbstractPreviewPlayer
import com.mibetro.midrive.viewer.VideoPlayerCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import callback.ResponseCallback2
import resources.ResourceUtils

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

/**
 * Implements VideoPlayerCallback so the preview player reports errors and loading back here; both
 * cases show a retry button that runs preparePlay again.
 */
class RotateCamActivity : BleSettingActivity(), VideoPlayerCallback {

    companion object Launcher {

        /** 镜头类型：-1 未选择，0 前摄，1 后摄 */
        private const val PRIVATE_ZERO = 0
        /**
         * PRIVATE_ZERO and PRIVATE_ONE are the type values stored in each DashCamName and matched
         * against currentCamType in the adapter's when-key.
         */
        private const val PRIVATE_ONE = 1
        private const val PRIVATE_MINUS_ONE = -1

        const val PUBLIC_ONE = 1

        /**
         * The same key is used for the intent extra and the saved-instance bundle, so a restored
         * activity reads the value it saved last.
         */
        private const val PARAM_HAS_BACK_CAM = "param.has.back.cam"

        /**
         * Opens this screen for a result so the caller can receive the menu JSON that
         * setMenuResult stores; requestCode defaults to 1.
         */
        @JvmStatic
        fun start(
            context: Activity,
            deviceId: String?,
            menuJson: String?,
            conType: Int,
            hasBackCam: Boolean,
            requestCode: Int = 1
        ) {
            val intent = Intent(context, RotateCamActivity::class.java)
            intent.putExtra("menu", menuJson)
            intent.putExtra("con_type", conType)
            intent.putExtra("deviceId", deviceId)
            intent.putExtra(PARAM_HAS_BACK_CAM, hasBackCam)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Type 1 is the value initCenterItems and handleBackCamState give to the rear camera
         * entry.
         */
        private fun isRearCamName(camName: DashCamName): Boolean = camName.type == 1
    }

    private var player: AbstractPreviewPlayer? = null
    private var previewContainer: VideoPreviewContainer? = null
    private var mediaController: CustomRtspMediaControllerWithEmptyView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CenterItemAdapter? = null

    /**
     * Index into camNames for the camera shown in the header row and preselected in the picker; it
     * is reset to 0 when the rear entry is removed.
     */
    private var selectedCamIndex: Int = PRIVATE_ZERO
    private var supportFrontCamRotate: Boolean = false
    private var supportBackCamRotate: Boolean = false
    private var cameraFlag: Boolean = false
    /**
     * Assigned in setupCamera before the adapter is attached; onBindViewHolder dereferences it
     * with !!, so binding must not happen before setupCamera.
     */
    private var activityContext: Context? = null

    /**
     * Row order matters: index 0 is the header and the rows after it are mirror and rotate, and
     * the adapter picks background shapes by position.
     */
    private val items: MutableList<CenterItem> = mutableListOf()
    private val camNames: MutableList<DashCamName> = mutableListOf()

    /**
     * Starts at -1 until initCenterItems picks the first camera. A value of 0 means the front
     * camera and any other value the rear one. It decides the stream URL, the sensor value that is
     * sent, and which hisiMenu fields are shown and written.
     */
    private var currentCamType: Int = PRIVATE_MINUS_ONE

    /**
     * Taken from the saved state or the intent at first, then replaced by each DvrState's
     * supportBack result.
     */
    private var hasBackCam: Boolean = true

    /**
     * handleIntentData must run before setupCamera because initCenterItems reads hasBackCam.
     * initViews must also run first, because setupCamera uses the adapter and the player.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rotate_cam)
        setTitle(R.string.dc_rotate_play_stream_all)

        handleIntentData(savedInstanceState)

        initViews()
        setupCamera()
    }

    /**
     * The client id is this instance's hashCode as a string. It is registered again on every
     * resume but removed only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        DvrStatusManager.getInstance(this, pluginName).unregisterClient(hashCode().toString())
    }

    override fun onResume() {
        super.onResume()
        DvrStatusManager.getInstance(this, pluginName).registerClient(hashCode().toString())
    }

    /**
     * Keeps the most recent hasBackCam, which DvrState events may have changed, so a recreated
     * activity does not fall back to the original intent extra.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(PARAM_HAS_BACK_CAM, hasBackCam)
    }

    private fun handleIntentData(savedInstanceState: Bundle?) {
        // A restored bundle always wins; the intent extra is read only when there is no bundle,
        // and a missing key gives false in either case.
        hasBackCam = savedInstanceState?.getBoolean(PARAM_HAS_BACK_CAM, false)
            ?: intent.getBooleanExtra(PARAM_HAS_BACK_CAM, false)
    }

    private fun initViews() {
        // The player is created here but gets its controller and URL only later, in setupPlayer.
        applyTheme(true, ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7))
        previewContainer = findViewById(R.id.video_preview_container)
        recyclerView = findViewById(R.id.rotate_cam_rv)
        adapter = CenterItemAdapter()
        player = DashCamUtils.createCameraViewer(this, pluginName)
    }

    private fun setupCamera() {
        activityContext = this
        // A camera is offered for rotation when either its mirror or its flip menu value passes
        // isNotNullOrBlank, whatever that value is.
        val isFrontMirrorSupported = isNotNullOrBlank(hisiMenu.front_mirror_enable)
        val isFrontFlipSupported = isNotNullOrBlank(hisiMenu.front_flip_enable)

        supportFrontCamRotate = isFrontMirrorSupported||isFrontFlipSupported
        val isBackMirrorSupported = isNotNullOrBlank(hisiMenu.back_mirror_enable)
        val isBackFlipSupported = isNotNullOrBlank(hisiMenu.back_flip_enable)
        supportBackCamRotate = isBackMirrorSupported || isBackFlipSupported
        AppLogger.debug("===> supportBackCamRotate:${supportBackCamRotate} supportFrontCamRotate:${supportFrontCamRotate}")
        initCenterItems()
        mediaController = createMediaController()
        setupPlayer()
        attachPreview()
        // The first sensor request comes about 600 ms after setup: this 100 ms post plus the 500
        // ms delay inside preparePlay.
        handler.postDelayed({
            preparePlay()
        },100)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = adapter
        // The observer is tied to this activity's lifecycle, so status events are delivered only
        // while it is active.
        LiveDataBus.getInstance().with("dvr_status", DvrState::class.java)
            .observe(this) { state ->
                handleBackCamState(state)
            }
    }

    /**
     * 检查是否支持后视角
     */
    private fun handleBackCamState(state: DvrState) {
        // Acts only on a change compared with the stored hasBackCam. Example: hasBackCam is true,
        // the new state lacks rear support, and camNames is [front, rear]. The rear entry is
        // removed, index 0 is selected and the preview restarts. If only one name is listed,
        // disableBackCam closes the screen instead.
        val cameraFlag = state.supportBack()
        if ((hasBackCam && !cameraFlag)) {
            DashCamUtils.showRearCameraToast(activityContext, pluginName, false)
            if (camNames.size >= 2) {
                camNames.removeIf { camName -> isRearCamName(camName) }
                selectedCamIndex = PRIVATE_ZERO
                currentCamType = camNames.first().type
                adapter?.notifyDataSetChanged()
                player?.stop()
                preparePlay()
            } else {
                disableBackCam()
            }
        } else if (!hasBackCam && cameraFlag) {
            DashCamUtils.showRearCameraToast(activityContext, pluginName, true)
            // A rear entry of type 1 is appended when at least one camera is already listed, even
            // if supportBackCamRotate was false. With an empty list, enableBackCam re-enables the
            // rows and requests sensor "1".
            if (camNames.size >= 1) {
                camNames.add(
                    DashCamName(
                        getCameraNameForContext(
                            dashCam,
                            CameraPosition.REAR,
                            this
                        ), 1
                    )
                )
                adapter?.notifyDataSetChanged()
            }else {
                enableBackCam()
            }
        }
        // Stored so the next event is compared with the latest reported state rather than the
        // initial one.
        this.hasBackCam = cameraFlag
    }

    /**
     * Stops the preview, greys out every row, and then closes the screen.
     */
    private fun disableBackCam(){
        player?.stop()
        setItemsEnabled(false)
        finish()
    }

    /**
     * Re-enables every row and asks the device for the rear sensor, value "1".
     */
    private fun enableBackCam(){
        setItemsEnabled(true)
        sendCamValue("1")
    }

    /**
     * Both lists are cleared first so the rows are rebuilt from scratch. Example: front is
     * supported and rear is supported but hasBackCam is false; camNames becomes [front] and the
     * header row will hide its arrow.
     */
    private fun initCenterItems() {
        items.clear()
        camNames.clear()
        items.add(CenterItem(CameraOrientation.HEAD))

        if (supportFrontCamRotate)
            camNames.add(
                DashCamName(getCameraNameForContext(dashCam, CameraPosition.FRONT, this),
                    PRIVATE_ZERO)
            )
        if (supportBackCamRotate && hasBackCam)
            camNames.add(
                DashCamName(getCameraNameForContext(dashCam, CameraPosition.REAR, this),
                    PRIVATE_ONE)
            )

        // With no camera to offer, items keeps only the header row and the screen finishes.
        if (camNames.isEmpty()) {
            AppLogger.debug("无摄像头数据")
            finish()
            return
        }
        currentCamType = camNames.first().type
        AppLogger.debug("init mCurCam===> $currentCamType")
        // Row labels come from SettingMenu string resources and fall back to an empty string when
        // a resource id is null.
        val mirrorStr = SettingMenu.BACK_CAM_MIRROR_CHOICE.nameRes?.let { getString(it) } ?: ""
        val rotateStr = SettingMenu.BACK_CAM_ROTATE_CHOICE.nameRes?.let { getString(it) } ?: ""

        items.add(CenterItem(CameraOrientation.MIRROR, mirrorStr))
        items.add(CenterItem(CameraOrientation.ROTATE, rotateStr))
    }

    private fun createMediaController(): CustomRtspMediaControllerWithEmptyView{
        return CustomRtspMediaControllerWithEmptyView(this)
    }

    /**
     * currentCamType == 0 selects the front-camera URL; -1 and 1 both select the other one.
     */
    private fun setupPlayer() {
        player?.setMediaController(mediaController)
        player?.setDefaultRatio(
            DashCamUtils.getModelAspectRatio(pluginName)
        )
        player?.setVideoPalyerActivity(this)
        player?.setMediaUrl(AppConstants.buildMediaUrl(currentCamType == 0,pluginName))
    }

    private fun attachPreview() {
        previewContainer?.attachPreview(this,player)
    }

    /**
     * On the main thread it waits 500 ms and shows the net-error placeholder. It then switches to
     * the IO dispatcher to request the sensor matching currentCamType.
     */
    private fun preparePlay() {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            previewContainer?.showNetError()
            withContext(Dispatchers.IO) {
                sendCamValue(computeCamValue())
            }
        }

    }

    /**
     * Only type 0 maps to "0"; both 1 and an unset -1 produce "1".
     */
    private fun computeCamValue(): String {
        return if (currentCamType == 0) "0" else "1"
    }

    /**
     * Returns null for every URL.
     */
    override fun translate(url: String): String? = null

    override fun onPlayerReady() {}

    /**
     * Serializes the whole hisiMenu into the result, so after several successful toggles the
     * caller sees the state from the last one.
     */
    fun setMenuResult() {
        val intent = Intent()
        intent.putExtra("menu", JsonUtils.toJson(hisiMenu))
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onPlayError() {
        showRetryButton()
    }

    override fun onLoadingStart() {
        showRetryButton()
    }

    override fun setLoadingVisible(visible: Boolean) {}

    override fun isPlayingFullScreen(): Boolean = false

    /**
     * Uses two layouts: a camera header row, and switch rows that reuse SettingItemAdapter's
     * ViewHolder.
     */
    private inner class CenterItemAdapter :
        RecyclerView.Adapter<SettingItemAdapter.ViewHolder>() {

        override fun onBindViewHolder(holder: SettingItemAdapter.ViewHolder, position: Int) {
            val item = items[position]
            var isItemEnable = item.isEnabled

            when (getItemViewType(position)) {
                CameraOrientation.HEAD.value -> {
                    // With fewer than two cameras there is nothing to switch to, so the arrow is
                    // hidden and the header is shown as disabled.
                    if(camNames.size < 2){
                        holder.setVisible(R.id.cam_down_arrow_iv,View.GONE)
                        isItemEnable = false
                    }
                    holder.setEnabled2(R.id.title_ll,isItemEnable)
                    holder.setEnabled2(R.id.cam_name_tv,isItemEnable)
                    holder.setEnabled2(R.id.cam_down_arrow_iv,isItemEnable)

                    // Guards against an index left beyond a list that has shrunk.
                    if (selectedCamIndex >= PRIVATE_ZERO && selectedCamIndex < camNames.size) {
                        holder.setText2(R.id.cam_name_tv, camNames[selectedCamIndex].name)
                    }
                    holder.getItemView().setOnClickListener { openCamPicker() }
                }

                CameraOrientation.MIRROR.value, CameraOrientation.ROTATE.value -> {
                    holder.setVisible(R.id.btn_switch, View.VISIBLE)
                    holder.setVisible(R.id.list_arrow, View.GONE)
                    holder.setVisible(R.id.divide, View.GONE)
                    holder.setEnabled2(R.id.setting_ll,isItemEnable)
                    holder.findView<View>(R.id.setting_ll).alpha = if (isItemEnable) 1f else 0.5f
                    holder.setText2(R.id.name, item.itemName ?: "")
                    // The key pairs the camera with the row. Example: currentCamType 1 and MIRROR
                    // read back_mirror_enable, which becomes VersionDefaultZero when null. A type
                    // of -1 reaches the else branch.
                    val key = currentCamType to item.itemType
                    val value = when (key) {
                        PRIVATE_ZERO to CameraOrientation.MIRROR ->
                            hisiMenu.front_mirror_enable ?: DashCamConstants.VersionDefaultZero
                        PRIVATE_ZERO to CameraOrientation.ROTATE ->
                            hisiMenu.front_flip_enable ?: DashCamConstants.VersionDefaultZero
                        PRIVATE_ONE to CameraOrientation.MIRROR ->
                            hisiMenu.back_mirror_enable ?: DashCamConstants.VersionDefaultZero
                        PRIVATE_ONE to CameraOrientation.ROTATE ->
                            hisiMenu.back_flip_enable ?: DashCamConstants.VersionDefaultZero
                        else -> DashCamConstants.VersionDefaultZero
                    }
                    // The switch is drawn open only when the value equals VersionDefaultOne.
                    holder.setImageRes(R.id.btn_switch, getSwitchIcon(value))
                    // The value shown is also passed along, so the toggle always flips what the
                    // user sees.
                    holder.setOnClick(R.id.setting_ll) { toggleItem(item, value) }
                    if (items.isNotEmpty()) {
                        // With three items, position 1 (mirror) gets the rounded top shape and
                        // position 2 (rotate) gets the rounded bottom one.
                        val bgRes = when (position) {
                            1 -> R.drawable.bg_common_main_operate_top_rectangle
                            items.size - 1 -> R.drawable.bg_common_main_operate_bottom_rectangle
                            else -> null
                        }
                        bgRes?.let { holder.setBackground2(R.id.setting_ll, ResourceUtils.getDrawable(activityContext!!, it)) }
                    }
                }
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * The view type is the CameraOrientation value, which onCreateViewHolder uses to choose
         * the header layout or the setting layout.
         */
        override fun getItemViewType(position: Int): Int = items[position].itemType.value

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingItemAdapter.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = if (viewType == CameraOrientation.HEAD.value)
                inflater.inflate(R.layout.dc_rotate_cam_title, parent, false)
            else
                inflater.inflate(R.layout.dc_item_setting, parent, false)
            return SettingItemAdapter.ViewHolder(view)
        }
    }

    @DrawableRes
    private fun getSwitchIcon(value: String): Int {
        return if (DashCamConstants.VersionDefaultOne == value)
            com.mibetro.midrive.base.R.mipmap.ic_switch_open
        else
            com.mibetro.midrive.base.R.mipmap.ic_switch_close
    }

    /**
     * The new value is the opposite of what is shown: VersionDefaultOne becomes
     * VersionDefaultZero, and anything else, including null, becomes VersionDefaultOne. The
     * progress dialog is hidden in every callback path.
     */
    private fun toggleItem(item: CenterItem?, value: String?) {
        if (item == null) return
        showProgressDialog()
        val newValue = if (DashCamConstants.VersionDefaultOne == value)
            DashCamConstants.VersionDefaultZero
        else
            DashCamConstants.VersionDefaultOne

        when (item.itemType) {
            CameraOrientation.MIRROR -> {
                // The mirror row is sent through SetMuteFlag with the new value and a flag that is
                // true for the front camera. On success the matching hisiMenu field is updated,
                // the result is refreshed, the row is redrawn, and the preview restarts.
                SetMuteFlag(this, object : ResponseCallback2<Boolean> {
                    override fun onError(code: Int, msg: String) {
                        hideProgressDialog()
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail))
                    }

                    override fun onResponse(success: Boolean) {
                        hideProgressDialog()
                        if (success) {
                            if (currentCamType == 0) hisiMenu.front_mirror_enable = newValue else hisiMenu.back_mirror_enable = newValue
                            setMenuResult()
                            adapter?.notifyItemChanged(
                                items.indexOfFirst { it.itemType == CameraOrientation.MIRROR }
                            )
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success))
                            player?.stop()
                            preparePlay()
                        } else showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail))
                    }
                }).send(newValue, currentCamType == 0)
            }

            CameraOrientation.ROTATE -> {
                // The rotate row follows the same path through SetRecordFlag and writes the front
                // or back flip field.
                SetRecordFlag(this, object : ResponseCallback2<Boolean> {
                    override fun onError(code: Int, msg: String) {
                        hideProgressDialog()
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail))
                    }

                    override fun onResponse(success: Boolean) {
                        hideProgressDialog()
                        if (success) {
                            if (currentCamType == 0) hisiMenu.front_flip_enable = newValue else hisiMenu.back_flip_enable = newValue
                            setMenuResult()
                            adapter?.notifyItemChanged(
                                items.indexOfFirst { it.itemType == CameraOrientation.ROTATE }
                            )
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success))
                            player?.stop()
                            preparePlay()
                        } else showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail))
                    }
                }).send(newValue, currentCamType == 0)
            }

            else -> {}
        }
    }

    /**
     * Uses the application context for the status manager. PlayerCallback is given the value that
     * was sent so it can choose the matching stream.
     */
    private fun sendCamValue(value: String) {
        DvrStatusManager.getInstance(BaseApplication.getAppContext(), pluginName)
            .requestSensor(value, PlayerCallback(this, value))
    }

    /**
     * Holds the activity only weakly, so a pending sensor request does not keep a closed screen
     * alive; callbacks return quietly once it is gone.
     */
    private class PlayerCallback(
        activity: RotateCamActivity,
        private val cameraValue: String
    ) : ResponseCallback2<Boolean> {
        private val activityRef = WeakReference(activity)

        /**
         * On error it shows loading and reloads the player with the URL it already has.
         */
        override fun onError(errorCode: Int, msg: String) {
            val activity = activityRef.get() ?: return
            activity.postToMain {
                activity.previewContainer?.showLoading()
                activity.player?.reLoad()
            }
        }

        /**
         * Whatever the success flag says, it waits 1000 ms and then points the player at the front
         * stream for "0" or the other stream for any other value, and reloads.
         */
        override fun onResponse(success: Boolean) {
            val activity = activityRef.get() ?: return
            activity.postToMain(1000) {
                activity.previewContainer?.showLoading()
                activity.player?.setMediaUrl(AppConstants.buildMediaUrl("0" == cameraValue,activity.pluginName))
                activity.player?.reLoad()
            }
        }
    }

    /**
     * Tasks run on the main thread only if the activity is still alive after the delay; a delay of
     * 0 skips the wait.
     */
    private fun postToMain(delay: Long = 0, task: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (delay > 0) delay(delay)
            if (!isDestroyed && !isFinishing) {
                task()
            }
        }
    }

    /**
     * Changes every row, header included, and rebinds the whole list.
     */
    private fun setItemsEnabled(enabled: Boolean) {
        items.forEach { it.isEnabled = enabled }
        adapter?.notifyDataSetChanged()
    }

    /**
     * The retry button is shown only while the activity is alive; pressing it runs preparePlay
     * again.
     */
    private fun showRetryButton() {
        if (!isFinishing && !isDestroyed) {
            previewContainer?.showRetry {
                preparePlay()
            }
        }
    }

    /**
     * The current camera is preselected in the dialog. Picking the same entry does nothing.
     * Picking another one changes the type, rebinds every row so the switches show that camera's
     * flags, and restarts the preview.
     */
    private fun openCamPicker() {
        val dialog = SelectDialog(this)
        dialog.setTitle(getString(R.string.dc_rotate_play_stream_dialog_title))
        dialog.setConfirmMode(true)
        val list = camNames.map { it.name }
        dialog.setOptionsWithSelected(list, selectedCamIndex)
        dialog.setItemListener { index ->
            if (index != selectedCamIndex) {
                selectedCamIndex = index
                currentCamType = camNames[index].type
                adapter?.notifyDataSetChanged()
                player?.stop()
                preparePlay()
                AppLogger.debug("选择 ===> mCurCam:${currentCamType}")
            }
        }
        // A single click only closes the dialog; the selection has already been handled by the
        // item listener.
        dialog.setSingleClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

}
