/*
 * Runs a one-time startup permission page that asks for Bluetooth, location and, where needed,
 * notification permission in order, then moves on to the login route. Each request is wrapped in a
 * callbackFlow that emits true on grant or false on denial, and checkPermission chains them with
 * flatMapConcat, so each prompt appears only after the previous one has answered. Both the chain's
 * end and the skip handler go through navigateToLogin, which records that the page was shown and
 * closes this activity.
 */
package com.mibetro.midrive.app.start

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.mibetro.midrive.app.BaseActivity
import com.mibetro.midrive.app.R
import com.mibetro.midrive.app.maintab.MainActivity
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.RouterUtils
import com.mibetro.midrive.base.utils.SharedPrefsUtil
import com.mibetro.midrive.base.utils.SystemUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class PermissionActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Starts the page with a plain intent and no extra flags, so it opens in the caller's
         * task.
         */
        fun start(context: Context) {
            val intent = Intent(context, PermissionActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContentView(R.layout.activity_permission)
        // Sets the navigation bar to white and applies window insets to the whole decor view.
        setNavigationBarColor(ResourcesCompat.getColor(resources, R.color.white, null))
        setupWindowInsets(window.decorView)
    }

    fun checkPermission(v: View) {
        // The flag is written before any prompt appears, so it is already set if the user leaves
        // during the request chain.
        SharedPrefsUtil.putDefault(this, "saved.app.enter.permission.page", true)
        // Each flow emits false on denial instead of failing, so a refused permission still
        // advances the chain and login is reached either way.
        lifecycleScope.launch {
            // Request bluetooth, then location, then notification permission in sequence
            bleFlow()
                .flatMapConcat {
                    locationFlow()
                }
                .flatMapConcat {
                    notificationFlow()
                }
                .onEach {
                    // This runs for every value the notification stage emits, and the Boolean is
                    // ignored.
                    navigateToLogin()
                    AppLogger.debugTag(
                        "===>",
                        "流程结束"
                    )
                }
                .launchIn(this)
        }
    }

    /**
     * Emits once when the Bluetooth request reports a result; the error callback is passed before
     * the success callback.
     */
    private fun bleFlow(): Flow<Boolean> {
        return callbackFlow {
            SystemUtils.requestBluetoothPermissions(
                this@PermissionActivity,
                {
                    AppLogger.debugTag(
                        "===>",
                        "蓝牙权限请求error"
                    )
                    trySend(false).isFailure
                },
                {
                    AppLogger.debugTag(
                        "===>",
                        "蓝牙权限请求success"
                    )
                    trySend(true).isSuccess
                }
            )
            // Holds the flow open after the emission, so it ends only when the collecting scope is
            // cancelled.
            awaitClose {
                AppLogger.debugTag(
                    "===>",
                    "取消蓝牙权限请求"
                )
            }
        }
    }

    private fun locationFlow(): Flow<Boolean> {
        return callbackFlow {
            // Below API 27, coarse and fine location are requested directly. From API 27 up,
            // requestLocationPermissions also receives texts about the location service, not just
            // the permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                checkAndRequestPermissions(
                    getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),
                    {
                        AppLogger.debugTag(
                            "===>",
                            "location权限请求success"
                        )
                        trySend(true).isSuccess
                    },
                    {
                        AppLogger.debugTag(
                            "===>",
                            "location权限请求error"
                        )
                        trySend(false).isFailure
                    },
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            } else {
                requestLocationPermissions(
                    getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),
                    getString(com.mibetro.midrive.base.R.string.may_no_location_permission_or_service),
                    getString(com.mibetro.midrive.base.R.string.loaction_service_to_connect),
                    {
                        AppLogger.debugTag(
                            "===>",
                            "location权限请求success"
                        )
                        trySend(true).isSuccess
                    },
                    {
                        AppLogger.debugTag(
                            "===>",
                            "location权限请求error"
                        )
                        trySend(false).isFailure
                    }
                )
            }
            awaitClose {
                AppLogger.debugTag(
                    "===>",
                    "取消权限请求"
                )
            }
        }
    }

    private fun notificationFlow(): Flow<Boolean> {
        return callbackFlow {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices emit
            // true without prompting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(
                    {
                        trySend(true).isSuccess
                    },
                    {
                        trySend(false).isFailure
                    },
                    Manifest.permission.POST_NOTIFICATIONS
                )
            } else {
                trySend(true).isSuccess
            }
            // The empty awaitClose keeps the flow open until cancellation, as in the other stages.
            awaitClose {
            }
        }
    }

    /**
     * Skips every request and goes straight to login.
     */
    fun next(v: View) {
        navigateToLogin()
    }

    private fun navigateToLogin() {
        // The bundle is built from the intent that started this page, so its extras pass on to the
        // login route.
        RouterUtils.navigate("/app/login", this, MainActivity.buildMainBundle(this.intent), true)
        // Writing the flag here covers the skip path, which never reaches checkPermission.
        SharedPrefsUtil.putDefault(this, "saved.app.enter.permission.page", true)
        finish()
    }

    /**
     * Back presses are ignored, so the user must either request permissions or skip to leave this
     * page.
     */
    override fun onBackPressedSupport() {
        // Do nothing
    }
}
