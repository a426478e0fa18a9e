/*
 * Shows a spelling-corrected search: one line names the keyword the results were run for, and a
 * second, clickable line offers the user's original keyword. The click listener is set once in
 * init and posts a CorrectKeywordEvent with the holder's sourceId; bindKeyword only updates text,
 * so rebinding never stacks listeners.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.module.search.data.event.CorrectKeywordEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class CorrectKeyWordViewHolder(itemView: View, sourceId: Int) :
    BaseViewHolder(itemView) {

    private val correctedText: TextView? = findView(R.id.correct_text) as TextView?
    private val searchAnywayView: TextView? = findView(R.id.search_anyway) as TextView?

    init {
        searchAnywayView?.setOnClickListener(
            object : GKOnClickListener() {
                override fun onViewClick(viewId: Int, v: View?) {
                    EventBusHelper.post(CorrectKeywordEvent(sourceId))
                }
            }
        )
    }

    fun bindKeyword(correctedKeyword: String?, originalKeyword: String?) {
        correctedText?.text = "显示的是以下查询字词的结果：$correctedKeyword"
        // The keyword is user input, so it is escaped before going into the HTML text
        val escapedKeyword = originalKeyword?.let { TextUtils.htmlEncode(it) }
        // The original keyword is wrapped in a colored font tag and rendered as HTML, so only the
        // keyword part appears in that color.
        TextViewUtils.setHtmlText(
            searchAnywayView,
            "仍然搜索：<font color=\"#f85f48\">$escapedKeyword</font>"
        )
    }
}
