/*
 * An image view that still reports taps while disabled. When enabled it behaves like any image
 * view. When disabled, onTouchEvent consumes the gesture and calls performClick on release, which
 * hands the tap to the listener from setListener instead of the regular click listener.
 */
package com.mibetro.dashcam.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

class DisabledCanClickImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    //点击事件
    private var listener: OnClickListener? = null

    /**
     * When disabled, the whole gesture is swallowed and ACTION_UP alone calls performClick, so
     * normal image view touch handling is skipped.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 当该View不可点击时,将点击事件转发给listener处理
        if (isEnabled) {
            return super.onTouchEvent(event)
        } else {
            if (event.action == MotionEvent.ACTION_UP) {
                // This reaches the disabled branch of performClick, so only setListener's listener
                // sees the tap; with no listener set, the tap is simply dropped.
                performClick()
            }
            return true
        }
    }

    override fun performClick(): Boolean {
        return if (isEnabled) {
            super.performClick()
        } else {
            // Returns true even when no listener is set, so callers treat the click as handled.
            listener?.onClick(this)
            true
        }
    }

    fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }
}
