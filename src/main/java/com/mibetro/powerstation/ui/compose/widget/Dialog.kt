/*
 * Builds Compose dialogs around one bottom-sheet layout. CommonDialog draws a white, top-rounded
 * panel at the bottom of a full-size dialog window, with an optional title, close icon, custom
 * content and one or two footer buttons. FieldSelectDialog and TextFieldDialog pass their own
 * content into CommonDialog, while LoadingDialog shows only a spinner. Each dialog is shown while
 * a caller-owned MutableState<Boolean> is true, and each close path writes false to that same
 * state, which removes the dialog from composition. The selection and text dialogs keep a value
 * both inside the dialog content, where it resets on each opening, and outside it, where it
 * survives closing; the small get/set helpers at the end read and write these states.
 */
package com.mibetro.powerstation.ui.compose.widget

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.mibetro.midrive.base.R

/**
 * 公共弹窗（底部弹出，顶部圆角）
 * @param title 标题，为null时不显示
 * @param usePlatformDefaultWidth 是否使用平台默认宽度
 * @param dismissOnClickOutside 是否点击外部关闭
 * @param singleButton 是否只显示一个按钮（执行取消操作）
 * @param hideButton 是否隐藏底部按钮
 * @param cancelAction 取消按钮操作
 * @param confirmAction 确认按钮操作
 * @param dialogState 弹窗状态
 * @param showClose 是否显示右上角关闭图标
 * @param content 自定义内容
 */
