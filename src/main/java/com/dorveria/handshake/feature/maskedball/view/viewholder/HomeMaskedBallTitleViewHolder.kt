/*
 * Binds a section header on the home screen: title and subtitle text, an action link shown for one
 * particular title, and a placeholder block whose visibility follows a flag. Tapping the action
 * opens the full journal list with a fixed source tag, and tapping the placeholder posts a
 * PlaceholderEventM on the event bus.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventM
import com.dorveria.handshake.journal.list.AllJournalListFragment

class HomeMaskedBallTitleViewHolder(
        itemView: View
) : BaseViewHolder(itemView) {

    private var titleView: TextView? =
            findView(R.id.tvTitle) as TextView?

    private var actionView: TextView? =
            findView(R.id.tvAction) as TextView?

    private var containerLayout: ConstraintLayout? =
            findView(R.id.layoutContainer) as ConstraintLayout?

    private var subtitleView: TextView? =
            findView(R.id.tvSubtitle) as TextView?

    fun updateView(title: String?, subtitle: String?, isPlaceholderShow: Boolean) {

        DebugLog.info("HomeMaskedBallTitleViewHolder", subtitle + isPlaceholderShow.toString())

        titleView?.text = title

        // The action is shown only when the title exactly matches this literal; any other title,
        // null included, hides it.
        if (title == "想聊的主题") {
            actionView?.visibility = View.VISIBLE
        } else {
            actionView?.visibility = View.GONE
        }
        // Both listeners are reattached on every call, even when their views are hidden, so each
        // view always carries a working listener.
        actionView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                AllJournalListFragment.newInstance("home_wanttalk_topic_recommend").postShowEvent()
            }
        })
        subtitleView?.text = subtitle

        containerLayout?.visibility = if (isPlaceholderShow) View.VISIBLE else View.GONE

        containerLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                RxBus.post(PlaceholderEventM())
            }
        })
    }
}
