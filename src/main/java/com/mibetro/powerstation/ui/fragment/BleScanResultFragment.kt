/*
 * Shows the devices found by a Bluetooth LE scan as a list inside BleScanActivity, and lets the
 * user either open BindActivity for a tapped device or start the scan over. The device list and a
 * subtitle arrive through fragment arguments that newInstance builds and onCreate reads back.
 * onAttach captures the host activity, and initViews depends on it. The adapter and its view
 * holders are inner classes that read the fragment's devices field directly, so updateDataList can
 * swap the whole list and then ask the adapter to redraw.
 */
package com.mibetro.powerstation.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.ui.BaseFragment
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.activity.BindActivity
import com.mibetro.powerstation.ui.activity.BleScanActivity
import com.xiaomi.miot.core.bluetooth.ble.BleDevice

import app.helper.PowerStationHelper

class BleScanResultFragment : BaseFragment() {

    /**
     * Label text taken from the arguments; after onCreate it is empty rather than null whenever
     * arguments exist.
     */
    private var subtitle: String? = null

    /**
     * Backing list for the adapter; onCreate and updateDataList replace it wholesale rather than
     * edit it in place.
     */
    private var devices = ArrayList<BleDevice>()

    /**
     * Set in onAttach by casting the context, so attaching to any other activity throws
     * ClassCastException, and reading it before then throws because it is lateinit.
     */
    private lateinit var mActivity: BleScanActivity

    private var recyclerView: RecyclerView? = null
    private var adapter: ResultAdapter? = null
    private var refreshView: LinearLayout? = null
    private var emptyView: LinearLayout? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // Inflated with attachToRoot true, so the layout is added to container straight away.
        val view = inflater.inflate(R.layout.fragment_ble_scan_result, container, true)
        initViews(view)
    }

    private fun initViews(view: View) {
        mActivity.setTitle(getString(R.string.ps_ble_scan_result_title))

        recyclerView = view.findViewById(R.id.list)
        adapter = ResultAdapter()
        recyclerView?.layoutManager = LinearLayoutManager(mActivity)
        recyclerView?.adapter = adapter

        refreshView = view.findViewById(R.id.refresh)

        val tvLabel = view.findViewById<TextView>(R.id.label)
        tvLabel.text = getString(R.string.ps_ble_scan_result_label, subtitle)

        emptyView = view.findViewById(R.id.ln_empty)
        // Only switched to visible here, when the list is already empty at view creation.
        if (devices.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        }
        adapter?.notifyDataSetChanged()

        refreshView?.setOnClickListener{
                restartScan(it)
        }
    }

    /**
     * Opens a fresh BleScanActivity that carries over the current "plugin" extra, then finishes
     * this one so the scan restarts instead of stacking a second screen.
     */
    private fun restartScan(v: View){
        val intent = Intent(mActivity,BleScanActivity::class.java)
        intent.putExtra("plugin", mActivity.intent.getStringExtra("plugin"))
        startActivity(intent)
        mActivity.finish()
    }

    /**
     * Assigns the reference without copying, so later changes the caller makes to mDataList show
     * up on the next redraw.
     */
    fun updateDataList(mDataList: ArrayList<BleDevice>) {
        devices = mDataList
        adapter?.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity  = context as BleScanActivity
    }

    override fun onBackPressedSupport(): Boolean {
        mActivity.finish()
        return super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // The !! throws if arguments exist but lack the list; a null subtitle stored by
            // newInstance comes back as the empty string, because Bundle.getString returns the
            // default for a null value.
            devices = args.getParcelableArrayList(ARG_RESULT_LIST)!!
            subtitle = args.getString(ARG_PARAM2, "")
        }
    }


    private inner class DeviceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var nameView: TextView
        var iconView:ImageView

        init {
            itemView.setOnClickListener(this)
            nameView = itemView.findViewById(R.id.name)
            iconView = itemView.findViewById(R.id.icon)
        }

        override fun onClick(view: View) {
            // Uses bindingAdapterPosition so the tap maps to the row's current place in devices;
            // the four extras are the device identity handed to BindActivity.
            val device = devices[bindingAdapterPosition]
            val bindIntent = Intent(mActivity, BindActivity::class.java)
            bindIntent.putExtra("ble_device_type", device.deviceType)
            bindIntent.putExtra("ble_device_model", device.deviceModel)
            bindIntent.putExtra("ble_device_channel", device.deviceChannel)
            bindIntent.putExtra("ble_device_mac", device.address)
            startActivity(bindIntent)
        }
    }

    private inner class ResultAdapter : RecyclerView.Adapter<DeviceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.ps_item_scan, parent, false)
            return DeviceViewHolder(v)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val device = devices[position]
            holder.nameView.text = device.name

            // The icon comes from the plugin matched to this device's type and model; with no
            // match the image view is left as it is.
            val type = DeviceType(device.deviceType, device.deviceModel)
            val plugin = PowerStationHelper.getPluginForType(holder.itemView.context, type)
            if (plugin != null) {
                holder.iconView.setImageResource(plugin.getPluginSimpleIcon())
            }

        }

        override fun getItemCount(): Int {
            return devices.size
        }
    }

    companion object {
        /**
         * These keys must match between newInstance and onCreate.
         */
        private const val ARG_RESULT_LIST = "result_list"
        private const val ARG_PARAM2 = "param2"

        @JvmStatic
        fun newInstance(dataList:ArrayList<BleDevice>, subtitle: String?): BleScanResultFragment{
            val fragment = BleScanResultFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARG_RESULT_LIST,dataList)
            args.putString(ARG_PARAM2,subtitle)
            fragment.arguments = args
            return fragment
        }
    }


}
