/*
 * Builds the charge part of the main page as a composable: a white column with rounded bottom
 * corners shows total input power, the per-input rows, a divider, then an optional solar trend
 * chart and an optional quick AC charge switch. Status is read from statusRef on every
 * composition, and the view model's powerStationPlugin decides which optional blocks appear. The
 * chart WebView is set up when it is created and stored in webViewRef, while DataWebViewClient
 * pushes data into the loaded page. The switch sends its command through the view model's status
 * snapshot.
 */
package com.mibetro.powerstation.ui.compose

import android.webkit.WebView

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.NanoMessages
import com.mibetro.powerstation.ui.compose.widget.ListItem
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.web.WebViewState

/**
 * Holds only states shared with the caller, so each invoke() reads the current values of
 * selectedTag and statusRef.
 */
internal class MainPageChargeContent(
    private val viewModel: PowerStationViewModel,
    private val webViewState: WebViewState,
    private val webViewRef: MutableState<WebView>,
    private val client: DataWebViewClient,
    private val selectedTag: MutableState<String>,
    private val statusRef: MutableState<NanoMessages.PayloadMessage?>,
) {

    /**
     * Runs when the WebView is created; JavaScript must be enabled for the setData call made by
     * DataWebViewClient to run, and the view is handed to webViewRef through setWebView.
     */
    private val configureWebView: (WebView) -> Unit = { webView: WebView ->
        webView.settings.setUseWideViewPort(true)
        webView.settings.javaScriptEnabled = true
        webView.isVerticalScrollBarEnabled = false
        webViewRef.setWebView(webView)
    }

    /**
     * Passed as onTagSelected so that tapping a tag does nothing; only the switch callback acts.
     */
    private val ignoreSelection: (String) -> Unit = { _: String ->
    }

    /**
     * The selected argument is not used; the command comes from selectedTag instead, and nothing
     * is sent while statusSnapshot is null.
     */
    private val updateQuickCharge: (String) -> Unit = { selected: String ->
        viewModel.statusSnapshot?.let {
            // Sends true when selectedTag holds "un_selected" and false otherwise, so "selected"
            // gives false, together with the current status.
            it.sendSecondarySwitch(selectedTag.value == "un_selected", statusRef.getStatus())
        }
    }

    @Composable
    operator fun invoke() {
        // The background uses the same rounded shape as clip, so child content is also cut to the
        // 12 dp bottom corners.
        Column(
            modifier = Modifier.background(
                color = Color.White,
                shape = RoundedCornerShape(
                    bottomEnd = 12.dp,
                    bottomStart = 12.dp,
                )
            ).clip(
                RoundedCornerShape(
                    bottomEnd = 12.dp,
                    bottomStart = 12.dp,
                )
            ).fillMaxWidth(),
        ) {
            PowerValueText(statusRef.getStatus()?.getTotalPower(), stringResource(R.string.ps_total_input), modifier = Modifier.padding(
                start = 20.dp, top = 25.dp
            ))
            FlowRow(
                modifier = Modifier.padding(
                    start = 20.dp, top = 28.dp
                ),
                crossAxisSpacing = 28.dp
            ) {
                PowerInputRowsContent(viewModel, statusRef).invoke()
            }
            Divider(
                modifier = Modifier.padding(start = 20.dp, top = 20.dp),
                color = colorResource(R.color.ps_line),
                thickness = 0.5.dp
            )

            // Both optional blocks are skipped when powerStationPlugin is null.
            viewModel.powerStationPlugin?.run {
                if (hasSolarTrend()) {
                    Text(
                        text = stringResource(R.string.ps_solar_charge_trend),
                        modifier = Modifier.padding(
                            start = 20.dp, top = 20.dp, end = 20.dp
                        ),
                        color = colorResource(com.mibetro.midrive.base.R.color.black_85_transparent),
                        fontSize = 16.sp
                    )

                    // The solar figure shown is the header's highRange warningValue; a null
                    // anywhere along the chain passes null to PowerValueText.
                    val solarMax: Int? = statusRef.getStatus()?.station?.header?.highRange?.warningValue
                    PowerValueText(
                        solarMax,
                        stringResource(R.string.ps_solar_charger),
                        modifier = Modifier.padding(
                            start = 20.dp, top = 10.dp
                        )
                    )

                    // Fully qualified to pick Accompanist's composable rather than the imported
                    // android.webkit.WebView, at a fixed height of 250 dp.
                    com.google.accompanist.web.WebView(
                        webViewState,
                        modifier = Modifier.fillMaxWidth().padding(
                            horizontal = 20.dp
                        ).height(250.dp),
                        onCreated = configureWebView,
                        client = client
                    )
                }
            }

            viewModel.powerStationPlugin?.run {
                if (hasSupperCharge()) {
                    // The keys of tagList must match the strings that updateQuickCharge compares
                    // selectedTag against.
                    ListItem(
                        tagList = mapOf(
                            Pair("un_selected", R.drawable.ps_ic_ac_quick_close),
                            Pair("selected", R.drawable.ps_ic_ac_quick_open),
                        ),
                        name = stringResource(R.string.ps_charge_quick_ac),
                        onTagSelected = ignoreSelection,
                        isSelected = statusRef.getStatus().isPowerOn(),
                        showSwitch = true,
                        selectedTag = selectedTag,
                        modifier = Modifier.padding(
                            top = 2.dp
                        ),
                        spaceWidth = 0.dp,
                        onSwitchChanged = updateQuickCharge
                    )
                }
            }
        }
    }
}
