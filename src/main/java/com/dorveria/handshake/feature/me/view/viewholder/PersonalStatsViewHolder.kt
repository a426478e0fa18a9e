/*
 * Shows four counters from a ParlorStatics object, each written as the number's string form into
 * its own TextView. The views are found once at construction and held as nullable, so safe calls
 * skip any the layout lacks.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.ParlorStatics

class PersonalStatsViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var firstCountView: TextView? = itemView.findViewById(R.id.view_title)
    private var secondCountView: TextView? = itemView.findViewById(R.id.text_view_second_count)
    private var thirdCountView: TextView? = itemView.findViewById(R.id.text_view_third_count)
    private var fourthCountView: TextView? = itemView.findViewById(R.id.text_view_fourth_count)

    fun bindStats(parlorStatics: ParlorStatics?) {
        // A null parlorStatics turns each expression into null.toString(), so every view then
        // reads "null".
        firstCountView?.text = parlorStatics?.firstCount.toString()
        secondCountView?.text = parlorStatics?.secondCount.toString()
        thirdCountView?.text = parlorStatics?.thirdCount.toString()
        fourthCountView?.text = parlorStatics?.fourthCount.toString()
    }
}
