/*
 * Behaves as a RelativeLayout that still reports taps while disabled. When enabled, touch handling
 * and performClick defer to RelativeLayout unchanged. When disabled, it consumes every touch and,
 * on ACTION_UP, calls performClick, which invokes the listener set through setListener rather than
 * the normal click listener.
 */
package com.mibetro.dashcam.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class DisabledCanClickRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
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
            // Returning true for ACTION_DOWN as well keeps the rest of the gesture, including
            // ACTION_UP, coming to this view.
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
