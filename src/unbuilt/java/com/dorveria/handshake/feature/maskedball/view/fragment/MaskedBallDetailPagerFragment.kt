/*
 * Shows the topic groups of one topic group name as date tabs over a ViewPager, with an empty view
 * when there are none. On resume, while no load has completed, a 300 ms timer starts the request.
 * Its result is stored in the data helper, the views' visibility is switched, tabs and the pager
 * adapter are built from it, and the first tab is selected. The tab and page listeners set in
 * initView keep the two widgets on the same position and restyle the tabs. The completion flag and
 * the Gson-serialized data helper are saved in the instance state, so a recreated fragment
 * rebuilds its tabs without a new request.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallGroupDetailDataHelper as MaskedBallDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.TopicGroupSelectEvent
import com.dorveria.handshake.feature.maskedball.model.helper.TimeFormatter
import com.dorveria.handshake.feature.maskedball.view.adapter.TopicGroupPagerAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.ChatRoomDetailToolbarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper as ChatRoomInfoHelper
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.network.api.AudienceRoomApi
import com.dorveria.handshake.model4.TopicGroup
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class MaskedBallDetailPagerFragment : FDFragment() {

    /**
     * Built in initData for the group name, stopped in onPageStop and dropped in releaseViews.
     */
    private var statusHelper: ChatRoomInfoHelper? = null

    /**
     * True once a request completed, false again after an error, and restored from the saved
     * state.
     */
    private var dataLoaded = false

    private var topicGroupName: String? = null

    private var viewPager: ViewPager? = null

    private var tabLayout: TabLayout? = null

    private var emptyView: ConstraintLayout? = null

    private var toolbarHelper: ChatRoomDetailToolbarHelper? = null
    /**
     * Holds the loaded list in dataList and is the object serialized into the saved state.
     */
    private var dataHelper: MaskedBallDataHelper? = null
    private var titleView: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_masked_ball_detail_pager
    }

    override fun getTrackTag(): String {
        // A missing argument shows in the tag as the text null, since Kotlin string templates
        // print null that way.
        return "${javaClass.name}@topicGroupName:${arguments?.getString(
                "topic_group_name")}"
    }

    override fun onPageStop() {
        super.onPageStop()
        statusHelper?.stop()
    }

    override fun onResume() {
        super.onResume()
        if (!dataLoaded) {
            // The load starts 300 ms after resume; timer errors go to ErrorAction rather than to
            // the screen's error handler.
            addSubscription(bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe(object : Action1<Long> {
                        override fun call(t: Long?) {
                            loadTopicGroups()
                        }
                    }, ErrorAction()))
        }
    }

    private fun loadTopicGroups() {
        val apiManager = ApiManager.getInstance()
        val audienceRoomApi = apiManager.getApi(AudienceRoomApi::class.java)
        addSubscription(bindLifecycle(audienceRoomApi.getTopicGroups(null, topicGroupName, null)
                .subscribeOn(Schedulers.io()))
                .doOnError(object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        dataLoaded = false
                    }
                })
                .doOnCompleted(object : Action0 {
                    override fun call() {
                        dataLoaded = true
                    }
                })
                .subscribe(object : Action1<List<TopicGroup>> {
                    override fun call(topicGroupIdList: List<TopicGroup>?) {
                        // Nothing happens without a data helper. Otherwise the list is stored
                        // first so updateVisibility reads the new data, and then the tabs and
                        // pages are built from it.
                        dataHelper?.let {
                            it.dataList = topicGroupIdList
                            updateVisibility()
                            setupTabs(topicGroupIdList!!)
                            tabLayout?.getTabAt(0)?.select()
                        }
                    }
                }, ErrorHandler2(this)))
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        emptyView = findView(R.id.constraintLayout_content) as ConstraintLayout?
        viewPager = findView(R.id.viewPager) as ViewPager?
        tabLayout = findView(R.id.tabLayout) as TabLayout?
        titleView = findView(R.id.textView_title) as TextView?
        titleView?.text = topicGroupName
        toolbarHelper?.initToolbar()

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // 当 ViewPager 切换页面时，同步更新 TabLayout 的选中状态
                val tab = tabLayout?.getTabAt(position)
                // Example: a swipe to page 2 whose tab is not yet selected selects that tab, and
                // the tab listener then asks the pager for the page already shown. When the tab is
                // already selected, as after a tab click has moved the pager, a
                // TopicGroupSelectEvent is posted with currentPosition and the date of list entry
                // 2.
                if (tab != null) {
                    if (!tab.isSelected) {
                        tab.select()
                        updateTabStyle(tab, Typeface.BOLD, R.color.color_001D41)
                    } else {
                        val oldTopicGroupId = currentPosition
                        val topicGroupId = dataHelper?.dataList?.get(position)?.date
                        EventBus.post(TopicGroupSelectEvent(oldTopicGroupId, topicGroupId))
                        updateTabStyle(tab, Typeface.BOLD, R.color.color_001D41)
                    }
                }
            }

            override fun onPageScrollStateChanged(position: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        // 当 TabLayout 页面切换时，同步更新 ViewPager 的位置
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            @SensorsDataInstrumented
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The pager is moved only once setupTabs has given it an adapter; the style is
                // applied either way.
                if (viewPager != null && viewPager?.adapter != null) {
                    viewPager?.setCurrentItem(tab.position, true)
                }
                updateTabStyle(tab, Typeface.BOLD, R.color.color_001D41)
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // updateTabStyle treats this second color resource as not selected, which also
                // hides the tab's indicator.
                updateTabStyle(tab, Typeface.NORMAL, R.color.color_5A6173)
            }
        })
        // After a restore, the saved list rebuilds the tabs at once; an empty or missing list
        // leaves them to the load.
        dataHelper?.dataList?.takeIf { it.isNotEmpty() }?.let {
            setupTabs(it)
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        val gson = Gson()
        outState?.putBoolean(
                "refresh-data-successfully-for-last-time",
                dataLoaded)
        // The whole data helper, including its list, is stored as one JSON string.
        outState?.putString(SAVE_INSTANCE_STATE_DATA_HELPER_KEY, gson.toJson(dataHelper))
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        topicGroupName = arguments?.getString("topic_group_name")
        // A new instance starts with an empty helper; a recreated one reads back the flag (false
        // by default) and the helper from its JSON.
        if (savedInstanceState == null) {
            dataLoaded = false
            dataHelper = MaskedBallDataHelper()
        } else {
            dataLoaded = savedInstanceState.getBoolean(
                    "refresh-data-successfully-for-last-time",
                    false)
            try {
                dataHelper = Gson().fromJson<MaskedBallDataHelper>(savedInstanceState.getString(
                        SAVE_INSTANCE_STATE_DATA_HELPER_KEY),
                        object : TypeToken<MaskedBallDataHelper>() {}.type)
            } catch (e: Exception) {
                // 解析失败时由 finally 重新创建
            } finally {
                // A missing saved string also makes Gson return null, and it too ends here with a
                // fresh helper.
                if (dataHelper == null) {
                    dataHelper = MaskedBallDataHelper()
                }
            }
        }
        // Both helpers take this fragment, and setupToolbarTitle tracks the screen view once for
        // each initData call.
        statusHelper = ChatRoomInfoHelper(this, "MaskedBallDetailPagerFragment").apply {
            updateInfo(topicName = topicGroupName)
        }
        toolbarHelper = ChatRoomDetailToolbarHelper(this)
        setupToolbarTitle()
    }

    override fun releaseViews() {
        super.releaseViews()
        viewPager = null
        tabLayout = null
        statusHelper = null
    }

    // 更新 Tab 的样式
    private fun updateTabStyle(tab: TabLayout.Tab, typeface: Int, textColorRes: Int) {
        // Tabs without a custom view are skipped.
        val customView = tab.customView
        if (customView != null) {
            val textViewTitle = customView.findViewById<View>(R.id.textView_date) as TextView
            textViewTitle.setTextColor(ContextCompat.getColor(context!!, textColorRes))
            textViewTitle.setTypeface(null, typeface)

            val bottomLineView = customView.findViewById<View>(R.id.indicator_view)
            // The indicator line is shown only for the selected color resource, so a call with any
            // other color hides it.
            bottomLineView.visibility = if (textColorRes == R.color.color_001D41) View.VISIBLE else View.INVISIBLE
        }
    }

    // 初始化 Tab 标签
    private fun setupTabs(topicGroups: List<TopicGroup>) {
        // One tab is appended per group, so tab i and pager page i both stand for list entry i.
        for (topicGroup in topicGroups) {
            tabLayout?.apply {
                val tab = newTab()
                tab.setCustomView(R.layout.topic_group_tab_item)
                val customView = tab.customView

                if (customView != null) {
                    val textViewTitle = customView.findViewById<View>(R.id.textView_date) as TextView
                    val date = TimeFormatter.parseDate(topicGroup.date)
                    // Example: a parsed label A and text B give the title AB, and a null parse
                    // result gives an empty title.
                    textViewTitle.text = "${date?.label ?: ""}${date?.text ?: ""}"
                }

                // 添加 tab
                tabLayout?.addTab(tab)
            }
        }

        // The pager is not bound with setupWithViewPager; the listeners from initView do the
        // linking.
        viewPager?.adapter = createPagerAdapter(topicGroups)
    }

    // 创建 ViewPager 的适配器
    private fun createPagerAdapter(
            topicGroups: List<TopicGroup>): PagerAdapter {
        // The adapter gets its own ArrayList holding the same groups, so later changes to the
        // passed list do not reach it.
        val arrayList = arrayListOf<TopicGroup>().apply {
            addAll(topicGroups)
        }
        return TopicGroupPagerAdapter(childFragmentManager, arrayList, pageName)
    }

    private fun setupToolbarTitle() {
        // Runs from initData; the title is a fixed string, and the topic group name is attached
        // before the screen view is tracked.
        screenViewHelper.setPageTitle("局聚合介绍")
        screenViewHelper.setTopicGroupName(topicGroupName)
        screenViewHelper.track()
    }

    private fun updateVisibility() {
        val topicGroupList = dataHelper?.dataList
        // Runs after each load, so an empty response swaps the tabs, pager and title for the empty
        // view.
        if (topicGroupList.isNullOrEmpty()) {
            emptyView?.visibility = View.VISIBLE
            tabLayout?.visibility = View.GONE
            viewPager?.visibility = View.GONE
            titleView?.visibility = View.GONE
            toolbarHelper?.updateToolbar(false)
        } else {
            emptyView?.visibility = View.GONE
            tabLayout?.visibility = View.VISIBLE
            viewPager?.visibility = View.VISIBLE
            titleView?.visibility = View.VISIBLE
            toolbarHelper?.updateToolbar(true, false)
        }
    }

    companion object {
        private const val SAVE_INSTANCE_STATE_DATA_HELPER_KEY = "data-helper"
    }
}
