/*
 * Renders a countdown line for a scheduled start time. bindTime parses the ISO time and picks a
 * phase by comparing now with the start and with a point ten minutes earlier. buildCountdownSpan
 * then writes a title, a minutes-left part and a day label, and colors the minutes and the day
 * label with their own spans. formatDayLabel turns the ChatDateFormatter result into the day text.
 * A missing or unparseable time leaves the view empty.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateInfo

class TimeTextHolder(itemView: View) : BaseViewHolder(itemView) {
    /// 时间描述
    private val timeView: AppCompatTextView? = findViewById(R.id.time_desc)


    /**
     * 绑定
     */
    fun bindTime(startTime: String?) {
        timeView?.text = buildTimeText(startTime, itemView.context)
    }


    private fun buildTimeText(isoTime: String?, context: Context): SpannableString? {
        val time = isoTime?.let { DateUtils.parseIsoTimeNoMillis(it) }
        // 10*60*1000 ms is ten minutes before the start.
        val readyTime = time?.minus(10*60*1000)//提前10分
        val nowTime = System.currentTimeMillis()
        // Null input or a failed parse returns null, which clears the view.
        if (time == null || readyTime == null) return null

        // With a start at 12:00: at 11:40 the first title counts toward 11:50; at 11:55 the second
        // title counts toward 12:00; after 12:00 the second title is kept and, since the minutes
        // are not positive, no minutes part appears.
        when {
            nowTime<readyTime ->{
                return buildCountdownSpan(readyTime, nowTime, "签到时间：", context)
            }
            nowTime<time ->{
                return buildCountdownSpan(time, nowTime, "连麦时间：", context)
            }
        }

        //超过连麦时间
        return buildCountdownSpan(time, nowTime, "连麦时间：", context)
    }

    private fun buildCountdownSpan(time: Long, nowTime: Long, title:String,context: Context): SpannableString {
        val contentBuilder = StringBuilder(title)

        // Integer division truncates: 90 s left gives 1, 59 s gives 0, and a past time is
        // negative, so in both of the last two cases the minutes part is skipped.
        val minute = (time - nowTime) / 1000 / 60
        // 计算分钟
        val minuteStart = contentBuilder.length
        if (minute > 0) {
            contentBuilder.append("${minute}分钟后")
        }
        val minuteEnd = contentBuilder.length

        // 计算日期
        var chatDateStart: Int? = null
        var chatDateEnd: Int? = null
        // A null result from the formatter leaves out the day label and its span.
        val chatDateString = ChatDateFormatter.buildChatDateInfo(time)?.let {
            formatDayLabel(it)
        }
        if (chatDateString != null) {
            chatDateStart = contentBuilder.length
            // After the minutes the label goes in parentheses after a space; without minutes it
            // follows the title directly.
            if (minute > 0) {
                contentBuilder.append(" ($chatDateString)")
            } else {
                contentBuilder.append(chatDateString)
            }
            chatDateEnd = contentBuilder.length
        }

        val result = SpannableString(contentBuilder)
        // 设置分钟颜色
        if (minuteEnd > minuteStart) {
            val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_E95353))

            result.setSpan(colorSpan1, minuteStart, minuteEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            result.setSpan(StyleSpan(Typeface.BOLD), minuteStart, minuteEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // 设置日期颜色
        if (chatDateStart != null && chatDateEnd != null) {
            // An empty day label would give an empty range, so no span is set for it.
            if (chatDateEnd > chatDateStart) {
                val colorSpan2 = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_6666A8FF))
                result.setSpan(colorSpan2, chatDateStart, chatDateEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return result
    }

    /**
     * With no alias, the result is month-day plus hour-minute; the today alias gives only
     * hour-minute; any other alias is put before hour-minute.
     */
    private fun formatDayLabel(info: ChatDateInfo): String? {
        if (info.monthDayAlias.isNullOrEmpty()) {
            return info.monthDay + info.hourMinute
        } else if (info.monthDayAlias == "今天") {
            return info.hourMinute
        }
        return info.monthDayAlias + info.hourMinute
    }
}
