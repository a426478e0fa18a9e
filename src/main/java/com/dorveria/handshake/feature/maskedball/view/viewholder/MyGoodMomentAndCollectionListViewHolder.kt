/*
 * Drives the entry row that links to the highlight-moment list and the collection list, with a
 * count badge and a red dot read from a stored flag. Each updateView call refreshes both
 * indicators and reattaches both click handlers.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.BooleanStateEvent
import com.dorveria.handshake.feature.maskedball.view.fragment.MyCollectionFragment
import com.dorveria.handshake.feature.moment.view.fragment.HighlightMomentFragment

class MyGoodMomentAndCollectionListViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val momentLayout = itemView.findViewById<ConstraintLayout>(R.id.my_highlight_moment)
    private val countView = itemView.findViewById<TextView>(R.id.count)
    private val redDotView = itemView.findViewById<View>(R.id.red_dot)

    private val collectionLayout = itemView.findViewById<ConstraintLayout>(R.id.my_collection_topic)

    fun updateView(count: Int){
        // The badge appears only for a positive count, so 3 shows "3" while 0 or a negative count
        // hides it.
        if (count > 0) {
            countView?.visibility = View.VISIBLE
            countView?.text = "$count"
        } else {
            countView?.visibility = View.GONE
        }

        // The dot follows a boolean kept in PrefsStore, which the moment click below sets to
        // false.
        redDotView?.visibility = if (PrefsStore.instance.getBoolean("has_new_good_moment_show_red_idot")) {
            View.VISIBLE
        } else {
            View.GONE
        }

        momentLayout?.setOnClickListener(object: GKOnClickListener(){
            override fun onViewClicked(clickIndex: Int, view: View?) {
                HighlightMomentFragment.newInstance().postShowEvent()
                // Clearing the flag and posting BooleanStateEvent(false) after opening the list
                // lets RxBus subscribers hide their own dots. This holder's dot is not hidden here
                // directly, only when updateView next reads the flag.
                PrefsStore.instance.putBoolean("has_new_good_moment_show_red_idot", false)
                RxBus.post(BooleanStateEvent(false))
            }
        })

        collectionLayout?.setOnClickListener(object: GKOnClickListener(){
            override fun onViewClicked(clickIndex: Int, view: View?) {
                MyCollectionFragment.newInstance().postShowEvent()
            }
        })
    }
}
