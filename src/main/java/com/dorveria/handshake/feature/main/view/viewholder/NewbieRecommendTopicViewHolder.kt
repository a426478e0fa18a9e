/*
 * Fills a recommended-topic row with the topic name, a start-time label and the intro as its tag.
 * When the row is tapped, it posts a TabNamedValue of the holder position and topic name on RxBus.
 * Only the first entry of startTimeList is used.
 */
package com.dorveria.handshake.feature.main.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.resource.holder.TabNamedValue
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.model5.RecommendTopic
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class NewbieRecommendTopicViewHolder(itemView: View, private val position: Int): BaseViewHolder(itemView) {
    private val titleView = findView(R.id.tv_name) as TextView?
    private val timeView = findView(R.id.tv_time) as TextView?
    private val tagView = findView(R.id.tv_tag) as TextView?

    @SuppressLint("SetTextI18n")
    fun bind(item: RecommendTopic?) {
        titleView?.text = item?.name
        val startTimeStr = item?.startTimeList?.firstOrNull()
        var startTime: Date? = null
        if (!startTimeStr.isNullOrEmpty()) {
            try {
                // A string this pattern cannot parse leaves startTime null, which then takes the
                // clock-time branch.
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
                startTime = formatter.parse(startTimeStr)
            } catch (e: ParseException) {
                // 解析失败时按没有开始时间处理
            }
        }
        val now = System.currentTimeMillis()
        // A null startTime is never in the range, and both ends are inclusive. Example: now 14:00
        // and start 14:10 gives 600000 ms, 10 minutes, "10分钟后开麦". Starts already passed or more
        // than 15 minutes away show HH:mm instead.
        if (startTime?.time in now..(now + 15 * 60 * 1000)) {
            timeView?.text = "${((startTime!!.time - now) / 60000f).roundToInt()}分钟后开麦"
        } else {
            timeView?.text = "${DateFormatter.formatDate(startTimeStr, "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "HH:mm")}开麦"
        }
        tagView?.text = item?.intro

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // Nothing is posted when the name is null.
                item?.name?.apply {  RxBus.post(TabNamedValue(position, this)) }
            }
        })
    }
}
