/*
 * Shows a row of applied actions together with their count. Each bind call builds a new adapter
 * from the TopicAction list: AppliedConverter converts the list into a DataHelper, and the
 * tracking params given at construction are passed on to the adapter. The count is then shown
 * through a colored format string, or cleared. The two bind methods differ only in the format
 * resource they use for the count.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallMemberAppliedInfoAdapter
import com.dorveria.handshake.model4.ActionItem
import com.dorveria.handshake.model5.TopicAction
import com.dorveria.handshake.tracking.SensorsEventParams

class AppliedListHolder(itemView: View, private val saAppViewScreenHelper: SensorsEventParams) : BaseViewHolder(itemView) {
    /// 申请数量
    private var appliedCountView: TextView = findViewById(R.id.tv_applied_count)

    /// 申请列表
    private var appliedInfoList: RecyclerView = findViewById(R.id.rv_applied_info)


    /**
     * 绑定
     */
    fun bindApplied(applied: List<TopicAction>?, appliedCount: Int?) {
        // A null list becomes empty, so the adapter is still replaced and no stale rows from a
        // recycled holder remain.
        val items = applied ?: listOf()
        //列表
        appliedInfoList.adapter = MaskedBallMemberAppliedInfoAdapter(buildAdapterItems(items),saAppViewScreenHelper)
        // 列表数量
        if ((appliedCount ?: 0) > 0) {
            appliedCountView.setStringRes(
                R.string.masked_ball_founder_chat_group_apply_qualification_applied_count_with_person_suffix_string_with_number_format,
                HtmlFormat.toColorArg(R.color.color_66A8FF),
                appliedCount.toString()
            )
        } else {
            // A null, zero or negative count clears the text left over from an earlier bind.
            appliedCountView.text = null
        }
    }


    /**
     * 绑定申请者列表
     */
    fun bindAppliedTopic(applied: List<TopicAction>?, appliedCount: Int?) {
        val items = applied ?: listOf()
        //列表
        appliedInfoList.adapter = MaskedBallMemberAppliedInfoAdapter(buildAdapterItems(items),saAppViewScreenHelper)
        // 列表数量
        if ((appliedCount ?: 0) > 0) {
            // Same flow as bindApplied, but this uses a different format resource for the count.
            appliedCountView.setStringRes(
                R.string.masked_ball_founder_chat_group_apply_qualification_applied_count_suffix_string_with_number_format,
                HtmlFormat.toColorArg(R.color.color_66A8FF),
                appliedCount.toString()
            )
        } else {
            appliedCountView.text = null
        }
    }

    /// 构建列表数据
    private fun buildAdapterItems(items: List<TopicAction>): ListModel<ActionItem> {
        val adapterItems = ListModel<ActionItem>()

        val actionItems = AppliedConverter.convertList(items)
        if (actionItems != null) {
            // Null entries from the converter are dropped here, so the adapter only receives real
            // items.
            adapterItems.appendData(actionItems.filterNotNull())
        }

        return adapterItems
    }
}
