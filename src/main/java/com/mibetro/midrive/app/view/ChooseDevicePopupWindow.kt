/*
 * Shows a dropdown list of PlatformDevice items in a PopupWindow below an anchor view, highlights
 * one row, and reports a tap through onSelected before closing. The init block inflates a
 * MaxHeightRecyclerView as the whole popup content and attaches MyDeviceAdapter. It then measures
 * the view once to fix the popup width between 200dp and two thirds of the screen width. show
 * places the window at screen coordinates, mirrors x for right-to-left layouts, and lays a dim
 * mask over the activity. The dismiss listener removes that mask, and setItems swaps the list and
 * the highlight later.
 */
package com.mibetro.midrive.app.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.mibetro.midrive.app.R
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.service.PlatformDevice
import com.mibetro.midrive.base.utils.DensityUtils
import com.mibetro.midrive.base.utils.ScreenSizeUtil
import com.mibetro.midrive.base.utils.SystemUtils

class ChooseDevicePopupWindow(
    private val context: Context,
    items: List<PlatformDevice>,
    selectedPosition: Int = 0,
    private val onSelected: (Int, PlatformDevice) -> Unit
) {

    private var popupWindow: PopupWindow? = null
    private var adapter: MyDeviceAdapter? = null
    /**
     * Fixed once in init from the measured content; show reuses it to mirror the x position in
     * right-to-left layouts.
     */
    private var popupWidth: Int = 0

    /**
     * Dim overlay attached to the activity decor view while the popup is open; non-null means a
     * mask is attached, which stops addMask from stacking a second one.
     */
    private var maskView: View? = null

    private fun addMask() {
        if (maskView != null) return
        // With a non-Activity context or a decor view that is not a ViewGroup, no mask is added
        // but the popup still shows.
        val activity = context as? android.app.Activity ?: return
        val root = activity.window?.decorView as? ViewGroup ?: return
        maskView = View(context).apply {
            setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.black_40, null))
            // A clickable mask consumes touches, so views beneath it do not react while the list
            // is open.
            isClickable = true
            setOnClickListener {
                // 点击遮罩隐藏弹窗
                popupWindow?.dismiss()
            }
        }
        // 将遮罩加到 root 最上层
        root.addView(maskView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun removeMask() {
        val activity = context as? android.app.Activity ?: return
        val root = activity.window?.decorView as? ViewGroup ?: return
        // Removes only the view this instance added, then clears the field so the next show can
        // attach a fresh mask.
        maskView?.let { root.removeView(it) }
        maskView = null
    }

    init {
        val popupView = LayoutInflater.from(context).inflate(
            R.layout.popup_choose_device, null
        )

        // The inflated root is cast directly, so popup_choose_device must have a
        // MaxHeightRecyclerView as its root; the list scrolls once it exceeds 372dp.
        val rv = (popupView as MaxHeightRecyclerView)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.maxHeightPx = DensityUtils.dp(372f)

        // The lambda reads the adapter field at click time, because the field is assigned only
        // after this lambda is built; it moves the highlight, reports the index and item, then
        // closes.
        adapter = MyDeviceAdapter { newPos ->
            adapter?.selectedPosition = newPos
            adapter?.notifyDataSetChanged()
            onSelected(newPos, adapter!!.currentList[newPos])
            popupWindow?.dismiss()
        }
        rv.adapter = adapter

        adapter?.submitList(items)
        adapter?.selectedPosition = selectedPosition

        val screenW = ScreenSizeUtil.getScreenWidth(context)
        // Example: on a 1080 px wide screen maxW is 720 px, while minW is 200dp converted to
        // pixels.
        val maxW = (screenW * 2f / 3f).toInt()
        val minW = DensityUtils.dp( 200f)

        // AT_MOST width with unspecified height yields the content's natural width, capped at
        // maxW, before any window exists.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(maxW, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val contentW = popupView.measuredWidth
        // Content narrower than 200dp is widened to minW; the result never exceeds maxW.
        val finalW = contentW.coerceIn(minW, maxW)
        popupWidth = finalW

        // A focusable window that accepts outside touches closes on an outside tap as well as on
        // the mask.
        popupWindow = PopupWindow(popupView, finalW, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.bg_white_round8_storek1_e5e5e5))
        }
    }

    /** 在 anchor 下方弹出，x/offset 为额外偏移（px） */
    fun show(anchor: View, xOffset: Int, yOffsetBelow: Int) {
        // Calling show while the popup is open closes it and returns, so repeated calls alternate
        // between opening and closing.
        if(popupWindow?.isShowing==true) {
            popupWindow?.dismiss()
            return
        }
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)

        val anchorH = anchor.height
        val screenW = ScreenSizeUtil.getScreenWidth(context)
        // In RTL the offset counts from the right edge: screenW 1080, xOffset 32 and popupWidth
        // 600 give x = 448.
        val x = if (SystemUtils.isRtl()) {
            screenW - xOffset - popupWidth
        } else xOffset
        // Only the anchor's vertical screen position is used: its top plus its height puts the
        // popup just below it.
        val y = loc[1] + anchorH + yOffsetBelow
        popupWindow?.showAtLocation(anchor,Gravity.NO_GRAVITY, x, y)
        addMask()
        // Every dismissal, whether by row tap, mask tap or outside touch, goes through this
        // listener and removes the mask.
        popupWindow?.setOnDismissListener {
            removeMask()
        }
    }

    fun toggle(anchor: View, xOffset: Int, yOffsetBelow: Int) {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        } else {
            // Dismissing here triggers the listener set in show, so the mask is removed on this
            // path too.
            show(anchor, xOffset, yOffsetBelow)
        }
    }

    /** 动态更新数据与高亮 */
    fun setItems(items: List<PlatformDevice>, selected: Int = 0) {
        // The highlight is set before submitting so rows rebound by the diff use it; the commit
        // callback rebinds all rows because DiffUtil cannot see a highlight-only change.
        adapter?.selectedPosition = selected
        // toList hands ListAdapter a new list instance, since resubmitting the same instance is
        // ignored.
        adapter?.submitList(items.toList()) {  // 用 ListAdapter 提交（DiffUtil 异步）
            adapter?.notifyDataSetChanged()
        }
    }

    private class MyDeviceAdapter(
        private val onItemClick: (Int) -> Unit
    ) : ListAdapter<PlatformDevice, DeviceViewHolder>(DIFF) {

        /**
         * Index into currentList; it does not follow items when the list changes, so callers pass
         * it with each update.
         */
        var selectedPosition: Int = 0

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val item = getItem(position)
            holder.nameView.text = item.name

            // bindingAdapterPosition is read when the click happens, so the reported index is the
            // row's current position rather than the one at bind time.
            holder.itemView.setOnClickListener { onItemClick(holder.bindingAdapterPosition) }

            // Both branches set the icon, background and text colour, because recycled holders
            // keep whatever the previous row set.
            if (position == selectedPosition) {
                holder.checkIcon.visibility = View.VISIBLE
                holder.itemView.setBackgroundColor(Color.parseColor("#0DFDA218"))
                holder.nameView.setTextColor(ResourcesCompat.getColor(BaseApplication.getAppContext().resources,R.color.colorAccent,null))
            } else {
                holder.checkIcon.visibility = View.GONE
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(BaseApplication.getAppContext().resources,com.meldenix.socket.R.color.transparent,null))
                holder.nameView.setTextColor(ResourcesCompat.getColor(BaseApplication.getAppContext().resources,com.mibetro.midrive.base.R.color.black_85_transparent,null))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pop_up_window_choose_device, parent, false)
            return DeviceViewHolder(v)
        }

        companion object {
            private val DIFF = object : DiffUtil.ItemCallback<PlatformDevice>() {
                override fun areContentsTheSame(o: PlatformDevice, n: PlatformDevice): Boolean =
                    o.deviceId == n.deviceId && o.name == n.name && o.bindTime == n.bindTime

                // Identity uses deviceId when both sides have a non-empty id, otherwise name; two
                // devices with null ids and the same name count as one item.
                override fun areItemsTheSame(o: PlatformDevice, n: PlatformDevice): Boolean =
                    if (!o.deviceId.isNullOrEmpty() && !n.deviceId.isNullOrEmpty())
                        o.deviceId == n.deviceId else o.name == n.name
            }
        }
    }

    private class DeviceViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameView: TextView = v.findViewById(R.id.tvDeviceName)
        val checkIcon: View = v.findViewById(R.id.ivCheck)
    }
}