@Composable
fun CommonDialog(
    title: String? = null,
    usePlatformDefaultWidth: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    singleButton: Boolean = true,
    hideButton: Boolean = false,
    cancelAction: () -> Unit = {},
    confirmAction: () -> Unit = {},
    dialogState: MutableState<Boolean>,
    showClose: Boolean = false,
    content: @Composable () -> Unit
) {
    // 仅在dialogState为true时展示弹窗
    if (dialogState.value) {
        // onDismissRequest fires for back presses and for taps the platform treats as outside the
        // window; clearing the state makes the surrounding if drop the Dialog on the next
        // recomposition.
        Dialog(
            onDismissRequest = { dialogState.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = usePlatformDefaultWidth)
        ) {
            // With usePlatformDefaultWidth false the window is not narrowed, so this full-size Box
            // covers the window and BottomCenter pins the sheet to its bottom edge.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Remembered so the same source is kept across recompositions; together with
                // indication = null, a tap on the backdrop shows no ripple.
                val interactionSource = remember { MutableInteractionSource() }
                // 点击弹窗外部区域
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(interactionSource = interactionSource, indication = null) {
                            // Taps on the sheet itself never reach this handler, because the sheet
                            // Column below installs an empty clickable that consumes them; with
                            // dismissOnClickOutside false, the backdrop swallows taps and nothing
                            // happens.
                            if (dismissOnClickOutside) {
                                dialogState.value = false
                            }
                        },
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // 弹窗内容容器：白色背景 + 顶部22dp圆角
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {}
                            .background(Color.White, RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                            .padding(20.dp)
                    ) {
                        // 标题栏
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // With a null title no Text is placed, so the header Box is only as
                            // tall as the close icon, or zero high when showClose is also false.
                            if (title != null) {
                                // The fixed 44dp height with maxLines 1 and Ellipsis keeps a long
                                // title on one truncated line.
                                Text(
                                    text = title,
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .height(44.dp),
                                    color = colorResource(R.color.black_85_transparent),
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            // The close icon only clears dialogState; neither cancelAction nor
                            // confirmAction runs.
                            if (showClose) {
                                Image(
                                    painter = painterResource(R.drawable.base_dialog_close),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(Alignment.CenterEnd)
                                        .clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null
                                        ) { dialogState.value = false }
                                )
                            }
                        }

                        // 自定义内容区
                        content()

                        // 底部按钮区
                        if (!hideButton) {
                            // Two-button mode: in both buttons the state is cleared before the
                            // callback runs, so the callback already sees the dialog marked as
                            // closed.
                            if (!singleButton) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 20.dp, bottom = 20.dp)
                                ) {
                                    // 取消按钮
                                    Button(
                                        onClick = {
                                            dialogState.value = false
                                            cancelAction()
                                        },
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(48.dp),
                                        elevation = null,
                                        shape = RoundedCornerShape(24.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            backgroundColor = colorResource(R.color.color_f5f5f5)
                                        )
                                    ) {
                                        Text("取消")
                                    }

                                    // 按钮间距
                                    Spacer(modifier = Modifier.width(12.dp))

                                    // 确认按钮
                                    Button(
                                        onClick = {
                                            dialogState.value = false
                                            confirmAction()
                                        },
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(48.dp),
                                        elevation = null,
                                        shape = RoundedCornerShape(24.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            backgroundColor = colorResource(R.color.colorAccent)
                                        )
                                    ) {
                                        Text("确定")
                                    }
                                }
                            } else {
                                // Single-button mode, which is the default: the button is labelled
                                // 确定 but runs cancelAction after closing, and confirmAction is not
                                // called in this branch, so callers that keep the default must put
                                // their handling in cancelAction.
                                Button(
                                    onClick = {
                                        dialogState.value = false
                                        cancelAction()
                                    },
                                    modifier = Modifier
                                        .padding(vertical = 20.dp)
                                        .fillMaxWidth()
                                        .height(48.dp),
                                    elevation = null,
                                    shape = RoundedCornerShape(24.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        backgroundColor = colorResource(R.color.color_f5f5f5)
                                    )
                                ) {
                                    Text("确定")
                                }
                            }
                        } else {
                            // With buttons hidden, a 20dp spacer keeps the bottom padding; the
                            // dialog can then close only through the backdrop, the close icon,
                            // onDismissRequest or the content itself.
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * 列表选择弹窗
 * @param listData 列表数据
 * @param initialIndex 初始选中项索引
 * @param title 标题
 * @param dialogState 弹窗状态
 * @param usePlatformDefaultWidth 是否使用平台默认宽度
 * @param dismissOnClickOutside 是否点击外部关闭
 * @param cancelAction 取消按钮操作
 * @param confirmAction 确认按钮操作（返回选中的索引）
 * @param onItemSelect 选中列表项操作
 */
@Composable
fun FieldSelectDialog(
    listData: List<String>,
    initialIndex: Int,
    title: String? = null,
    dialogState: MutableState<Boolean>,
    usePlatformDefaultWidth: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    cancelAction: () -> Unit = {},
    confirmAction: (Int) -> Unit = {},
    onItemSelect: (Int) -> Unit = {}
) {
    // Remembered in this function's composition rather than inside the dialog content, so it keeps
    // the last picked index after the dialog closes; -1 means nothing has been picked since this
    // composable entered composition.
    val currentIndex = remember { mutableStateOf(-1) }

    // No singleButton is passed, so CommonDialog shows its one default button, which closes the
    // dialog and runs cancelAction; picking a row closes the dialog through the effect below.
    CommonDialog(
        title = title,
        usePlatformDefaultWidth = usePlatformDefaultWidth,
        dismissOnClickOutside = dismissOnClickOutside,
        cancelAction = cancelAction,
        confirmAction = {
            Log.e("888", "确定--> ${getCount(currentIndex)}")
            confirmAction(getCount(currentIndex))
        },
        dialogState = dialogState,
    ) {
        // Remembered inside the dialog content, which leaves composition whenever dialogState is
        // false, so every opening starts again from initialIndex.
        val selectedIndex = remember { mutableStateOf(initialIndex) }
        // 选中项变化时同步当前值并回调
        LaunchedEffect(selectedIndex.value) {
            // The effect runs once when the content appears and again whenever selectedIndex
            // changes; the first run sees initialIndex and does nothing. Example: with
            // initialIndex 2, a tap on row 0 sets selectedIndex to 0, and the relaunched effect
            // stores 0 in currentIndex, calls onItemSelect(0) and closes the dialog.
            val index = getCount(selectedIndex)
            if (index != initialIndex) {
                setCount(currentIndex, index)
                onItemSelect(index)
                dialogState.value = false
            }
        }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // indexOf returns the first matching position, so with duplicate strings such as
            // ["A","B","A"] a tap on the third row selects 0; an empty listData shows no rows, and
            // the effect never fires.
            items(listData) { item ->
                Text(
                    text = item,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { setCount(selectedIndex, listData.indexOf(item)) }
                        .padding(vertical = 12.dp)
                )
            }
        }
    }
}

/**
 * 加载弹窗
 * @param state 弹窗状态
 */
@Composable
fun LoadingDialog(state: MutableState<Boolean>) {
    // Same show/hide rule as CommonDialog: the caller's state decides whether the Dialog is
    // composed at all.
    if (state.value) {
        // Taps outside are ignored, but a back press still reaches onDismissRequest, because
        // dismissOnBackPress keeps its default of true, and that clears the state.
        Dialog(
            onDismissRequest = { state.value = false },
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // The indicator is the whole window content, with no panel or background of its own.
            CircularProgressIndicator()
        }
    }
}

/**
 * 输入框弹窗
 * @param title 标题
 * @param content 输入框提示文字
 * @param dialogState 弹窗状态
 * @param usePlatformDefaultWidth 是否使用平台默认宽度
 * @param dismissOnClickOutside 是否点击外部关闭
 * @param cancelAction 取消按钮操作
 * @param confirmAction 确认按钮操作（返回输入内容）
 */
@Composable
fun TextFieldDialog(
    title: String? = null,
    content: String? = "",
    dialogState: MutableState<Boolean>,
    usePlatformDefaultWidth: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    cancelAction: () -> Unit = {},
    confirmAction: (String) -> Unit
) {
    // Lives outside the dialog content, so it survives closing; the confirm wrapper reads it at
    // tap time and maps null to "".
    val input = remember { mutableStateOf<String?>(null) }

    // singleButton is false here, so both buttons appear and the confirm button passes the current
    // input to confirmAction.
    CommonDialog(
        title = title,
        usePlatformDefaultWidth = usePlatformDefaultWidth,
        dismissOnClickOutside = dismissOnClickOutside,
        singleButton = false,
        cancelAction = cancelAction,
        confirmAction = { confirmAction(getText(input) ?: "") },
        dialogState = dialogState,
    ) {
        // Resets to null on every opening; the effect's first run then copies null into input, so
        // reopening and confirming without typing yields "".
        val inputValue = remember { mutableStateOf<String?>(null) }
        // 输入内容变化时同步到外部状态
        LaunchedEffect(getText(inputValue)) {
            // Keyed on the text itself, so each edit relaunches the effect and copies the new
            // value to the outer state after composition.
            setText(input, getText(inputValue))
        }
        Column(modifier = Modifier.fillMaxWidth()) {
            BasicTextField(
                value = getText(inputValue) ?: "",
                onValueChange = { setText(inputValue, it) },
                modifier = Modifier
                    .height(48.dp)
                    .clickable { },
                cursorBrush = SolidColor(Color(0xFFFF631B)),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The hint is drawn only while the text is null or empty; a null content
                        // shows an empty hint.
                        if (getText(inputValue).isNullOrEmpty()) {
                            Text(
                                text = content ?: "",
                                color = colorResource(R.color.textColorTertiary)
                            )
                        }
                        // Placed after the hint in the same Box, so the editable text is drawn on
                        // top of it.
                        innerTextField()
                    }
                }
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "最多输入20个字符，支持中英文、数字",
            color = colorResource(R.color.textColorTertiary),
            fontSize = 13.sp
        )
    }
}

