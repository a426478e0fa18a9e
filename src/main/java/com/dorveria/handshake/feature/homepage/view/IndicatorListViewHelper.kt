/*
 * Keeps a small indicator strip, a second RecyclerView, in step with the scroll position of the
 * main room list, and scrolls the main list when an indicator entry is picked. bindViews must run
 * first: it finds the views, gives IndicatorAdapter the shared items list and hooks the scroll
 * listener. setData stores the room data and rebuilds the one or two indicator entries. Scroll
 * callbacks call updateSelection, which recomputes the first visible section types and refreshes
 * the strip. subscribeEvents turns TypedItem bus events for this page into jumps, and release
 * drops the view references.
 */
package com.dorveria.handshake.feature.homepage.view

import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.workflow.TypedTextItem
import com.dorveria.handshake.workflow.filter.TypedItem
import com.dorveria.handshake.feature.category.view.fragment.TopicCategoryFragment
import com.dorveria.handshake.feature.homepage.view.adapter.IndicatorAdapter
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventM
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallHomeAdapter
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallHomeAdapter.ItemType

/**
 *  desc   : IndicatorListView Helper类
 */
class IndicatorListViewHelper(gkFragment: BaseFragment) {
    /**
     * Used for its hashId, for subscription bookkeeping and for lifecycle binding.
     */
    private val fragment = gkFragment

    /**
     * The same instance is handed to IndicatorAdapter in bindViews, so replacing dataList and then
     * calling refresh on that adapter is how the strip changes.
     */
    private val items = ListModel<TypedTextItem>()
    private var mainData: MaskedBallRoomData? = null

    private var recyclerView: RecyclerView? = null
    private var topicContainer: ConstraintLayout? = null
    private var indicatorRecyclerView: RecyclerView? = null
    private var moreText: TextView? = null
    private var bottomContainer: ConstraintLayout? = null
    private var bottomText: TextView? = null

    /**
     * Both cached types are read by rebuildItems as well, so entries that are rebuilt keep the
     * current selection.
     */
    private var firstVisibleType: ItemType? = null  // 第一个可见ItemType
    private var firstFullyVisibleType: ItemType? = null  // 第一个完全可见ItemType

    /**
     * Returns null when there is no list, the layout manager is not a LinearLayoutManager, the
     * adapter is not a MaskedBallHomeAdapter, or the position is negative (no completely visible
     * row) or past the end.
     */
    private fun findFirstFullyVisibleType(): MaskedBallHomeAdapter.ItemType? {
        return recyclerView?.let { rv ->
            val fv = (rv.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()?.let {
                (rv.adapter as? MaskedBallHomeAdapter)?.let { adapter ->
                    if (it >= 0 && adapter.itemCount > it) {
                        adapter.getItem(it)
                    } else null
                }
            }
            resolveItemType(fv)
        }
    }

    /**
     * Same checks as findFirstFullyVisibleType, but it uses the first row that is even partly
     * visible.
     */
    private fun findFirstVisibleType(): MaskedBallHomeAdapter.ItemType? {
        return recyclerView?.let { rv ->
            val fv = (rv.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()?.let {
                (rv.adapter as? MaskedBallHomeAdapter)?.let { adapter ->
                    if (it >= 0 && adapter.itemCount > it) {
                        adapter.getItem(it)
                    } else null
                }
            }
            resolveItemType(fv)
        }
    }

    /**
     * 修改选中项
     */
    private fun updateSelection() {
        // Both types must be set before the loop, and refreshIndicator reads firstVisibleType
        // afterwards.
        firstVisibleType = findFirstVisibleType()
        firstFullyVisibleType = findFirstFullyVisibleType()
        items.dataList?.forEach {
            it.selected = when (it.itemViewType) {
                // The two section entries are never selected together. For example, with first
                // visible BEGIN_SOON_ITEM and first fully visible TOPIC_GROUP_ITEM, begin-soon is
                // false and topic-group is true.
                ItemType.BEGIN_SOON_ITEM ->
                    firstVisibleType == ItemType.BEGIN_SOON_ITEM &&
                            firstFullyVisibleType != ItemType.TOPIC_GROUP_ITEM  // 第一个可见项是即将开始，且第一个完全可见项不是全部聚会
                ItemType.TOPIC_GROUP_ITEM ->
                    firstVisibleType == ItemType.TOPIC_GROUP_ITEM ||
                            firstFullyVisibleType == ItemType.TOPIC_GROUP_ITEM
                else -> it.itemViewType == firstVisibleType
            }
        }
        refreshIndicator()
    }

    /**
     * 刷新底部区域状态文案
     */
    private fun updateBottomText() {
        // Does nothing until setData has given non-null data, so visibility stays as it was.
        val roomData = mainData ?: return
        if (roomData.hasParties()) {
            bottomContainer?.visibility = View.VISIBLE
            bottomText?.text = roomData.getStatusText()
        }else{
            bottomContainer?.visibility = View.GONE
        }
    }

    /**
     * 刷新定位指示区域
     */
    private fun refreshIndicator() {
        // The strip is shown only while the top row resolves to one of the two section types.
        // Otherwise it is hidden together with the status area.
        if (firstVisibleType == ItemType.BEGIN_SOON_ITEM || firstVisibleType == ItemType.TOPIC_GROUP_ITEM) {
            topicContainer?.visibility = View.VISIBLE
            updateBottomText()
            val rv = recyclerView
            // If the main list is null or in the middle of a layout pass, the refresh is posted to
            // run after the current message instead.
            if (rv != null && !rv.isComputingLayout) {
                (indicatorRecyclerView?.adapter as? IndicatorAdapter)?.refresh()
            } else {
                Handler().post {
                    (indicatorRecyclerView?.adapter as? IndicatorAdapter)?.refresh()
                }
            }
        } else {
            topicContainer?.visibility = View.GONE
            bottomContainer?.visibility = View.GONE
        }
    }

    fun subscribeEvents() {
        // The filter drops events posted for other pages' hashId, and errors are swallowed by
        // IgnoreThrowableAction.
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(TypedItem::class.java))
            .filter {
                it.pageId == fragment.hashId
            }.subscribe({
                handleScrollEvent(it)
            }, IgnoreThrowableAction()))
    }

