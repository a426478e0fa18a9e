/*
 * Binds a topic search result row: TopicListVH supplies the title and icon, and a nested
 * RecyclerView laid out by Flexbox shows up to three times, up to two questions and the apply tags
 * as one flat list. bind hands the raw lists to TopicAdapter, whose refresh flattens them into
 * ItemInfo entries and records a top offset at the first position of the question group and of the
 * apply group. TopicOffsetDecoration reads those offsets back by adapter position. A click on the
 * row opens MaskedBallGroupDetailFragment for the bound topic, passing the keyword, source and
 * count held in SearchResultVH.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ActionItem
import com.dorveria.handshake.model4.TopicTemplate
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.HighlightTextCleaner
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment

class SRTopicVH constructor(itemView: View) : TopicListVH(itemView) {

    private var topic: String? = null
    /**
     * Assigned only in init when the layout has R.id.topics; bind reads it without a check, so any
     * layout used with this holder must contain that view.
     */
    private lateinit var featuresAdapter: TopicAdapter

    init {
        topicsView?.let {
            // Items flow left to right, wrap onto new lines when the row is full, and pack toward
            // the start of each line.
            val layoutManager = FlexboxLayoutManager(it.context)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.justifyContent = JustifyContent.FLEX_START
            it.layoutManager = layoutManager
            it.addItemDecoration(TopicOffsetDecoration())
            featuresAdapter = TopicAdapter()
            it.adapter = featuresAdapter
        }

        // Does nothing until bind has set topic; pageName, keyword, source and count are read at
        // click time, so the values current at the click are the ones sent.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(pos: Int, view: View?) {
                topic?.let {
                    MaskedBallGroupDetailFragment
                            .newInstance(it,
                                    sectionId = pageName,
                                    openId = keyword,
                                    detailId = source,
                                    monthDate = count?.toString())
                            .postShowEvent()
                }
            }
        })
    }

    fun bind(item: TopicTemplate?) {
        setTitle(item?.name)
        loadImage(item?.iconUrl)
        // The setters only store lists; refresh must run before notifyDataSetChanged, because item
        // count and view types come from the items list that refresh rebuilds.
        featuresAdapter.apply {
            setDates(item?.startTimeList)
            setQuestions(item?.questions)
            setApplyInfos(item?.applyTags)
            refresh()
            notifyDataSetChanged()
        }
        // originalName is preferred for the click target, falling back to the shown name; a null
        // item leaves topic null and disables the click.
        topic = item?.originalName ?: item?.name
    }

    /**
     * Turns three optional source lists into one ordered list of dates, then questions, then apply
     * tags, with per-position top offsets that mark where each later group starts.
     */
    class TopicAdapter constructor(
            private var dates: List<String>? = null,
            private var questions: List<String>? = null,
            private var applyInfos: List<ActionItem>? = null
    ) : RecyclerView.Adapter<BaseViewHolder>() {

        /**
         * The ordinals serve as RecyclerView view types; getItemViewType and onCreateViewHolder
         * both use ordinal, so the mapping stays consistent if constants are reordered.
         */
        enum class ItemType {
            DATE, DATE_DISPLAY_DAY, QUESTION, FIRST_APPLY_INFO, OTHER_APPLY_INFO
        }

        private class ItemInfo constructor(
                val itemViewType: ItemType,
                val title: String?,
                val subtitle: String? = null,
                val isLast: Boolean = false
        )

        private val items = mutableListOf<ItemInfo>()
        /**
         * Maps adapter position to a top offset in px; only the first position of the question
         * group and of the apply group get an entry.
         */
        private val offsets = hashMapOf<Int, Int>()

        fun setDates(dates: List<String>?) {
            this.dates = dates
        }

        fun setQuestions(questions: List<String>?) {
            this.questions = questions
        }

        fun setApplyInfos(applyInfos: List<ActionItem>?) {
            this.applyInfos = applyInfos
        }

        fun getOffset(position: Int): Int {
            return offsets[position] ?: 0
        }

        /**
         * Example: 2 parsed dates, 3 questions and 2 tags give items of 2 dates, 2 questions and 2
         * tags, and offsets {2: 33, 4: 21}. With no dates the question offset lands at 0, and an
         * empty group adds neither items nor an offset.
         */
        fun refresh() {
            // Both are cleared so offsets from an earlier bind cannot land on the wrong positions.
            items.clear()
            offsets.clear()

            items.addAll(buildDateItems())
            // top offset in px before the first item of each following group
            buildQuestionItems().takeIf { it.isNotEmpty() }?.let {
                offsets[items.size] = 33
                items.addAll(it)
            }

            buildApplyItems().takeIf { it.isNotEmpty() }?.let {
                offsets[items.size] = 21
                items.addAll(it)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].itemViewType.ordinal
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                ItemType.DATE.ordinal -> DateVH(LayoutUtils.inflate(R.layout.item_vh_topic_date, parent))
                ItemType.DATE_DISPLAY_DAY.ordinal -> DateVH(LayoutUtils.inflate(R.layout.item_vh_topic_date_display_day, parent))
                ItemType.QUESTION.ordinal -> TopicQuestionVH(LayoutUtils.inflate(R.layout.item_vh_topic_q, parent))
                // isWrapBefore starts the first apply entry on a new flex line; the change is made
                // only when the inflated view's params are FlexboxLayoutManager.LayoutParams, and
                // is skipped otherwise.
                ItemType.FIRST_APPLY_INFO.ordinal -> {
                    TopicQuestionVH(LayoutUtils.inflate(R.layout.item_vh_topic_apply_info, parent)).also {
                        it.itemView.layoutParams
                                ?.let { it as? FlexboxLayoutManager.LayoutParams }
                                ?.apply {
                                    isWrapBefore = true
                                }
                    }
                }
                // Later apply entries stay on the current line and align to the cross-axis end of
                // that line.
                ItemType.OTHER_APPLY_INFO.ordinal -> {
                    TopicQuestionVH(LayoutUtils.inflate(R.layout.item_vh_topic_apply_info, parent)).also {
                        it.itemView.layoutParams?.let { it as? FlexboxLayoutManager.LayoutParams }?.apply {
                            alignSelf = AlignItems.FLEX_END
                        }
                    }
                }
                else -> LayoutViewHolder(parent)
            }
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = items[position]
            when (item.itemViewType) {
                ItemType.DATE -> (holder as? DateVH)?.apply {
                    bindDate(item.title, item.isLast)
                }
                ItemType.DATE_DISPLAY_DAY -> (holder as? DateVH)?.apply {
                    bindDate(item.title, item.isLast)
                    bindDay(item.subtitle)
                }
                else -> (holder as? TopicQuestionVH)?.run {
                    setQuestionText(item.title)
                }
            }
        }

        private fun buildDateItems(): List<ItemInfo> {
            val result = mutableListOf<ItemInfo>()
            // At most MAX_DATE_COUNT (3) strings are considered; five inputs keep only the first
            // three.
            dates?.toList()
                    ?.let {
                        if (it.size > MAX_DATE_COUNT) {
                            it.subList(0, MAX_DATE_COUNT)
                        } else {
                            it
                        }
                    }
                    ?.let { list ->
                        list.forEachIndexed { index, str ->
                            val isLast = index == list.size - 1
                            // Strings the formatter cannot parse are dropped, so the result can be
                            // shorter than the capped list.
                            ChatDateFormatter.parseChatDateInfo(str)?.let {
                                // When monthDayAlias equals this fixed literal only the
                                // hour-minute is shown (DATE); otherwise the day text is the
                                // alias, or monthDay when the alias is null.
                                if (it.monthDayAlias == "今天") {
                                    result.add(ItemInfo(ItemType.DATE, it.hourMinute, isLast = isLast))
                                } else {
                                    result.add(ItemInfo(ItemType.DATE_DISPLAY_DAY, it.hourMinute, it.monthDayAlias
                                        ?: it.monthDay, isLast = isLast))
                                }
                            }
                        }
                    }
            // isLast above comes from the index in the capped input, so if the final string fails
            // to parse no item is marked. This pass marks whichever item ended up last: with
            // inputs a, b, c and c unparseable, b is rebuilt with isLast = true.
            result.lastOrNull()?.let {
                result[result.size - 1] = ItemInfo(it.itemViewType, it.title, it.subtitle, isLast = true)
            }
            return result
        }

        private fun buildQuestionItems(): List<ItemInfo> {
            val result = mutableListOf<ItemInfo>()
            questions?.toList()
                    ?.let {
                        // Only the first two questions are kept.
                        if (it.size > 2) {
                            it.subList(0, 2)
                        } else {
                            it
                        }
                    }
                    ?.forEach { question ->
                        result.add(ItemInfo(ItemType.QUESTION, question))
                    }
            return result
        }

        private fun buildApplyItems(): List<ItemInfo> {
            val result = mutableListOf<ItemInfo>()
            // Each value has highlight markup stripped, and entries after index 0 get a " · "
            // prefix: values A, B, C become "A", " · B", " · C". A null info or value still yields
            // an entry with a null title, so the entry count equals the list size.
            applyInfos?.mapIndexed { index, info ->
                val value = HighlightTextCleaner.stripHighlightMarkup(info?.value)
                value?.let { str ->
                    if (index != 0) " · $str" else str
                }
            }?.forEachIndexed { index, str ->
                if (index == 0) {
                    result.add(ItemInfo(ItemType.FIRST_APPLY_INFO, str))
                } else {
                    result.add(ItemInfo(ItemType.OTHER_APPLY_INFO, str))
                }
            }
            return result
        }

    }

    private class TopicOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // getChildAdapterPosition returns NO_POSITION (-1) for views being removed, and
            // offsets never has a key of -1, so those views get 0.
            val position = parent.getChildAdapterPosition(view)
            outRect.top = (parent.adapter as? TopicAdapter)?.getOffset(position) ?: 0
        }
    }

    private class DateVH constructor(itemView: View) : BaseViewHolder(itemView) {

        private val dateView: TextView? = itemView.findViewById(R.id.date)
        private val dayView: TextView? = itemView.findViewById(R.id.day)

        /**
         * A dot is placed at the end of each date unless drawableEnd is true, which the adapter
         * passes for the last item, so dots fall between dates and none trails the last.
         */
        fun bindDate(text: String?, drawableEnd: Boolean) {
            dateView?.let {
                it.text = text
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (drawableEnd) 0 else R.drawable.dot, 0)
            }
        }

        fun bindDay(text: String?) {
            dayView?.text = text
        }
    }

    private companion object SRTopicCompanion {
        private const val MAX_DATE_COUNT = 3
    }
}
