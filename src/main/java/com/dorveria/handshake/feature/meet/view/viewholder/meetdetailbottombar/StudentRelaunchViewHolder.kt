/*
 * Binds a relaunch button for a student and routes its click through a gate. With no mentor
 * nothing happens, and a mentor that BadgeResourceMapper marks as not allowed to relaunch gets a
 * toast. Any other mentor leads to a RelaunchEvent posted on the RxBus with this holder's pageId.
 * The listener captures the mentor, slots and sourceId passed to bind, so a later bind replaces
 * them.
 */
package com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar

import android.view.View
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.module.appointment.data.event.RelaunchEvent
import com.dorveria.handshake.module.mentor.relaunch.rule.util.BadgeResourceMapper
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.text.Toaster as ToastUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.scheduleapi.model.RelaunchSlot
import com.dorveria.handshake.mentorapi.model.MentorSearchResult

/** 学生重新发起约见 ViewHolder */
class StudentRelaunchViewHolder(
        view: View,
        private val tracker: ScreenViewHelper?,
        private val pageId: Int
) : BaseViewHolder(view) {
    //重新发起
    private var relaunchView: TextView? = findView(R.id.tv_relaunch) as TextView?

    fun bind(mentor: MentorSearchResult?, slots: List<RelaunchSlot>?, sourceId: Int?) {
        val relaunchProperties = HashMap<String, Any>(1)
        relaunchProperties["element_content"] = "重新发起"
        AnalyticsTracker.setViewProperties(relaunchView, tracker, relaunchProperties)
        relaunchView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                relaunch(mentor, slots, sourceId, tracker)
            }
        })
    }

    private fun relaunch(
            mentor: MentorSearchResult?,
            slots: List<RelaunchSlot>?,
            sourceId: Int?,
            screenTracker: ScreenViewHelper?
    ) {
        // Built as a lambda so that the isMsuMentor check and the string lookup run only on the
        // refused path, choosing one of two messages by mentor type.
        val notAllowedMessage: () -> String = {
            val resourceId = if (BadgeResourceMapper.isMsuMentor(mentor)) {
                R.string.msg_not_allow_relaunch_msu_for_mentor
            } else {
                R.string.msg_not_allow_relaunch_agut_for_mentor
            }
            itemView.resources.getString(resourceId)
        }

        // A null mentor ends the click silently, with no toast and no event.
        mentor ?: return
        if (BadgeResourceMapper.isNotAllowRelaunch(mentor)) {
            ToastUtils.show(notAllowedMessage())
            return
        }
        // The constructor's tracker travels inside the event, and slots and sourceId are passed
        // through unchanged, even when null.
        EventBus.post(RelaunchEvent(pageId, mentor, slots, sourceId, screenTracker))
    }
}
