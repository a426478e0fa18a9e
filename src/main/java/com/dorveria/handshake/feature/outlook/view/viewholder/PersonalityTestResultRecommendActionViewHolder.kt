/*
 * Binds a one-button row whose label, background and click target depend on whether a group id is
 * present. With a non-empty id, a click opens MaskedBallGroupDetailFragment for that group with
 * sectionId "result". With no id, a click posts a GoHomeEvent instance on EventDispatcher. bind
 * stores the id in a field that the shared click listener reads when the click happens, so the
 * latest bind decides what a click does.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventDispatcher
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.resource.holder.ResIdHolder as GoHomeEvent

class PersonalityTestResultRecommendActionViewHolder(view: View) : BaseViewHolder(view) {

    private var groupId: String? = null

    private val actionButton = findViewById<TextView>(R.id.action_btn)

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(id: Int, view: View) {
            // This is plain let, not ?.let, so the block runs even for a null id. Null and "" both
            // take the first branch.
            groupId.let {
                when {
                    it.isNullOrEmpty() -> {
                        EventDispatcher.post(GoHomeEvent())
                    }
                    else -> MaskedBallGroupDetailFragment.newInstance(
                        it,
                        sectionId = "result"
                    ).start()
                }
            }
        }
    }

    fun bind(groupId: String?) {
        this.groupId = groupId
        actionButton?.apply {
            when {
                groupId.isNullOrEmpty() -> {
                    text = "去首页"
                    setBackgroundResource(R.drawable.bg_more)
                }
                else -> {
                    text = "去报名"
                    setBackgroundResource(R.drawable.bg_black_radius_20)
                }
            }

            // The same listener instance is set on every bind; it chooses its action per click
            // from groupId.
            setOnClickListener(clickListener)
        }
    }
}
