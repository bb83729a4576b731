/*
 * Runs a Bluetooth LE search screen. After the host activity grants Bluetooth and then location
 * permission, it animates three expanding rings and a spinning icon, shows a countdown from 29 to
 * 0 seconds, and runs a 30-second MiBeacon search limited to the plugin's supported (type, module)
 * pairs. Found devices collect in a shared list: the first hit opens BleScanResultFragment, and
 * later hits refresh it. If the search fails or stops with nothing found, a fail panel slides in,
 * and its retry button runs the scan again. onDestroyView stops the animations and the search.
 */
package com.mibetro.powerstation.ui.fragment

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.mibetro.midrive.base.ui.BaseFragment
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.SystemUtils
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.activity.BleScanActivity
import com.xiaomi.miot.core.bluetooth.BluetoothManager
import com.xiaomi.miot.core.bluetooth.ble.BleDevice
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class BleScanFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): BleScanFragment {
            return BleScanFragment()
        }
    }

    /**
     * These are set only in bindViews. Methods that use !! on them assume bindViews has already
     * run.
     */
    private var waveRing1: ImageView? = null
    private var waveRing2: ImageView? = null
    private var waveRing3: ImageView? = null
    private var scanIcon: ImageView? = null
    private var retryButton: View? = null
    private var scanContainer: View? = null
    private var scanFailContainer: View? = null
    private var scanFailText: TextView? = null
    private var scanningText: TextView? = null

    /**
     * Set in onAttach by casting the context. createView relies on it, so it must be attached
     * before the view is created.
     */
    private lateinit var mActivity: BleScanActivity
    /**
     * Holds distinct devices across callbacks, with duplicates found through BleDevice equality.
     * Nothing clears it, so a retry keeps earlier results.
     */
    private val devices: ArrayList<BleDevice> = ArrayList()
    /**
     * Stays true until the first found device opens the result fragment. Nothing resets it, so
     * later scans only update that fragment.
     */
    private var firstScanPending = true

    /**
     * Uses waveRing1 as the sign that bindViews has run. The other views are still null-checked.
     */
    private fun clearWaveAnimations() {
        if (waveRing1 != null) {
            waveRing1?.clearAnimation()
            waveRing2?.clearAnimation()
            waveRing3?.clearAnimation()
            scanIcon?.clearAnimation()
        }
    }

    /**
     * Below API 27 it asks for coarse and fine location directly. From API 27 up, the activity
     * helper also takes the messages about the location service. In both branches a grant starts
     * the scan and a denial finishes the activity.
     */
    private fun requestLocationPermission() {
        if (Build.VERSION.SDK_INT < 27) {
            mActivity.checkAndRequestPermissions(getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect), {
                startScan()
            }, {
                mActivity.finish()
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            mActivity.requestLocationPermissions(getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect), getString(com.mibetro.midrive.base.R.string.may_no_location_permission_or_service), getString(com.mibetro.midrive.base.R.string.loaction_service_to_connect),
                {
                    startScan()
                }) {
                mActivity.finish()
            }
        }
    }

    /**
     * Both onFailed and onStop call this. It does nothing once any device is in the list, so a
     * search that ends after a hit leaves the result screen in place.
     */
    private fun onScanStopped() {
        if (devices.size <= 0) {
            AppLogger.debug("===> onScanStop")

            scanIcon!!.clearAnimation()
            scanIcon!!.setImageResource(R.drawable.ps_ic_ble_scan_fail)
            scanContainer!!.visibility = View.GONE
            scanFailContainer!!.visibility = View.VISIBLE

            // Slides the fail panel upward over 200 ms, starting 70% of its own height below its
            // final position.
            val translateAnimation = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.7f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0f
            )
            translateAnimation.duration = 200
            scanFailContainer!!.startAnimation(translateAnimation)
        }
    }

    /**
     * All four animations run 800 ms cycles in lockstep and repeat until clearWaveAnimations.
     */
    private fun startWaveAnimations() {
        startWaveRing1Animation()
        startWaveRing2Animation()
        startWaveRing3Animation()
        startRotateAnimation()
    }

    /**
     * Grows the ring from 1x to 1.89x around its center while alpha fades from 0.16 to 0.08.
     */
    private fun startWaveRing1Animation() {
        val animationSet = AnimationSet(true)
        val scaleAnimation = ScaleAnimation(
            1.0f,
            1.89f,
            1.0f,
            1.89f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.repeatCount = ScaleAnimation.INFINITE
        val alphaAnimation = AlphaAnimation(0.16f, 0.08f)
        alphaAnimation.repeatCount = AlphaAnimation.INFINITE
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.duration = 800
        animationSet.interpolator = LinearInterpolator()
        waveRing1!!.startAnimation(animationSet)
    }

    /**
     * Starts where ring 1 ends (1.89x up to 3.64x) and continues the fade from 0.08 to 0.04, so
     * the rings read as one expanding wave.
     */
    private fun startWaveRing2Animation() {
        val animationSet = AnimationSet(true)
        val scaleAnimation = ScaleAnimation(
            1.89f,
            3.64f,
            1.89f,
            3.64f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.repeatCount = ScaleAnimation.INFINITE
        val alphaAnimation = AlphaAnimation(0.08f, 0.04f)
        alphaAnimation.repeatCount = AlphaAnimation.INFINITE
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.duration = 800
        animationSet.interpolator = LinearInterpolator()
        waveRing2!!.startAnimation(animationSet)
    }

    /**
     * Ends the wave at 4.89x and fades the ring to fully transparent.
     */
    private fun startWaveRing3Animation() {
        val animationSet = AnimationSet(true)
        val scaleAnimation = ScaleAnimation(
            3.64f,
            4.89f,
            3.64f,
            4.89f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.repeatCount = ScaleAnimation.INFINITE
        val alphaAnimation = AlphaAnimation(0.04f, 0f)
        alphaAnimation.repeatCount = AlphaAnimation.INFINITE
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.duration = 800
        animationSet.interpolator = LinearInterpolator()
        waveRing3!!.startAnimation(animationSet)
    }

    /**
     * Turns the icon once around its center every 800 ms.
     */
    private fun startRotateAnimation() {
        val animationSet = AnimationSet(true)
        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAnimation.repeatCount = RotateAnimation.INFINITE
        animationSet.addAnimation(rotateAnimation)
        animationSet.duration = 800
        animationSet.interpolator = LinearInterpolator()
        scanIcon!!.startAnimation(animationSet)
    }

    /**
     * Resets the UI to the scanning state first, so a retry from the fail panel shows the rings
     * again.
     */
    private fun startScan() {
        scanIcon?.setImageResource(R.mipmap.ps_ic_ble_scan)
        scanContainer!!.visibility = View.VISIBLE
        scanFailContainer!!.visibility = View.GONE
        startWaveAnimations()
        // Search filter of (type, module) pairs. It stays empty when there is no plugin or
        // supportList returns null.
        val supportDevice = ArrayList<Pair<Int, Int>>()
        mActivity.getPlugin()?.supportList()?.map { Pair(it.type, it.module) }?.let {
            supportDevice.addAll(
                it
            )
        }

        // Every tick reuses builder and span. Each tick clears builder after display, so the next
        // tick starts from empty text.
        val builder = SpannableStringBuilder()
        val span = ForegroundColorSpan(
            ResourcesCompat.getColor(
                resources,
                com.mibetro.midrive.base.R.color.colorAccent,
                null
            )
        )

        // launchWhenResumed suspends this block whenever the fragment is not resumed.
        lifecycleScope.launchWhenResumed {
            // Countdown from 29 to 0 seconds shown while the search runs
            val timeJob = launch {
                // Emits 29, 28, ..., 0 with one second between values, which covers about the 30 s
                // given to the search.
                flow {
                    for (i in 29 downTo 0) {
                        emit(i)
                        delay(1000)
                    }
                }
                    .stateIn(lifecycleScope, SharingStarted.WhileSubscribed(5000), 29)
                    .collect(object : FlowCollector<Int> {
                        suspend fun onCountdownTick(c: Int) {
                            // For c = 12 the suffix is "(12s)...". The span runs from just after
                            // "(" to just before ")", so only "12s" takes the accent color.
                            // indexOf finds the first parenthesis, so a "(" inside the scan info
                            // string would shift the span.
                            val time = "($c" + "s)" + "..."
                            builder.append(getString(R.string.ps_ble_scan_info)).append(time)
                            builder.setSpan(
                                span,
                                builder.indexOf("(") + 1,
                                builder.indexOf(")"),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            scanningText?.text = builder
                            builder.clear()
                        }

                        override suspend fun emit(value: Int) = onCountdownTick(value)
                    })
            }

            launch {
                // The last argument gives the search 1000 * 30 = 30000 ms.
                BluetoothManager.get().searchBleByMiBeacon(supportDevice,
                    true,
                    object : SearchCallback {
                        override fun onFound(bleDevice: BleDevice) {
                            // Drops callbacks once the host activity is finishing or destroyed.
                            if (!mActivity.isFinishing && !mActivity.isDestroyed) {
                                // The first hit stops the countdown and the wave animations, so
                                // the scanning UI freezes.
                                if (!timeJob.isCancelled) {
                                    timeJob.cancel()
                                }
                                clearWaveAnimations()
                                if (!devices.contains(bleDevice)) {
                                    devices.add(bleDevice)
                                }
                                if (!mActivity.isFinishing && !mActivity.isDestroyed) {
                                    // Opens the result fragment only once. After that, the else
                                    // branch passes the same growing list to it.
                                    if (devices.isNotEmpty() && firstScanPending) {
                                        firstScanPending = false
                                        extraTransaction().start(
                                            BleScanResultFragment.newInstance(
                                                devices,
                                                mActivity.getPlugin()?.pluginName
                                            )
                                        )
                                    } else {
                                        // If the result fragment is not present, the device is
                                        // only kept in the list.
                                        findFragment(BleScanResultFragment::class.java)?.let {
                                            if (devices.isNotEmpty()) {
                                                it.updateDataList(devices)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The failure code is not used. Failure takes the same path as a normal
                        // stop.
                        override fun onFailed(code: Int) {
                            onScanStopped()
                        }

                        override fun onStop() {
                            onScanStopped()
                        }
                    }, 1000 * 30)
            }
        }
    }

    /**
     * Caches the views and wires retry. Retry calls startScan directly and does not check
     * permissions again.
     */
    fun bindViews(view: View) {
        waveRing1 = view.findViewById(R.id.iv_wave_1)
        waveRing2 = view.findViewById(R.id.iv_wave_2)
        waveRing3 = view.findViewById(R.id.iv_wave_3)
        scanIcon = view.findViewById(R.id.iv_ble_scan)
        retryButton = view.findViewById(R.id.retry)
        scanContainer = view.findViewById(R.id.scan_container)
        scanFailContainer = view.findViewById(R.id.scan_fail_container)
        scanFailText = view.findViewById(R.id.scan_fail)
        scanningText = view.findViewById(R.id.scanning)
        view.findViewById<View>(R.id.retry).setOnClickListener {
            startScan()
        }
        // Shows the not-found message followed by the plugin name. With no plugin, only the
        // message and a trailing space remain.
        scanFailText?.text = "${getString(R.string.ps_ble_not_found)} ${mActivity.getPlugin()?.pluginName
            ?: ""}"
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // With attachToRoot true, inflate returns the container, so bindViews searches the views
        // from there.
        val root = inflater.inflate(R.layout.fragment_ble_scan, container, true)
        bindViews(root)
        // Bluetooth permission comes first. Denial finishes the activity. A grant moves on to the
        // location request, which then starts the scan.
        SystemUtils.requestBluetoothPermissions(mActivity,
            {
                mActivity.finish()
            }) {
            requestLocationPermission()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not a BleScanActivity.
        mActivity = context as BleScanActivity
    }

    /**
     * Stops the animations and the Bluetooth search when the view goes away. The coroutines run in
     * the fragment's lifecycleScope, so they are not cancelled here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearWaveAnimations()
        BluetoothManager.get().stopSearch()
    }
}
