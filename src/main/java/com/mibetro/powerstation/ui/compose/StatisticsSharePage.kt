/*
 * Builds a Compose screen that draws a statistics summary card and lets the user save it to the
 * public DCIM folder or share it as a PNG image. Two ConstraintSet builders supply layout rules
 * keyed by string ids, which the composables attach with layoutId. Tapping save or share first
 * sets isSaveAction and then asks the capture controller for a bitmap of the card. The capture's
 * onSuccess callback writes that bitmap to a temp PNG through compressBitmapToFile, then either
 * copies it with saveFile and shows a toast or passes it to PowerStationHelper.shareFile. The
 * card's figures come from the view model's statistics flow, and its QR image is generated once
 * from the plugin's configured share link or a fixed fallback link.
 */
package com.mibetro.powerstation.ui.compose

import android.graphics.Bitmap
import android.os.Environment
import android.widget.Toast

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import app.helper.PowerStationHelper

import com.mibetro.midrive.base.utils.FileUtil
import com.mibetro.midrive.base.utils.Logger2
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.vm.StatisticsVm
import com.mibetro.powerstation.ui.compose.widget.CoroutineTakeScreenshot
import com.mibetro.powerstation.ui.compose.widget.rememberCaptureController
import com.mibetro.powerstation.ui.compose.widget.toQrBitmap

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Returns the layout rules for the lower panel of the captured card. Each string id must match a
 * layoutId used inside the inner ConstraintLayout of StatisticsSharePage exactly, or that child is
 * not placed by these rules. The time column occupies the left half, from 8dp after the start up
 * to a 50% guideline. The energy column mirrors it in the right half. The QR code sits 12dp in
 * from the bottom-left corner, and the device name follows it on the same row.
 */
fun createTopConstraintSet(): ConstraintSet {
    return ConstraintSet {
        val imgBgTop = createRefFor("imgBgTop")
        val imgBgBottom = createRefFor("imgBgBottom")
        val tvEnergyWeight = createRefFor("tvEnergyWeight")
        val tvReduceCarbonEmissionsDesc = createRefFor("tvReduceCarbonEmissionsDesc")
        val tvTime = createRefFor("tvTime")
        val tvTimeUnit = createRefFor("tvTimeUnit")
        val tvEnergy = createRefFor("tvEnergy")
        val tvEnergyUnit = createRefFor("tvEnergyUnit")
        val icQrCode = createRefFor("icQrCode")
        val tvDeviceName = createRefFor("tvDeviceName")
        // The top background is pinned to the top edge and the bottom background to the bottom
        // edge, so other views that use parent offsets draw over these images.
        constrain(imgBgTop) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
        }
        constrain(imgBgBottom) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }

        constrain(tvEnergyWeight) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top, 60.dp)
        }

        // The 142dp top offset and 20dp side margins are measured from the panel itself, not from
        // another view, so this description text keeps a fixed position whatever the background
        // images measure.
        constrain(tvReduceCarbonEmissionsDesc) {
            start.linkTo(parent.start, 20.dp)
            end.linkTo(parent.end, 20.dp)
            top.linkTo(parent.top, 142.dp)
        }

        // A 0.5 fraction guideline splits the panel width in half, and the time column and energy
        // column are each centred within their half. For example, on a 300dp-wide panel the time
        // text is centred between 8dp and 150dp.
        val vMid = createGuidelineFromStart(0.5f)
        // The time value and the energy value both hang 17dp below the description text, so they
        // share one baseline row, and each unit text stacks directly under its own value.
        constrain(tvTime) {
            start.linkTo(parent.start, 8.dp)
            top.linkTo(tvReduceCarbonEmissionsDesc.bottom, 17.dp)
            end.linkTo(vMid)
        }

        constrain(tvTimeUnit) {
            start.linkTo(parent.start, 8.dp)
            top.linkTo(tvTime.bottom)
            end.linkTo(vMid)
        }

        constrain(tvEnergy) {
            start.linkTo(vMid)
            end.linkTo(parent.end, 8.dp)
            top.linkTo(tvReduceCarbonEmissionsDesc.bottom, 17.dp)

        }

        constrain(tvEnergyUnit) {
            start.linkTo(vMid)
            end.linkTo(parent.end, 8.dp)
            top.linkTo(tvEnergy.bottom)
        }

        constrain(icQrCode) {
            start.linkTo(parent.start, 12.dp)
            bottom.linkTo(parent.bottom, 12.dp)
        }
        // With width set to fillToConstraints, the device name is sized to the span between 6dp
        // after the QR code and the 55% guideline. A long plugin name is kept inside that span
        // instead of stretching across the panel.
        val deviceNameEnd = createGuidelineFromStart(0.55f)
        constrain(tvDeviceName) {
            start.linkTo(icQrCode.end, 6.dp)
            centerVerticallyTo(icQrCode)
            end.linkTo(deviceNameEnd)
            width = Dimension.fillToConstraints
        }
    }
}

