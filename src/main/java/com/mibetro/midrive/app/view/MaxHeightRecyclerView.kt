/*
 * A RecyclerView whose measured height is capped at maxHeightPx while it still wraps content that
 * is smaller.
 */
package com.mibetro.midrive.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Zero or negative leaves the parent's spec untouched; setting it does not request a new
     * layout by itself.
     */
    var maxHeightPx: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val limitedHeightSpec = if (maxHeightPx > 0) {
            // Replaces the parent's height mode and size with an AT_MOST cap.
            MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, limitedHeightSpec)
    }
}
