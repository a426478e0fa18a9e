/*
 * Homepage search header with two tap targets. The search box opens MaskedBallSearchFragment
 * through its show event. The tab text posts a MaskedBallPositionHolder built from the
 * constructor's pageId onto RxBus. setSearchText replaces the box text only when given non-empty
 * input.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedballsearch.view.fragment.MaskedBallSearchFragment

class HomepageSearchEntranceViewHolder(itemView: View, pageId: Int) : BaseViewHolder(itemView) {

    /**
     * Nullable lookup; a layout without search_box loses both the tap action and the text updates.
     */
    private val searchBox: TextView? = findView(R.id.search_box)

    init {
        searchBox?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View?) {
                MaskedBallSearchFragment.newInstance().postShowEvent()
            }
        })
        findView<TextView>(R.id.tab_search_text_view)?.setOnClickListener(object : GKOnClickListener() {
            // Every tap posts the fixed pageId given to the constructor.
            override fun onViewClicked(position: Int, view: View?) {
                RxBus.post(MaskedBallPositionHolder(pageId))

            }
        })
    }

    fun setSearchText(str: String?) {
        // Null or empty input keeps whatever the box already shows instead of blanking it.
        if (str.isNullOrEmpty()) return
        searchBox?.text = str
    }
}
