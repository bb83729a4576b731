/*
 * Shows a list of app languages read from an asset JSON file, marks the one whose key matches
 * LanguageManager's current language, and scrolls so that it sits centred. The activity and its
 * adapter share the same languages list: initData fills it, the adapter reads it, and a tap
 * rewrites every item's selected flag. A tap then saves the choice, updates this page's locale,
 * posts the new key on LiveDataBus under LANGUAGE_UPDATED_EVENT, and redraws the list and toolbar.
 */
package com.mibetro.midrive.app.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibetro.midrive.app.BaseActivity
import com.mibetro.midrive.app.R
import com.mibetro.midrive.app.ext.readAssetFile
import com.mibetro.midrive.app.model.AppLanguageBean
import com.mibetro.midrive.app.model.MaiAppLanguage
import com.mibetro.midrive.app.utils.LanguageManager
import com.mibetro.midrive.base.bus.LiveDataBus
import com.mibetro.midrive.base.utils.JsonUtils
import kotlinx.coroutines.launch

class LanguageActivity : BaseActivity() {

    private lateinit var mRecycleView: RecyclerView
    private lateinit var mAdapter: MyAdapter

    // 数据源
    private val languages: MutableList<MaiAppLanguage> = mutableListOf()

    /**
     * The adapter must be attached before initData runs, because initData calls
     * notifyDataSetChanged and then looks up views through the layout manager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        setTitle(R.string.app_language)
        mRecycleView = findViewById(R.id.listView)
        //  初始化适配器
        mAdapter = MyAdapter()
        mRecycleView.adapter = mAdapter
        //  设置布局管理器，默认COLUMN  垂直排列
        mRecycleView.layoutManager = LinearLayoutManager(this)
        // 加载多语言
        initData()
    }

    fun initData() {
        lifecycleScope.launch {
            //  读取 Assets文件
            val json = readAssetFile("config/app_language.json") ?: return@launch
            // Loading stops silently, leaving the list empty, if the asset cannot be read, the
            // JSON does not parse, or appLanguages is null.
            val result = JsonUtils.fromJson(json, AppLanguageBean::class.java) ?: return@launch

            //  将内容转化为list
            val list = result.appLanguages?.map {
                //  标记当前选中的语言
                it.selected = it.languageKey == LanguageManager.getAppLanguage().languageKey
                it
            } ?: return@launch

            // The list is cleared and refilled rather than replaced, because the adapter reads
            // this same list object directly.
            languages.clear()
            languages.addAll(list)

            mAdapter.notifyDataSetChanged()
            postScrollToSelected()
        }
    }

    /**
     * Does nothing if no entry matched the current language, since indexOfFirst then returns -1.
     */
    private fun postScrollToSelected() {
        val selectedIndex = languages.indexOfFirst { it.selected }
        if (selectedIndex < 0) {
            return
        }
        // Posting waits until the RecyclerView has laid out the rows for the new data, so its
        // height and the target row's view can be measured.
        mRecycleView.post {
            centerItem(selectedIndex)
        }
    }

    private fun centerItem(position: Int) {
        val layoutManager = mRecycleView.layoutManager as? LinearLayoutManager ?: return
        val recyclerViewHeight = mRecycleView.height
        val targetView = layoutManager.findViewByPosition(position)
        if (targetView != null && recyclerViewHeight > 0) {
            // The offset puts the row's centre at the list's centre. For example, a list 1000 px
            // tall with a 100 px row gives (1000 - 100) / 2 = 450.
            val offset = (recyclerViewHeight - targetView.height) / 2
            layoutManager.scrollToPositionWithOffset(position, offset)
        } else {
            // If the row is off screen or the list has no height yet, the first step only brings
            // the row into view. A second post then centres it once the row has been laid out.
            layoutManager.scrollToPosition(position)
            mRecycleView.post {
                centerItemAfterLayout(layoutManager, position, recyclerViewHeight)
            }
        }
    }

    /**
     * Uses the height measured in centerItem, not a new reading, and does nothing if that height
     * was not positive or the row still has no view.
     */
    private fun centerItemAfterLayout(
        layoutManager: LinearLayoutManager,
        position: Int,
        recyclerViewHeight: Int,
    ) {
        val targetView = layoutManager.findViewByPosition(position) ?: return
        if (recyclerViewHeight <= 0) {
            return
        }
        val offset = (recyclerViewHeight - targetView.height) / 2
        layoutManager.scrollToPositionWithOffset(position, offset)
    }