    fun setData(roomData: MaskedBallRoomData?) {
        mainData = roomData
        rebuildItems()
    }

    /**
     * With null mainData the list becomes null. By default no refresh happens, so setData only
     * replaces the data until the next selection update.
     */
    fun rebuildItems(withRefresh: Boolean = false) {
        val roomData = mainData

        val itemsList = roomData?.let {
            val list = arrayListOf<TypedTextItem>()
            // The begin-soon entry is also added when the topic list is empty but a bar entry
            // exists.
            if (!it.beginSoonTopicList.isNullOrEmpty() || (it.homepageBarEntryInfo.entry != null)) {
                list.add(TypedTextItem(ItemType.BEGIN_SOON_ITEM, "即将开始",
                    firstVisibleType == ItemType.BEGIN_SOON_ITEM &&
                            firstFullyVisibleType != ItemType.TOPIC_GROUP_ITEM
                ))
            }
            if (!it.topicFeedList.isNullOrEmpty()) {
                list.add(TypedTextItem(ItemType.TOPIC_GROUP_ITEM, "全部聚会",
                    firstVisibleType == ItemType.TOPIC_GROUP_ITEM
                            || firstFullyVisibleType == ItemType.TOPIC_GROUP_ITEM
                ))
            }
            list
        }

        items.dataList = itemsList

        if (withRefresh) {
            refreshIndicator()
        }
    }

    /**
     * 处理定位事件
     */
    private fun handleScrollEvent(item: TypedItem) {
        recyclerView?.apply {
            // Finds the index of the first adapter row whose resolved type matches the event. The
            // result is -1 when there is no match or the adapter type differs.
            val position = (adapter as? MaskedBallHomeAdapter)?.getItems()?.indexOfFirst {
                resolveItemType(it) == item.itemViewType     // 找出第一个类型匹配的位置
            } ?: -1
            (layoutManager as? LinearLayoutManager)?.apply {
                if (position in 0..itemCount) {
                    // A topic-group jump places the row topicContainer's current height in pixels
                    // below the top edge. That height is 0 before layout.
                    val offset = if (item.itemViewType == ItemType.TOPIC_GROUP_ITEM) {
                        topicContainer?.height ?: 0
                    } else {
                        0
                    }
                    scrollToPositionWithOffset(position, offset)
                }
            }
        }
    }

    /**
     * A null view leaves every reference null, so later calls that touch views do nothing.
     */
    fun bindViews(view: View?) {
        view?.apply {
            recyclerView = findViewById(R.id.recycler_view)
            topicContainer = findViewById(R.id.fl_upcoming)
            indicatorRecyclerView = findViewById(R.id.rv_upcoming)
            moreText = findViewById(R.id.tv_flowAllFeeds_content)
            bottomContainer = findViewById(R.id.fl_status_info)
            bottomText = findViewById(R.id.tv_tips)
        }
        topicContainer?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(position: Int, v: View?) {

            }

        })

        indicatorRecyclerView?.apply {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            // Shares items with this helper, so the helper's edits appear after refresh.
            adapter = IndicatorAdapter(items, fragment.hashId, SensorsEventParams())
        }

        moreText?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(position: Int, v: View?) {
                TopicCategoryFragment.newInstance().postShowEvent()
            }

        })

        // A state change updates the selection at once. onScrolled posts the update so it runs
        // after the current scroll callback has returned.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                updateSelection()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Handler().post {
                    updateSelection()
                }
            }
        })

        bottomContainer?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(position: Int, v: View?) {
                RxBus.post(PlaceholderEventM())
            }

        })

        // Does an initial sync so the strip matches the list before any scroll.
        updateSelection()
    }

    /**
     * Maps main list rows onto indicator types. A title row whose title equals the begin-soon
     * label becomes BEGIN_SOON_ITEM. Topic-label and special topic-group rows become
     * TOPIC_GROUP_ITEM. Every other row keeps its own type, and a null item gives null.
     */
    private fun resolveItemType(item: MaskedBallHomeAdapter.AdapterItem?): MaskedBallHomeAdapter.ItemType? {
        return when (item?.itemViewType) {
            ItemType.ITEM_TITLE -> {
                if (item?.title == "即将开始") {
                    ItemType.BEGIN_SOON_ITEM
                } else {
                    item?.itemViewType
                }
            }
            ItemType.TOPIC_LABELS, ItemType.SPECIAL_TOPIC_GROUP_ITEM -> {
                ItemType.TOPIC_GROUP_ITEM
            }
            else -> {
                item?.itemViewType
            }
        }
    }

    /**
     * After this, every method that needs views becomes a no-op until bindViews runs again, while
     * mainData and items are kept.
     */
    fun release() {
        recyclerView = null
        topicContainer = null
        indicatorRecyclerView = null
        moreText = null
        bottomContainer = null
        bottomText = null
    }

}
