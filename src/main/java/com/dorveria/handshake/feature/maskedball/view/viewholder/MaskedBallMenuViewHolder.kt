/*
 * Shows one menu entry and reports taps through the callback with the key passed at bind time.
 * Each `bindMenu` call also fires a tracking event whose `element_content` is the shown title, so
 * every bind counts as an exposure.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import java.util.HashMap

class MaskedBallMenuViewHolder(itemView: View, itemClickCallBack: (item: String?) -> Unit, private val trackingEvent: SensorsEventParams?) :
    BaseViewHolder(itemView) {

    private val titleView: TextView? = findViewById<TextView>(R.id.title_view)
    /**
     * Holds the key from the latest bind, so a recycled holder reports the row it now shows.
     */
    private var selectedItem: String? = null

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(id: Int, view: View) {
            itemClickCallBack(selectedItem)
        }
    }

    fun bindMenu(key: String, title: String?) {
        selectedItem = key
        titleView?.text = title
        val properties = HashMap<String, Any?>(1)
        properties["element_content"] = title
        SensorsTracker.trackEvent(itemView, trackingEvent, properties)
        // Sets the same listener object on every bind; only `selectedItem` changes between rows.
        itemView.setOnClickListener(clickListener)
    }
}
