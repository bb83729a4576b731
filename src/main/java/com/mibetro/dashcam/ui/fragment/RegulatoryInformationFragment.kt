/*
 * Shows the regulatory countries of the dash cam that the hosting DeviceInfoActivity points to, as
 * a list of rows with a country name and a logo. onCreate reads the device id from that activity
 * and gets the device database. createView inflates the layout and builds the list first, then
 * resolves the DashCam whose regulatoryCountry list the adapter reads. If the stored device is not
 * found, the fragment pops itself and drops the adapter. DividerDecoration spaces the rows and
 * paints a thin grey line between them.
 */
package com.mibetro.dashcam.ui.fragment

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.ui.BaseActivity
import com.mibetro.dashcam.ui.activity.DeviceInfoActivity
import com.mibetro.midrive.base.ui.BaseFragment

class RegulatoryInformationFragment : BaseFragment() {

    private lateinit var dashCam: DashCam
    private lateinit var mDbManager: DeviceDatabase
    /**
     * Null when the host is not a DeviceInfoActivity or has no platform device; onCreate then pops
     * the fragment.
     */
    private var deviceId: String? = null
    /**
     * Kept so loadDashCam can drop the adapter; it stays null when the layout has no
     * R.id.recyclerView.
     */
    private var recyclerView: RecyclerView? = null

    companion object {
        fun createInstance() = RegulatoryInformationFragment()
    }

    fun loadDashCam() {
        val device = mDbManager.getDeviceById(deviceId)
        // Without a device, dashCam is never assigned. The adapter is detached so that
        // getItemCount cannot read the uninitialized lateinit property.
        if (device == null) {
            pop()
            recyclerView?.adapter = null
            return
        }
        // The registry maps the stored device record to the DashCam that backs the adapter.
        dashCam = DashCamRegistry.getInstance(context).findByDevice(device)
    }

    fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = RegulatoryAdapter()
            addItemDecoration(DividerDecoration(this))
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // attachToRoot is true, so the returned view is the container itself, and findViewById
        // searches the inflated children through it.
        val view = inflater.inflate(R.layout.dc_fragment_regulatory_information, container, true)
        setupRecyclerView(view)
        // Runs after setupRecyclerView so that, when the device is missing, a list already exists
        // whose adapter can be cleared.
        loadDashCam()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceId = (context as? DeviceInfoActivity)?.platformDevice?.deviceId
        if (deviceId == null) pop()
        // Assigned even after pop() was requested, because loadDashCam still dereferences it.
        mDbManager = DeviceDatabase.getInstance(context)
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as? BaseActivity)?.setTitle(R.string.dc_regulatory_information)
    }

    inner class RegulatoryAdapter : RecyclerView.Adapter<RegulatoryAdapter.RegulatoryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegulatoryViewHolder {
            return RegulatoryViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.dc_item_regulatory_information, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RegulatoryViewHolder, position: Int) {
            // Each row shows the entry at the same index in dashCam.regulatoryCountry; logo is a
            // drawable resource id.
            val item = dashCam.regulatoryCountry[position]
            holder.countryView?.text = item.country
            holder.logoView?.setImageResource(item.logo)
        }

        override fun getItemCount(): Int = dashCam.regulatoryCountry.size

        inner class RegulatoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var countryView: TextView? = itemView.findViewById(R.id.tvCountry)
            var logoView: ImageView? = itemView.findViewById(R.id.iv)
        }
    }

    private class DividerDecoration(private val recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {

        private val bottomSpacing = 1f
        private val sideSpacing = 16f

        private val dividerPaint = Paint().apply {
            color = Color.parseColor("#FFEEEEEE")
            style = Paint.Style.FILL
        }

        /**
         * The result is truncated toward zero: at density 2.75, 1dp gives 2px and 16dp gives 44px.
         */
        private fun dpToPx(dp: Float): Int {
            val density = recyclerView.resources.displayMetrics.density
            return (dp * density).toInt()
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = dpToPx(bottomSpacing)
            outRect.left = dpToPx(sideSpacing)
            outRect.right = dpToPx(sideSpacing)
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // The loop stops one short of childCount, so the last visible row gets no line: with 4
            // visible rows, lines go under rows 0, 1 and 2.
            for (i in 0 until parent.childCount - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val left = child.left + dpToPx(sideSpacing)
                val right = child.right - dpToPx(sideSpacing)
                // The bar starts just below the row and its bottom margin, filling the 1dp gap
                // that getItemOffsets reserves.
                val top = child.bottom + params.bottomMargin
                val bottom = top + dpToPx(bottomSpacing)
                canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), dividerPaint)
            }
        }
    }
}
