/*
 * Draws a row of page dots for a ViewPager2 and shows the current page as a wider rounded bar in
 * the selected color. Styled attributes set the size, spacing, corner radius and colors in init,
 * and the setters change them afterwards and ask for a redraw or a new layout. attachToViewPager
 * reads the page count and current item, then keeps both up to date through a page-change callback
 * and an adapter observer. onMeasure sizes the view from the page count, and onDraw centres the
 * row and mirrors it when the layout is right-to-left.
 */
package com.mibetro.midrive.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.mibetro.midrive.app.R

class ViewPagerCircleIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var pageCount = 0
    private var currentPosition = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /**
     * These pixel defaults apply when the layout gives no attribute, because each getDimension or
     * getColor call in init falls back to the current value.
     */
    private var indicatorSize = 12f
    private var indicatorSpacing = 8f
    private var cornerRadius = 6f
    private var unselectedColor = Color.LTGRAY
    private var selectedColor = Color.parseColor("#FF631B")

    init {
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.ViewPagerCircleIndicator,
            defStyleAttr,
            0
        )
        indicatorSize =
            ta.getDimension(R.styleable.ViewPagerCircleIndicator_indicatorSize, indicatorSize)
        indicatorSpacing =
            ta.getDimension(R.styleable.ViewPagerCircleIndicator_indicatorSpacing, indicatorSpacing)
        cornerRadius = ta.getDimension(R.styleable.ViewPagerCircleIndicator_cornerRadius, cornerRadius)
        unselectedColor =
            ta.getColor(R.styleable.ViewPagerCircleIndicator_unselectedColor, unselectedColor)
        selectedColor =
            ta.getColor(R.styleable.ViewPagerCircleIndicator_selectedColor, selectedColor)
        ta.recycle()
        paint.style = Paint.Style.FILL
    }

    /**
     * The corner radius does not change the measured size, so a redraw is enough here.
     */
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    fun setIndicatorSize(size: Float) {
        indicatorSize = size
        requestLayout()
        invalidate()
    }

    fun setIndicatorSpacing(spacing: Float) {
        indicatorSpacing = spacing
        requestLayout()
        invalidate()
    }

    fun setSelectedColor(color: Int) {
        selectedColor = color
        invalidate()
    }

    fun setUnselectedColor(color: Int) {
        unselectedColor = color
        invalidate()
    }

    /**
     * The view is laid out and drawn again only when the count really changes, so repeated adapter
     * notifications with the same count do no extra work.
     */
    private fun updatePageCount(viewPager: ViewPager2) {
        val count = viewPager.adapter?.itemCount ?: 0
        if (count != pageCount) {
            pageCount = count
            requestLayout()
            invalidate()
        }
    }

    fun attachToViewPager(viewPager: ViewPager2) {
        pageCount = viewPager.adapter?.itemCount ?: 0
        currentPosition = viewPager.currentItem
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                invalidate()
            }
        })
        // The observer is registered only if the adapter exists at attach time, and only then do
        // later adapter changes reach updatePageCount.
        viewPager.adapter?.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                updatePageCount(viewPager)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                updatePageCount(viewPager)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                updatePageCount(viewPager)
            }
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With one page or none, nothing is drawn.
        if (pageCount <= 1) return
        val cy = height / 2f
        // Each slot is one dot wide, with spacing between slots. For example, 3 pages with size 12
        // and spacing 8 give 3*12 + 2*8 = 52 px, and the row starts at (width - 52)/2.
        val totalWidth = pageCount * indicatorSize + (pageCount - 1) * indicatorSpacing
        val startX = (width - totalWidth) / 2f
        val isRtl = layoutDirection == LAYOUT_DIRECTION_RTL
        paint.color = unselectedColor
        for (i in 0 until pageCount) {
            // The selected page gets no dot, so only the bar below fills its slot.
            if (i == currentPosition) continue
            // In right-to-left layouts the slot index is mirrored, so with 3 pages page 0 goes
            // into slot 2.
            val cx = startX + indicatorSize / 2 + (if (isRtl) pageCount - 1 - i else i) * (indicatorSize + indicatorSpacing)
            canvas.drawCircle(cx, cy, indicatorSize / 2, paint)
        }
        if (pageCount > 0) {
            val selectedCx =
                startX + indicatorSize / 2 + (if (isRtl) pageCount - 1 - currentPosition else currentPosition) * (indicatorSize + indicatorSpacing)
            paint.color = selectedColor
            // The bar is 1.5 times the dot size and centred on its slot, so it reaches a quarter
            // of the dot size into the spacing on each side. With size 12 the bar is 18 px wide, 3
            // px past the slot on each side.
            val selectedWidth = indicatorSize * 1.5f
            rect.set(selectedCx - selectedWidth / 2, cy - indicatorSize / 2, selectedCx + selectedWidth / 2, cy + indicatorSize / 2)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val desiredWidth = (pageCount * indicatorSize + (pageCount - 1) * indicatorSpacing).toInt()

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // EXACTLY takes the parent's size and AT_MOST caps the desired width at it.
        val measuredWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> minOf(desiredWidth, widthSize)
            else -> desiredWidth // 随便多大
        }
        // Twice the dot size leaves a dot's height of empty space split above and below the row;
        // size 12 gives 24 px.
        val desiredHeight = (indicatorSize * 2).toInt()
        val measuredHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> minOf(desiredHeight, heightSize)
            else -> desiredHeight // 随便多大
        }

        setMeasuredDimension(measuredWidth, measuredHeight)
    }
}