/**
 * A private sample: the button toggles a local flag that shows a spinner dialog with the same
 * properties as LoadingDialog, and the dismiss request resets the flag.
 */
@Composable
private fun preview1() {
    val showDialog = remember { mutableStateOf(false) }
    Button(onClick = { showDialog.value = !showDialog.value }) {
        Text("显示弹窗")
    }
    if (showDialog.value) {
        Dialog(
            onDismissRequest = { showDialog.value = false },
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            CircularProgressIndicator()
        }
    }
}

// 设置文本内容
private fun setText(input: MutableState<String?>, newText: String?) {
    // Writing .value notifies every composition and effect key that read this state; for example,
    // setting inputValue relaunches the effect keyed on getText(inputValue).
    input.value = newText
}

// 获取文本内容
private fun getText(input: MutableState<String?>): String? {
    // Reading .value during composition subscribes the caller, so a composable that calls this
    // recomposes when the value changes.
    return input.value
}

// 设置当前选中值
private fun setCount(current: MutableState<Int>, count: Int) {
    // mutableStateOf compares by equality by default, so writing an equal Int records no change;
    // this is why tapping the initially selected row again does not relaunch the selection effect.
    current.value = count
}

// 获取当前选中值
private fun getCount(current: MutableState<Int>): Int {
    // Returns the value held at the moment of the call; the confirm wrapper therefore sees the
    // latest pick rather than the value from when the lambda was built.
    return current.value
}
