/*
 * Puts an optional time-list row at position 0, ahead of the rows of an inner
 * MaskedBallDetailAdapter. The time-list row exists only while dataHelper.topicDateList is
 * non-empty. Every position, view type and bind past that row is shifted down by headerCount() and
 * forwarded to the inner adapter. The inner adapter's change notifications are shifted back up by
 * an observer registered in init. A collect-state refresh updates the inner rows and rebinds the
 * time-list row with a payload that only updates its favorite toggle.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallGroupDetailDataHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallDetailTimeListViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.WebViewViewHolder

/**
 * The topic-group detail list: the group's date tabs and time slots on top, then the selected
 * topic's rows as MaskedBallDetailAdapter builds them. flag is the page's hash id that the time
 * list tags its events with.
 */
class MaskedBallDetailAdapter2(
    fragment: WebViewViewHolder.OnPageFinishedCallback,
    private val dataHelper: MaskedBallGroupDetailDataHelper,
    private val flag: Int,
    itemCallback: TopicGroupJsInterface
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The time-list row shares dataHelper and flag with this adapter, and every row below it comes
     * from this adapter.
     */
    private val detailAdapter = MaskedBallDetailAdapter(dataHelper, flag, fragment, itemCallback)

    /**
     * Changing this does not rebuild the list; call refreshItems afterwards.
     */
    var isExpanded: Boolean
        get() = detailAdapter.expanded
        set(value) {
            detailAdapter.expanded = value
        }

    init {
        // The topic rows' own notifications are passed on, shifted past the time list row.
        detailAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // A full change in the inner adapter is reported as a full change here, so a header
            // that appears or disappears with the data is also picked up.
            override fun onChanged() = notifyDataSetChanged()

            // Example: with the header present, inner rows 2 to 4 changing become rows 3 to 5 of
            // this list.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(positionStart + headerCount(), itemCount)

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload)
        })
    }

    /**
     * Computed again on every call, so the offset follows the data helper's current date list: 0
     * for a null or empty list, otherwise 1.
     */
    private fun headerCount(): Int = if (dataHelper.topicDateList.isNullOrEmpty()) 0 else 1

    fun refreshItems() {
        // Any notification the inner adapter raises while refreshing reaches this list through the
        // observer registered in init.
        detailAdapter.refreshItems()
    }

    fun refreshCollectState() {
        detailAdapter.updateCollectState()
        if (headerCount() > 0) {
            // The payload lets the payload bind below update only the favorite toggle instead of
            // rebinding the whole time list.
            notifyItemChanged(0, UPDATE_COLLECT_STATE)
        }
    }

    /**
     * Example: with dates loaded and 5 topic rows, the count is 6.
     */
    override fun getItemCount(): Int = headerCount() + detailAdapter.itemCount

    override fun getItemViewType(position: Int): Int {
        // TIME_LIST is 1000, so it stays apart from the inner adapter's view types.
        return if (position < headerCount()) TIME_LIST else detailAdapter.getItemViewType(position - headerCount())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == TIME_LIST) {
            MaskedBallDetailTimeListViewHolder(
                LayoutInflaterUtils.inflate(R.layout.view_holder_masked_ball_detail_time_list, parent),
                flag,
                dataHelper
            )
        } else {
            // Holders for topic rows are created by the inner adapter, so they match the view
            // types it reported.
            detailAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        if (position < headerCount()) {
            (viewHolder as? MaskedBallDetailTimeListViewHolder)?.bindData()
        } else {
            // Position 0 of the inner adapter is position 1 here when the header is present.
            detailAdapter.onBindViewHolder(viewHolder, position - headerCount())
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (position < headerCount()) {
            // Without that payload the header goes through super, which in RecyclerView.Adapter
            // falls back to the full onBindViewHolder and so to bindData.
            if (payloads.contains(UPDATE_COLLECT_STATE)) {
                (holder as? MaskedBallDetailTimeListViewHolder)?.updateFavoriteToggle()
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            // Payloads for topic rows are passed through unchanged, with the position shifted.
            detailAdapter.onBindViewHolder(holder, position - headerCount(), payloads)
        }
    }

    companion object {
        /** Outside the topic rows' view types, which are enum ordinals. */
        private const val TIME_LIST = 1000
        /**
         * The payload object that refreshCollectState sends and that the payload bind checks for.
         */
        private const val UPDATE_COLLECT_STATE = "update_collect_state"
    }
}
