/*
 * Behaves as a ConstraintLayout that still reacts to taps while disabled. When enabled, it defers
 * fully to ConstraintLayout. When disabled, it consumes all touches and turns each ACTION_UP into
 * performClick, which calls the listener set through setListener rather than the standard click
 * listener.
 */
package com.mibetro.dashcam.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

class DisabledCanClickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {
    //点击事件
    private var listener: OnClickListener? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 当该View不可点击时,将点击事件转发给listener处理
        if (isEnabled) {
            return super.onTouchEvent(event)
        } else {
            if (event.action == MotionEvent.ACTION_UP) {
                performClick()
            }
            // Consuming ACTION_DOWN too is what lets the later ACTION_UP reach this view.
            return true
        }
    }

    override fun performClick(): Boolean {
        return if (isEnabled) {
            super.performClick()
        } else {
            listener?.onClick(this)
            true
        }
    }

    fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }
}