/**
 * Returns the layout rules for the page around the card, keyed by the layoutId strings used in
 * StatisticsSharePage. The close icon sits at the top-left, and the title is centred between
 * guidelines 75dp in from each side. The card hangs 84dp below the title with 40dp side margins.
 * The save and share icons split the space beneath the card.
 */
fun createShareConstraintSet(): ConstraintSet {
    return ConstraintSet {
        val backImg = createRefFor("backImg")
        val topBarTitle = createRefFor("topBarTitle")
        val main = createRefFor("main")
        val ivSave = createRefFor("ivSave")
        val ivShare = createRefFor("ivShare")
        val tvSave = createRefFor("tvSave")
        val tvShare = createRefFor("tvShare")
        constrain(backImg) {
            start.linkTo(parent.start, 16.dp)
            top.linkTo(parent.top, 10.dp)
        }

        // The title is bounded by guidelines 75dp from each edge rather than by the close icon, so
        // it stays centred on the page and cannot run under the icon.
        val bodyHorizontalOffset = createGuidelineFromStart(75.dp)
        val topBarHorizontalOffset = createGuidelineFromEnd(75.dp)
        constrain(topBarTitle) {
            centerVerticallyTo(backImg)
            start.linkTo(bodyHorizontalOffset)
            end.linkTo(topBarHorizontalOffset)
        }


        constrain(main) {
            start.linkTo(parent.start, 40.dp)
            end.linkTo(parent.end, 40.dp)
            top.linkTo(topBarTitle.bottom, 84.dp)
        }


        // The save icon is centred between a guideline 65dp from the start and the page midline,
        // and the share icon is centred between the midline and 65dp from the end. Both are also
        // centred vertically in the space between the card's bottom and the page's bottom.
        val halfHorizontalOffset = createGuidelineFromStart(0.5f)
        val saveIconHorizontalOffset = createGuidelineFromStart(65.dp)
        val shareIconHorizontalOffset = createGuidelineFromEnd(65.dp)
        constrain(ivSave) {
            start.linkTo(saveIconHorizontalOffset)
            end.linkTo(halfHorizontalOffset)
            top.linkTo(main.bottom)
            bottom.linkTo(parent.bottom)
        }

        // Each label is horizontally centred on its icon and placed 6dp below it, so moving an
        // icon also moves its label.
        constrain(tvSave) {
            centerHorizontallyTo(ivSave)
            top.linkTo(ivSave.bottom, 6.dp)

        }

        constrain(ivShare) {
            start.linkTo(halfHorizontalOffset)
            end.linkTo(shareIconHorizontalOffset)
            top.linkTo(main.bottom)
            bottom.linkTo(parent.bottom)
        }
        constrain(tvShare) {
            centerHorizontallyTo(ivShare)
            top.linkTo(ivShare.bottom, 6.dp)
        }
    }
}

/**
 * Returns a cold flow that copies source into the public DCIM directory under the same file name
 * and then emits the copy. Nothing runs until the flow is collected. Because the name is kept,
 * saving the same temp file again replaces the earlier copy.
 */
suspend fun saveFile(source: File): Flow<File> {
    return flow<File> {
        Logger2.d("===> ${source.path}")
        // An existing file with the same name is deleted first, so the copy never lands on top of
        // stale data.
        val f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val newFile = File(f, source.name)
        if (newFile.exists()) newFile.delete()
        FileUtil.copyFile(source, newFile)
        // Both flowOn(Dispatchers.IO) and the catch operator come after this block, so the delete
        // and copy run on the IO dispatcher. Any exception they throw is logged and ends the flow
        // without an emission. The collector in onSuccess therefore shows no toast when saving
        // fails.
        emit(newFile)
    }.flowOn(Dispatchers.IO)
        .catch {
            Logger2.d("===> \u4fdd\u5b58\u5931\u8d25")
        }
}

@Composable
fun PreviewS() {
}

/**
 * Hosts the share screen. It owns three pieces of state: the generated QR bitmap, the
 * save-or-share flag, and the capture controller that the card and both action icons share.
 */
