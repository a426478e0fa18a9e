/*
 * Shows one group's schedule, all read from a MaskedBallGroupDetailDataHelper: a strip of date
 * tabs, the time slots for the selected date, a fold/expand icon and a favorite toggle. The holder
 * never changes that data itself. Taps on the toggle, the tabs and the icon are posted to RxBus as
 * events carrying groupPosition or a tab position. What is shown changes only when bindData or
 * updateFavoriteToggle runs again. Tabs are built once at construction, while bindData re-reads
 * the name, toggle, expand state, slots and selected tab, and ignoreTabSelection keeps its own tab
 * selection from posting an event.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.MaskedBallSchedule
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallGroupDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.CollectTopicEvent
import com.dorveria.handshake.feature.maskedball.model.event.TimeSelectListExpandStateChangedEvent
import com.dorveria.handshake.feature.maskedball.model.event.TimeTabPositionChangedEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.MbTimeAdapter

class MaskedBallDetailTimeListViewHolder(
    itemView: View,
    val groupPosition: Int,
    private val dataHelper: MaskedBallGroupDetailDataHelper?,
) : BaseViewHolder(itemView) {

    /**
     * The adapter gets groupPosition at construction, so one holder stays tied to one group.
     */
    private val timeAdapter = MbTimeAdapter(groupPosition)

    private val tabLayout: TabLayout = itemView.findViewById(R.id.tab_layout)
    private val nameText: TextView = itemView.findViewById(R.id.text_view_name)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.time_recycler_view)
    private val favoriteIcon: AppCompatImageView? = itemView.findViewById(R.id.favorite_icon)
    /**
     * The !! makes construction throw when the layout has no state_check_box.
     */
    private val favoriteToggle: CheckedTextView = findView<CheckedTextView>(R.id.state_check_box)!!

    init {
        favoriteToggle.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View?) {
                // Only the group index is posted; the toggle's checked state and label change only
                // when updateFavoriteToggle reads isCollected again.
                RxBus.post(CollectTopicEvent(groupPosition))
            }
        })

        // Tabs come from the list as it stands at construction; bindData does not rebuild them, so
        // later date changes are not reflected in the strip.
        setupTabs(dataHelper?.topicDateList)

        recyclerView.run {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            adapter = timeAdapter
            addItemDecoration(SpacingDecoration())
        }
    }

    fun updateFavoriteToggle() {
        // Shown only for a present helper that is not a parlor; a null helper or a parlor hides
        // the toggle with GONE.
        val isGroup = dataHelper != null && !dataHelper.isParlor()
        favoriteToggle.apply {
            if (isGroup) {
                visibility = View.VISIBLE
                val isCollected = dataHelper?.isCollected ?: false
                isChecked = isCollected
                text = if (isCollected) "已收藏" else "收藏"
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Sets the name and the toggle, then takes the isExpand flag of the schedule at tabPosition
     * and passes that same value to both the fold icon and the time adapter, so the two agree.
     */
    fun bindData() {
        nameText.text = dataHelper?.groupName
        updateFavoriteToggle()

        // The index from tabPosition must lie within topicDateList or get throws;
        // null here hides the fold icon.
        val expanded = dataHelper?.topicDateList
            ?.get(dataHelper.tabPosition)
            ?.isExpand
        updateFavorite(expanded)
        timeAdapter.setItems(dataHelper?.getCurrentTimeSlots(), expanded)
        // The flag wraps the selection so the listener only restyles and tracks; resetting it
        // afterwards lets user taps post TimeTabPositionChangedEvent again.
        dataHelper?.tabPosition?.apply {
            ignoreTabSelection = true
            selectTabAt(this)
            ignoreTabSelection = false
        }
    }

    // Set while a tab is selected from code, so no position event is posted.
    private var ignoreTabSelection = false

    private fun selectTabAt(index: Int) {
        // Selecting the tab that is already selected is skipped, so rebinding with an unchanged
        // position fires no listener.
        if (tabLayout.selectedTabPosition != index) {
            val tab = tabLayout.getTabAt(index)
            tabLayout.selectTab(tab)
        }
    }

    private fun setupTabs(dates: List<MaskedBallSchedule>?) {
        tabLayout.run {
            dates?.forEach {
                // Dates that parseChatDateInfoFromDate cannot convert get no tab; the label is the alias, or
                // nothing, then monthDay.
                it.date?.let { date -> ChatDateFormatter.parseChatDateInfoFromDate(date) }?.let { info -> (info.monthDayAlias ?: "") + info.monthDay }?.let {
                    val tab = newTab()
                    tab.text = it
                    addTab(tab)
                }
            }
            // The listener is added only after the tabs, so the first tab, which TabLayout selects
            // when it is added to an empty strip, is made bold here by hand.
            val tabAt = getTabAt(0)
            if (tabAt != null) {
                tabAt.updateTypeface(true)
            }
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                @SensorsDataInstrumented
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.updateTypeface(true)
                    // The typeface change and the tracking call run on every selection; only the
                    // bus post is suppressed during bindData.
                    if (!ignoreTabSelection) {
                        RxBus.post(TimeTabPositionChangedEvent(groupPosition, tab.position))
                    }
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.updateTypeface(false)
                }
            })
        }
    }


    /**
     * Despite its name, this drives the fold/expand icon: null hides it, true shows the fold image
     * and false shows the expand image.
     */
    private fun updateFavorite(expand: Boolean?) {
        favoriteIcon?.apply {
            if (expand != null) {
                visibility = View.VISIBLE
                if (expand) {
                    setImageResource(R.drawable.topic_time_fold_ic)
                } else {
                    setImageResource(R.drawable.topic_time_expand_ic)
                }
            } else {
                visibility = View.GONE
            }
            // The listener is replaced on each bind and captures that bind's expand value, while
            // the tab position is read at tap time; it is set even while the icon is hidden.
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(position: Int, view: View?) {
                    RxBus.post(TimeSelectListExpandStateChangedEvent(tabLayout.selectedTabPosition, expand))
                }
            })
        }
    }

    /**
     * Treats the tab view's second child as its label; any other child type makes the cast null
     * and leaves the font unchanged.
     */
    private fun TabLayout.Tab.updateTypeface(selected: Boolean) {
        (view.getChildAt(1) as? TextView)
            ?.setTypeface(if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
    }

    /**
     * Spaces the time rows apart vertically, leaving the first three layout positions flush.
     */
    class SpacingDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val layoutManager = parent.layoutManager
            val spaceSize = view.resources.getDimensionPixelSize(R.dimen.android_topic_timer_list_vertical_margin)
            when (layoutManager) {
                is LinearLayoutManager -> {

                    // Positions 0, 1 and 2 get no top offset, and position 3 onward gets the
                    // dimension. The LinearLayoutManager check also matches GridLayoutManager, and
                    // any other manager leaves outRect as it is.
                    if (parent.getChildLayoutPosition(view) > 2) {
                        outRect.top = spaceSize
                    } else {
                        outRect.top = 0
                    }
                }
            }
        }
    }
}
