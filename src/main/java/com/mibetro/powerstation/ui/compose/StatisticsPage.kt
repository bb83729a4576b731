/*
 * Builds a Compose statistics screen for a power station. It starts a one-time load on a view
 * model that Koin supplies for the given deviceId, then draws from vm.getDeviceStatistics() while
 * composing. StatisticsPage chooses one of two private summary rows by the plugin string, and then
 * adds a carbon-reduction pill and an update-time line under them. Both summary rows turn
 * sunChargingTotalCount into a watt-hour or kilowatt-hour label, and the 1001 variant also shows
 * charging time in hours. Every read allows the statistics to be null: numbers then fall back to
 * zero and the update line is hidden.
 */
package com.mibetro.powerstation.ui.compose

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.vm.StatisticsVm
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.xiaomi.common.util.StringUtil
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import com.mibetro.midrive.base.utils.DateUtils
import java.math.BigDecimal
import java.util.Locale

/**
 * Draws two equal-weight columns, hours on the left and energy on the right, with a thin vertical
 * divider between them.
 */
@Composable
private fun Ps1001Statistics(vm: StatisticsVm) {
    // Read once for this composition and shared by both columns; when it is null each column shows
    // "0".
    val statistics = vm.getDeviceStatistics()
    Row(
        modifier = Modifier
            .padding(top = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .padding(start = 16.dp)
                .fillMaxSize()
                .weight(1f)
        ) {
            val hours = statistics?.let {
                // The total time is divided by 60.0 and then rounded half up to one decimal. For
                // example, 125 gives 2.0833 and shows "2.1", and 90 shows "1.5". A zero total
                // shows "0.0", while missing statistics show "0".
                BigDecimal.valueOf(it.sunChargingTotalTime / 60.0).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
            } ?: "0"
            Text(
                text = hours,
                modifier = Modifier
                    .padding(top = 14.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Black,
                fontSize = 30.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
            Text(
                text = stringResource(R.string.ps_solar_charger_hour),
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Black,
                fontSize = 13.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
        }
        // A 1dp by 40dp divider, centred vertically by the Row, acts as the separator.
        Divider(
            modifier = Modifier.size(1.dp, 40.dp),
            color = colorResource(com.mibetro.midrive.base.R.color.black_10_transparent)
        )
        Column(
            modifier = Modifier
                .padding(end = 16.dp)
                .fillMaxSize()
                .weight(1f)
        ) {
            // From 1000 up, integer division keeps only whole kilowatt-hours, so 1999 shows "1"
            // and 2000 shows "2". Below 1000 the raw count is shown with the watt-hour unit.
            val count = statistics?.sunChargingTotalCount ?: 0
            val energy = if (count >= 1000) {
                (count / 1000).toString() to R.string.ps_energy_kilowatt_hour
            } else {
                val text = when {
                    // A zero or negative count is shown as "0", so no negative energy appears.
                    count <= 0 -> "0"
                    else -> count.toString()
                }
                text to R.string.ps_energy_watt_hour
            }
            Text(
                text = energy.first,
                modifier = Modifier
                    .padding(top = 14.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Black,
                fontSize = 30.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
            // The unit string picked in the pair's second slot is added in parentheses after the
            // energy label.
            Text(
                text = stringResource(R.string.ps_energy) + "(${stringResource(energy.second)})",
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Black,
                fontSize = 13.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
        }
    }
}

/**
 * Single centred column that shows only the energy total. Its unit conversion copies the 1001 row,
 * so a change to the thresholds in one row should be made in the other too.
 */
@Composable
private fun Ps2001Statistics(vm: StatisticsVm) {
    val statistics = vm.getDeviceStatistics()
    Row(
        modifier = Modifier
            .padding(top = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            val count = statistics?.sunChargingTotalCount ?: 0
            val energy = if (count >= 1000) {
                (count / 1000).toString() to R.string.ps_energy_kilowatt_hour
            } else {
                val text = when {
                    count <= 0 -> "0"
                    else -> count.toString()
                }
                text to R.string.ps_energy_watt_hour
            }
            Text(
                text = energy.first,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = Color.Black,
                fontSize = 30.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
            // This label does not merge in the style that turns off font padding, unlike the
            // number above it, so the default text style applies.
            Text(
                text = stringResource(R.string.ps_energy) + "(${stringResource(energy.second)})",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 2.dp),
                color = Color.Black,
                fontSize = 13.sp
            )
        }
    }
}

/**
 * The lint suppression covers the mutableStateOf passed to AppBar, which is created anew on each
 * composition. plugin selects the summary row, and deviceId is handed to the Koin view model
 * factory.
 */
@SuppressLint("UnrememberedMutableState")
@Composable
fun StatisticsPage(
    plugin: String, deviceId: String? = null,
    vm: StatisticsVm = koinViewModel { parametersOf(deviceId) },
    onBack: () -> Unit = {},
) {
    // Keyed on Unit, so the load runs once when the page enters composition and is not repeated on
    // recomposition.
    LaunchedEffect(Unit) {
        vm.getStatistics()
    }
    // Used by the back action and by the update-time format. The back action casts it to
    // BaseProjectActivity, so hosting this page in any other context makes that cast throw.
    val context = LocalContext.current
    // BottomCenter alignment places the bottom artwork at the foot of the screen. Children drawn
    // later sit on top of earlier ones.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Image(
            painterResource(id = R.mipmap.ps_statistics_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillWidth
        )
        // Drawn after the full background, so it overlays that image's lower part.
        Image(
            painterResource(id = R.mipmap.ps_statistics_bg_bottom),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        Column(Modifier.fillMaxSize()) {
            // The back arrow finishes the hosting activity, while the share-style "more" icon
            // calls onBack.
            AppBar(
                title = stringResource(id = R.string.ps_statistics_title),
                showMore = true,
                moreIcon = com.mibetro.midrive.base.R.mipmap.nav_share_normal,
                moreChecked = mutableStateOf(true),
                backAction = { (context as BaseProjectActivity).finish() },
                moreAction = { onBack() })
            // Matches the exact plugin string. Any other value draws no summary row, but the
            // carbon pill and update time still appear.
            when (plugin) {
                "MaiPowerStation1001" -> Ps1001Statistics(vm)
                "MaiPowerStation" -> Ps2001Statistics(vm)
                else -> {}
            }
            // The 40dp corner radius is half the 80dp height, which gives the row fully rounded
            // ends.
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, top = 20.dp, end = 16.dp)
                    .fillMaxWidth()
                    .height(80.dp)
                    .background(Color(0xFFF0F6FD), RoundedCornerShape(40.dp))
            ) {
                Image(
                    painterResource(id = R.mipmap.ps_statistics_leaf),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .size(40.dp, 40.dp)
                        .align(Alignment.CenterVertically)
                )

                // Builds one text from three spans: a black label, a green amount and a green
                // unit. Amount and unit apply the same threshold independently.
                val carbonText = buildAnnotatedString {
                    withStyle(SpanStyle(color = Color.Black, fontSize = 16.sp)) {
                        append(stringResource(id = R.string.ps_reduce_carbon_emissions))
                    }
                    // Above one kilogram the amount is shown in kg with two decimals, otherwise in g
                    withStyle(
                        SpanStyle(
                            color = Color(0xFF6ECC5F),
                            fontSize = 24.sp,
                            fontStyle = FontStyle.Normal,
                            fontFamily = FontFamily(Font(R.font.roboto_medium)),
                            baselineShift = BaselineShift(-0.2f)
                        )
                    ) {
                        // The count is divided by 1000.0, so fractions of a thousand are kept:
                        // 1500 gives 1.5 * 0.96 = 1.44 and 2500 gives 2.40. Kilograms show once
                        // the result passes the test below, from a count of 1042 up.
                        val kilograms = vm.getDeviceStatistics()?.let { it.sunChargingTotalCount / 1000.0 * 0.96 }
                        if (kilograms != null && kilograms > 1.0) {
                            append(vm.getDeviceStatistics()?.let {
                                // Recomputes the same product from a fresh read and rounds it half
                                // up to two decimals, so 1500 shows "1.44". The "0.00" fallback
                                // applies only if this second read is null.
                                BigDecimal.valueOf(it.sunChargingTotalCount / 1000.0 * 0.96)
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                            } ?: "0.00")
                        } else {
                            // Below the threshold the count is multiplied by 0.96 and truncated by
                            // toInt. For example, 500 shows "480" and 1041 shows "999".
                            append(vm.getDeviceStatistics()?.let { (it.sunChargingTotalCount * 0.96).toInt().toString() } ?: "0")
                        }
                    }
                    withStyle(
                        SpanStyle(
                            color = Color(0xFF6ECC5F),
                            fontSize = 16.sp,
                            fontStyle = FontStyle.Normal,
                            fontFamily = FontFamily(Font(R.font.roboto_medium)),
                            baselineShift = BaselineShift(-0.1f)
                        )
                    ) {
                        // Repeats the amount span's threshold. If only one of the two tests
                        // changes, the unit will stop matching the number shown.
                        val kilograms = vm.getDeviceStatistics()?.let { it.sunChargingTotalCount / 1000.0 * 0.96 }
                        if (kilograms != null && kilograms > 1.0) {
                            append("kg")
                        } else {
                            append("g")
                        }
                    }
                }
                // Allows up to two lines and ellipsizes any overflow, so a long label or amount
                // cannot grow the 80dp pill.
                Text(
                    text = carbonText,
                    modifier = Modifier
                        .padding(start = 12.dp, end = 20.dp)
                        .align(Alignment.CenterVertically),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            // Takes all remaining height, which pushes the update-time line to the bottom of the
            // column.
            Spacer(modifier = Modifier.weight(1f))
            val statistics = vm.getDeviceStatistics()
            // vm.getDeviceStatistics() is read once into a local so the null check covers the formatting call
            // below. Without an update time the line is left out rather than shown empty.
            if (statistics?.updateTime != null) {
                // Fills the resource format string with the short form of updateTime from
                // DateUtils, using the device's default locale.
                Text(
                    text = String.format(
                        Locale.getDefault(),
                        StringUtil.getString(
                            context,
                            R.string.ps_statistics_update_time
                        ),
                        DateUtils.formatTimestampShort(statistics.updateTime)
                    ),
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, bottom = 44.dp)
                        .align(Alignment.CenterHorizontally),
                    color = Color(0x99FFFFFF),
                    fontSize = 14.sp
                )
            }
        }
    }
}
