/*
 * Turns TopicTemplateData into the rows of a topic detail list. buildItems converts the helper's
 * state and the expanded flag into ItemInfo rows, and each row's ItemType ordinal is the view type
 * that onCreateViewHolder maps back to a layout and holder. Nothing rebuilds the rows except
 * refreshItems. updateCollectState patches only the title row and posts a payload, which the
 * payload-aware bind applies without a full rebind.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.EventInfo
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.ColorViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.datahelper.TopicTemplateData
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallTopicNameViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.WebViewViewHolder

class MaskedBallAdapter(
        private val dataHelper: TopicTemplateData,
        private val pageSource: Int,
        private val onPageFinishedCallback: WebViewViewHolder.OnPageFinishedCallback,
        private val chatNewsJsInterfaceHelper: TopicGroupJsInterface) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Starts empty, so the adapter shows no rows until refreshItems runs.
     */
    private val itemInfoList = ArrayList<ItemInfo>()

    /**
     * This is read only while the rows are built, so a change shows only after refreshItems.
     */
    var expanded = false

    private fun buildItems() {
        // The list is cleared first, so a helper whose retrieveSuccessful is false or null leaves
        // the adapter with no rows.
        itemInfoList.clear()

        // Try to Build
        if (dataHelper.retrieveSuccessful != true) return

        if (dataHelper.topicTemplate == null) {
            // 话题不存在
            itemInfoList.add(ItemInfo(viewType = ItemType.NOT_FOUND))
        } else {
            // Expanded gives four rows (title, info, divider and a visible web view); collapsed
            // gives only the web view row, hidden.
            if (expanded) {
                // 话题标题
                itemInfoList.add(ItemInfo(viewType = ItemType.TOPIC_NAME, specialTopicGroupDetail = dataHelper.topicTemplate, isCollected = dataHelper.collected))
                // 话题信息
                itemInfoList.add(ItemInfo(viewType = ItemType.TOPIC_INFO, mbTopicInfo = dataHelper.toCardModel()))
                itemInfoList.add(ItemInfo(viewType = ItemType.DIVIDER_10))
                itemInfoList.add(ItemInfo(viewType = ItemType.WEB_VIEW, templateId = dataHelper.topicTemplate?.id, webViewVisible = true))
            } else {
                itemInfoList.add(ItemInfo(viewType = ItemType.WEB_VIEW, templateId = dataHelper.topicTemplate?.id, webViewVisible = false))
            }
        }
    }

    fun refreshItems() {
        buildItems()
        notifyDataSetChanged()
    }

    fun updateCollectState() {
        // Every TOPIC_NAME row gets the current collected value, but only the last index found is
        // notified; buildItems adds at most one such row.
        var index: Int? = null
        itemInfoList.forEachIndexed { i, itemInfo ->
            if (itemInfo.viewType == ItemType.TOPIC_NAME) {
                itemInfo.isCollected = dataHelper.collected
                index = i
            }
        }
        if (index != null) {
            notifyItemChanged(index!!, PAYLOAD_UPDATE_COLLECT_STATE)
        }
    }

    override fun getItemCount(): Int {
        return itemInfoList.size
    }

    override fun getItemViewType(position: Int): Int {
        val itemInfo = itemInfoList[position]
        // The enum ordinal doubles as the view type, so onCreateViewHolder must match on the same
        // ordinals.
        return itemInfo.viewType.ordinal
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]
        // The as? casts skip binding when a holder of another class arrives; NOT_FOUND rows need
        // no data and fall to the else branch.
        when (itemInfo.viewType) {
            ItemType.TOPIC_NAME -> (viewHolder as? MaskedBallTopicNameViewHolder)?.bindTopicName(itemInfo.specialTopicGroupDetail, itemInfo.isCollected == true)
            ItemType.TOPIC_INFO -> (viewHolder as? ProfileListViewHolder)?.bind(itemInfo.mbTopicInfo)
            ItemType.DIVIDER_10 -> (viewHolder as? ColorViewHolder)?.bindColor(R.attr.App_ColorDivider)
            // buildItems always sets webViewVisible on WEB_VIEW rows, so the non-null assertion
            // holds for its lists.
            ItemType.WEB_VIEW -> (viewHolder as? WebViewViewHolder)?.update(templateChatId = itemInfo.templateId, isVisible = itemInfo.webViewVisible!!)
            else -> Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Any view type outside the enum falls back to a LayoutViewHolder that wraps the parent
        // itself.
        return when (viewType) {
            ItemType.TOPIC_NAME.ordinal -> {
                // 话题标题
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_topic_name, parent)
                MaskedBallTopicNameViewHolder(view, true, pageSource)
            }
            ItemType.TOPIC_INFO.ordinal -> {
                // 话题信息
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_topic_info, parent)
                ProfileListViewHolder(view)
            }
            ItemType.DIVIDER_10.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.divider_10, parent)
                ColorViewHolder(view)
            }
            ItemType.WEB_VIEW.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_detail_web_view, parent)
                WebViewViewHolder(view, onPageFinishedCallback, chatNewsJsInterfaceHelper)
            }
            ItemType.NOT_FOUND.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_topic_not_found, parent)
                LayoutViewHolder(view)
            }
            else -> LayoutViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // For a title row with payloads, only the collect payload is applied and the full bind is
        // skipped; any other payload on that row is ignored.
        if (payloads.isNotEmpty() && holder.itemViewType == ItemType.TOPIC_NAME.ordinal) {
            payloads.forEach {
                if (it == PAYLOAD_UPDATE_COLLECT_STATE) {
                    (holder as? MaskedBallTopicNameViewHolder)?.let { topicNameHolder ->
                        topicNameHolder.setCollected(itemInfoList[position].isCollected == true)
                    }
                }
            }
        } else {
            // Other rows, and bind requests without payloads, go to the base RecyclerView
            // implementation, which calls the two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Holds one row's data, where only the fields that match viewType are filled; isCollected is
     * mutable so updateCollectState can change it in place.
     */
    private data class ItemInfo(
            val viewType: ItemType,
            val specialTopicGroupDetail: EventInfo? = null,
            val mbTopicInfo: ProfileListViewHolder.ProfileInfo? = null,
            val templateId: String? = null,
            var isCollected: Boolean? = null,
            val webViewVisible: Boolean? = false
    )

    enum class ItemType {

        TOPIC_NAME,
        TOPIC_INFO,
        WEB_VIEW,
        DIVIDER_10,
        NOT_FOUND;
    }

    companion object {

        private const val PAYLOAD_UPDATE_COLLECT_STATE = "update_collect_state"
    }
}
