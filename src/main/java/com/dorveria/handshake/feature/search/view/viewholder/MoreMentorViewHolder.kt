/*
 * Footer row under mentor search results with a single "more" button. Everything happens in init:
 * the button gets analytics properties with element "行家" and category "查看更多", and a click posts a
 * SearchMoreEvent for this sourceId with type "mentor". There is no bind method, so the row looks
 * the same at every position.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.domain.search.core.event.SearchMoreEvent
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class MoreMentorViewHolder(itemView: View, sourceId: Int, saAppViewScreenHelper: ScreenViewHelper) : BaseViewHolder(itemView) {

    private val moreButton: TextView? = findView(R.id.button_more) as TextView?

    init {
        val params = HashMap<String, Any>()
        params["element_content"] = "行家"
        params["category_content"] = "查看更多"
        AnalyticsTracker.setViewProperties(moreButton, saAppViewScreenHelper, params)
        moreButton?.setOnClickListener(
            object : GKOnClickListener() {
                override fun onViewClick(viewId: Int, v: View?) {
                    // sourceId is captured from the constructor, so each click reports the screen
                    // this holder was built for.
                    EventBusHelper.post(SearchMoreEvent(sourceId, "mentor"))
                }
            }
        )
    }
}