    inner class MyAdapter :
        RecyclerView.Adapter<MyAdapter.Holder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): Holder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_language, parent, false)
            return Holder(itemView)
        }

        override fun onBindViewHolder(
            holder: Holder,
            position: Int,
        ) {
            // Rows are drawn straight from the activity's languages list, so the count and the
            // contents always come from the same source.
            holder.bindData(languages[position])
        }

        override fun getItemCount(): Int = languages.size

        /**
         * Looks up the title and tick views once per holder and reuses them each time the holder
         * is bound.
         */
        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private var titleView: TextView? = null
            private var iconView: ImageView? = null

            init {
                titleView = itemView.findViewById<TextView>(R.id.tv)
                iconView = itemView.findViewById<ImageView>(R.id.iv)
            }

            fun bindData(appLanguage: MaiAppLanguage) {
                // 根据语言环境设置 View 的布局方向（RTL/LTR）
                itemView.layoutDirection = when(itemView.resources.configuration.layoutDirection) {
                    // The row copies the layout direction of the current resource configuration,
                    // so it follows a locale change that reads right-to-left.
                    View.LAYOUT_DIRECTION_RTL -> View.LAYOUT_DIRECTION_RTL
                    else -> View.LAYOUT_DIRECTION_LTR
                }
                // 触发重新布局以应用新的布局方向（确保 Gravity.START/END 等属性生效）
                itemView.requestLayout()
                // 显示标题
                titleView?.text =
                    if (appLanguage.languageKey == "default") getString(R.string.app_master_logo_content_default) else appLanguage.title
                // 显示选中颜色
                titleView?.setTextColor(
                    ContextCompat.getColor(
                        this@LanguageActivity,
                        if (appLanguage.selected) R.color.colorAccent else com.mibetro.midrive.base.R.color.black_85_transparent
                    )
                )
                // 选中状态
                if (appLanguage.selected) {
                    // Only the selected row shows the tick; every other row hides it with GONE.
                    iconView?.visibility = View.VISIBLE
                    iconView?.apply {
                        setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_select_tick)
                    }
                } else {
                    iconView?.visibility = View.GONE
                }
                // Item点击选中
                itemView.setOnClickListener {
                    // The coroutine runs in the activity's lifecycleScope, so it ends if the
                    // activity is destroyed.
                    this@LanguageActivity.lifecycleScope.launch {
                        // 更新列表选中状态
                        languages.map {
                            // The result of map is thrown away. Its only effect is to set the
                            // flags on the existing items, leaving exactly the entries with the
                            // tapped key marked as selected.
                            it.selected = it.languageKey == appLanguage.languageKey
                            it
                        }
                        // 保存语言设置
                        LanguageManager.saveAppLanguage(appLanguage)
                        // 更新当前页面语言
                        LanguageManager.updatePageLocale(
                            this@LanguageActivity,
                            appLanguage.languageKey
                        )
                        // 发送语言变化事件
                        LiveDataBus.getInstance().with(LANGUAGE_UPDATED_EVENT, String::class.java)
                            .postValue(appLanguage.languageKey)
                        // 刷新页面数据
                        notifyDataSetChanged()
                        applyLayoutDirection()
                        // 重置 Toolbar 标题和返回图标
                        setTitle(R.string.app_language)
                        // The title and back icon are set again after the locale change, so the
                        // title string is looked up again.
                        setReturnIcon(com.mibetro.midrive.base.R.drawable.ic_nav_back)
                        // 显示修改成功提示
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_success))
                    }
                }
            }
        }
    }

    /**
     * LANGUAGE_UPDATED_EVENT carries the chosen language key as a String to anything listening on
     * LiveDataBus.
     */
    companion object Launcher {

        // 语言更新 广播 Event Key
        const val LANGUAGE_UPDATED_EVENT = "update_language"

        /**
         * Opens this screen from any BaseActivity with a plain explicit intent and no extras.
         */
        fun start(context: BaseActivity) {
            context.startActivity(Intent(context, LanguageActivity::class.java))
        }
    }
}