@Composable
fun StatisticsSharePage(navController: NavHostController, vm: StatisticsVm) {
    val context = LocalContext.current

    // Starts as null and is filled in by the LaunchedEffect below. Setting it triggers a
    // recomposition that adds the QR image to the card.
    val qrBitmap = remember {
        mutableStateOf<Bitmap?>(null)
    }

    val captureController = rememberCaptureController()
    val coroutineScope = rememberCoroutineScope()

    // true when the next capture is saved to the gallery, false when it is shared
    val isSaveAction = remember {
        mutableStateOf(false)
    }

    // Keyed on Unit, so the QR bitmap is built once each time the screen enters composition. The
    // size argument passes the raw number 32 taken from 32.dp, with black as the colour.
    LaunchedEffect(Unit) {
        val plugin = vm.plugin
        val url = plugin?.configModel?.h5ShareQrCode ?: "https://www.vendor.example/powerstation"
        qrBitmap.value =
            url.toQrBitmap(32.dp.value.toInt(), android.graphics.Color.BLACK, null)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.mipmap.ps_ic_statistics_share_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // Built fresh on each recomposition of this block, and then handed to the outer
        // ConstraintLayout. That layout also applies systemBarsPadding, so the top bar sits clear
        // of the status bar.
        val constraintSet = createShareConstraintSet()

        ConstraintLayout(constraintSet, modifier = Modifier.systemBarsPadding().fillMaxSize()) {
            // The close icon pops the navigation back stack. A null indication means tapping it
            // shows no ripple.
            Image(
                painter = painterResource(
                    id = com.mibetro.midrive.base.R.mipmap.nav_close_normal
                ),
                contentDescription = null,
                modifier = Modifier
                    .layoutId("backImg")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            navController.popBackStack()
                        }
                    )
            )

            Text(
                text = stringResource(id = com.mibetro.midrive.base.R.string.share),
                modifier = Modifier.layoutId("topBarTitle"),
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp
            )

            // Everything inside this block is the region that requestCapture turns into a bitmap.
            // The title, the labels and the icons are outside it, so they never appear in the
            // saved or shared image. The background is applied before the padding, so the 2dp
            // padding stays white within the 300 by 460dp rounded card.
            CoroutineTakeScreenshot(controller = captureController,
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .padding(2.dp)
                    .height(460.dp)
                    .width(300.dp)
                    .layoutId("main"),
                onSuccess = { bitmap, _ ->
                    coroutineScope.launch(Dispatchers.Main) {
                        // A null bitmap returns early and silently. The work runs on the Main
                        // dispatcher because it ends by showing a toast or starting a share.
                        val captured = bitmap ?: return@launch
                        try {
                            // The image is always written to the same temp file first. The flag
                            // read on the next line picks the branch, which means the flag has to
                            // be set before requestCapture is called.
                            val file = compressBitmapToFile(captured.asAndroidBitmap())
                            if (isSaveAction.value) {
                                // The toast appears only when saveFile emits, which happens only
                                // after a successful copy.
                                saveFile(file).collect {
                                    Toast.makeText(
                                        context,
                                        R.string.statistics_success_tips6,
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            } else {
                                // This branch needs the composition's context to be an Activity.
                                // With any other context the cast throws, and the catch below only
                                // logs the error.
                                PowerStationHelper.shareFile(context as android.app.Activity, file)
                            }
                        } catch (e: Exception) {
                            // Failures from compressBitmapToFile, which rethrows through
                            // resumeWithException, land here as well as a failed cast. The only
                            // result is a log line.
                            Logger2.d("===> ${e.message}")
                        }
                    }
                }) {
                // Used for getString and displayMetrics calls in the plain, non-Compose code paths
                // below, such as the Paint measurement and the formatted strings.
                val localContext = LocalContext.current

                Column(
                    Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Image(
                        painter = painterResource(id = R.mipmap.ps_ic_statistics_share_header_bg2),
                        contentDescription = ""
                    )

                    Spacer(modifier = Modifier.fillMaxWidth().height(40.dp))
                    // Collected with a lifecycle-aware collector whose initial value is
                    // emptyList(). The card body below the header is therefore blank until the
                    // flow yields a list of exactly five items.
                    val statisticsVmState = vm.statisticsUiStateFlow.collectAsStateWithLifecycle(emptyList()).value
                    if (statisticsVmState.isNotEmpty() && statisticsVmState.size == 5) {
                        // Only the first two items are read. model supplies solarHours, desc and
                        // carbonSaved, and model2 supplies chargeDegree.
                        val model = statisticsVmState[0]
                        val model2 = statisticsVmState[1]
                        val text1 = AnnotatedString("${model2.chargeDegree}")
                        // The leading space separates the number from the label. For example, a
                        // chargeDegree of 12.5 reads as "12.5" followed by a space and the
                        // statistics5 string.
                        val text2 = AnnotatedString(" ${stringResource(id = R.string.statistics5)}")

                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = buildAnnotatedString {
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 30.sp,
                                            fontWeight = FontWeight.W500,
                                            color = colorResource(id = R.color.ps_primary),
                                            textDecoration = TextDecoration.Underline
                                        )
                                    ) {
                                        append(text1)
                                    }
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 16.sp,
                                            color = colorResource(id = R.color.ps_TextColor3)
                                        )
                                    ) {
                                        append(text2)
                                    }
                                },
                                textAlign = TextAlign.Center
                            )
                            // The decorative line's width is computed from the measured text. The
                            // measured pixel width is divided by f and then by the screen density
                            // to get dp. For example, a 90px measurement at density 3 gives 90 /
                            // 1.5 / 3 = 20dp.
                            val f  =1.5
                            Spacer(
                                modifier = Modifier
                                    .width(
                                        android.graphics.Paint().apply {
                                            // 30.sp.value is simply the number 30, and Paint
                                            // treats it as pixels. The measurement therefore
                                            // ignores the user's font scale and density, and only
                                            // the division by density turns it into dp.
                                            textSize = 30.sp.value
                                        }
                                            .measureText(localContext.getString(R.string.statistics5))
                                            .div(f).div(localContext.resources.displayMetrics.density).dp
                                    )
                                    .padding(top = 4.dp)
                                    .height(1.dp)
                                    .background(
                                        color = colorResource(id = R.color.ps_primary),
                                        shape = CircleShape
                                    )
                            )

                            Spacer(modifier = Modifier.height(15.dp))
                            Text(
                                modifier = Modifier.fillMaxWidth(0.72f),
                                text = stringResource(id = R.string.str_pv_degree_weight),
                                color = colorResource(id = R.color.ps_TextColor3),
                                fontSize = 12.sp
                            )
                        }
                        Spacer(modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp))

                        // This panel fills whatever height is left in the card after the header,
                        // the amount text and the spacers. The background images are pinned to its
                        // top and bottom edges by createTopConstraintSet.
                        ConstraintLayout(
                            constraintSet = createTopConstraintSet(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight()
                        ) {
                            Image(
                                painter = painterResource(id = R.mipmap.ps_ic_statistics_share_top_bg),
                                contentDescription = "",
                                modifier = Modifier
                                    .layoutId("imgBgTop")
                                    .fillMaxWidth()
                            )

                            Image(
                                painter = painterResource(id = R.mipmap.ps_ic_statistics_share_bottom_bg),
                                contentDescription = "",
                                modifier = Modifier
                                    .layoutId("imgBgBottom")
                                    .fillMaxWidth()
                            )

                            Text(
                                text = stringResource(id = R.string.statistics4),
                                modifier = Modifier.layoutId("tvReduceCarbonEmissionsDesc"),
                                color = colorResource(id = R.color.ps_primary),
                                fontSize = 16.sp
                            )

                            Text(
                                text = model.solarHours,
                                modifier = Modifier.layoutId("tvTime"),
                                color = colorResource(id = R.color.ps_TextColor),
                                fontSize = 20.sp
                            )

                            Text(
                                text = buildAnnotatedString {
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 12.sp,
                                            color = colorResource(id = R.color.ps_TextColor3)
                                        )
                                    ) {
                                        // The unit line joins three spans. The first is the
                                        // weight5 string formatted with model.desc. The second is
                                        // the weight6 string formatted with an empty argument,
                                        // drawn in the primary colour. The third is the weight7
                                        // string.
                                        append(localContext.getString(R.string.str_pv_degree_weight5, model.desc))
                                    }
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 12.sp,
                                            color = colorResource(id = R.color.ps_primary)
                                        )
                                    ) {
                                        append(localContext.getString(R.string.str_pv_degree_weight6, ""))
                                    }
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 12.sp,
                                            color = colorResource(id = R.color.ps_TextColor3)
                                        )
                                    ) {
                                        append(localContext.getString(R.string.str_pv_degree_weight7))
                                    }
                                },
                                modifier = Modifier.layoutId("tvTimeUnit"),
                                textAlign = TextAlign.Center
                            )

                            Text(
                                text = stringResource(id = R.string.statistics6),
                                modifier = Modifier.layoutId("tvEnergy"),
                                color = colorResource(id = R.color.ps_TextColor),
                                fontSize = 20.sp
                            )

                            Text(
                                modifier = Modifier.layoutId("tvEnergyUnit"),
                                text = buildAnnotatedString {
                                    // The unit line shows carbonSaved in the primary colour
                                    // between grey brackets and desc. For example, a carbonSaved
                                    // of "3.2" and a desc of "u" give "(3.2u)".
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 12.sp,
                                            color = colorResource(id = R.color.ps_TextColor3)
                                        )
                                    ) {
                                        append("(")
                                    }
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 12.sp,
                                            color = colorResource(id = R.color.ps_primary)
                                        )
                                    ) {
                                        // A null carbonSaved renders as nothing between the brackets.
                                        append(model.carbonSaved.orEmpty())
                                    }
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 12.sp,
                                            color = colorResource(id = R.color.ps_TextColor3)
                                        )
                                    ) {
                                        append(model.desc)
                                    }
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 12.sp,
                                            color = colorResource(id = R.color.ps_TextColor3)
                                        )
                                    ) {
                                        append(")")
                                    }
                                },
                                textAlign = TextAlign.Center
                            )

                            // A missing plugin or a null plugin name leaves this text empty, and
                            // the QR code stays in place on the row.
                            Text(
                                text = vm.plugin?.pluginName.orEmpty(),
                                modifier = Modifier.layoutId("tvDeviceName"),
                                color = colorResource(id = R.color.ps_TextColor2),
                                fontSize = 12.sp
                            )

                            // The QR image is composed only after the LaunchedEffect has produced
                            // a bitmap. A capture taken before then shows no QR code in the image.
                            qrBitmap.value.let {
                                if (it != null) {
                                    Image(
                                        bitmap = it.asImageBitmap(),
                                        contentDescription = "",
                                        modifier = Modifier.layoutId("icQrCode")
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // These labels are drawn outside the capture region, so they are not part of the saved
            // or shared image.
            Text(
                text = stringResource(id = com.mibetro.midrive.base.R.string.common_save),
                modifier = Modifier.layoutId("tvSave"),
                color = Color(0xD9000000),
                fontSize = 13.sp
            )

            Text(
                text = stringResource(id = com.mibetro.midrive.base.R.string.share),
                modifier = Modifier.layoutId("tvShare"),
                color = Color(0xD9000000),
                fontSize = 13.sp
            )

            // Setting the flag to true before requestCapture means onSuccess will copy the result
            // to DCIM. Here both steps run inside a launched coroutine, and they keep that order.
            Image(
                modifier = Modifier
                    .layoutId("ivSave")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            coroutineScope.launch {
                                isSaveAction.value = true
                                captureController.requestCapture()
                            }
                        })
                ,
                painter = painterResource(
                    id = R.mipmap.ps_ic_statistics_save
                ),
                contentDescription = null
            )

            // Clearing the flag before requestCapture sends the captured image to the share branch
            // of onSuccess instead.
            Image(
                modifier = Modifier
                    .layoutId("ivShare")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            isSaveAction.value = false
                            captureController.requestCapture()
                        }),
                painter = painterResource(
                    id = R.mipmap.ps_ic_statistics_share
                ),
                contentDescription = null
            )
        }
    }
}

/**
 * Encodes the bitmap as PNG into memory and writes it to a fixed file name in the temp directory,
 * replacing any earlier file with that name, then resumes with that File. All the work runs
 * synchronously inside the suspendCoroutine block, on the calling thread.
 */
suspend fun compressBitmapToFile(bitmap: Bitmap): File = suspendCoroutine { continuation ->
    try {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        val fileDir = FileUtil.getTempDir()
        val tempFile = File(fileDir, "ps_statistics_share.png")
        // Because the name is fixed, each capture overwrites the previous one. Only the latest
        // image ever exists as the temp file passed to saveFile or shareFile.
        if (tempFile.exists()) tempFile.delete()
        val imageFos = FileOutputStream(tempFile)
        imageFos.write(byteArrayOutputStream.toByteArray())
        imageFos.flush()
        imageFos.close()
        continuation.resume(tempFile)
    } catch (e: Exception) {
        Logger2.d("===> compressBitmapToFile failed ${e.message}")
        // The error is logged and then rethrown to the suspended caller. It is not swallowed here,
        // so the catch in onSuccess receives it.
        continuation.resumeWithException(e)
    }
}
