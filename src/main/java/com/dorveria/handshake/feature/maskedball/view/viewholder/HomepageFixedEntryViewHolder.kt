/*
 * Handles the homepage row of fixed entrances and the notice badge on the masked-ball entry. The
 * masked-ball entry posts two bus events, and the study-room entry opens its list fragment. The
 * spy entry runs login, punishment, call and conference checks in that order before opening the
 * spy hall, and records a click event. `bindStatus` is called separately with the bar info and
 * decides the badge text, colour and visibility.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.model.datahelper.HomepageBarEntryInfo
import com.dorveria.handshake.feature.maskedball.view.helper.MemberCount
import com.dorveria.handshake.feature.maskedball.view.helper.ObjectHolder
import com.dorveria.handshake.feature.spy.detail.SpyHallFragment
import com.dorveria.handshake.feature.studyroom.view.fragment.ListStudyRoomFragment

/**
 * Homepage row of fixed entrances. Only the masked-ball click uses pageId.
 */
class HomepageFixedEntryViewHolder(
        itemView: View,
         pageId: Int
) : BaseViewHolder(itemView) {

    private val noticeView = findView<AppCompatTextView>(R.id.textView_maskedball_notice)

    init {
        findView<View>(R.id.entrance_masked_ball).setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(v: Int, view: View?) {
                        // Posts MemberCount carrying pageId before posting ObjectHolder.
                        RxBus.post(MemberCount(pageId))
                        RxBus.post(ObjectHolder)
                    }
                })

        findView<View>(R.id.entrance_study_room).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                ListStudyRoomFragment.newInstance().postShowEvent()
            }
        })

        findView<View>(R.id.entrance_spy).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                // The tracking call runs after `enterRoom` whether or not the room was actually
                // opened.
                enterRoom()
                trackEvent("谁是卧底")
            }
        })
    }

    private fun trackEvent(scene: String){
        SensorsTracker.trackPageClick("首页", mapOf("element_content" to scene))
    }

    /**
     * Only the punish types "black" and "shutup" block entry; a null account or a null punish type
     * passes this check.
     */
    private fun isNotMuted(): Boolean {
        val account = UserSession.account
        if (!(account?.punishType == "black" || account?.punishType == "shutup")) {
            return true
        }

        showToast("你已被禁言，无法进入")
        return false
    }

    /**
     * This check and `isNotInConference` show the same toast text; both read the current singleton
     * state at tap time.
     */
    private fun isNotInCall(): Boolean {
        val isInCall = CallConferenceHelper.currentCall
        if (isInCall != null) {
            showToast("你正在连麦中，无法进入")
            return false
        }
        return true
    }

    private fun isNotInConference(): Boolean {
        val isConference = ConferenceHelper.currentConference
        if (isConference != null) {
            showToast("你正在连麦中，无法进入")
            return false
        }
        return true
    }

    private fun enterRoom() {
        // `&&` stops at the first failing check, so at most one blocking toast appears. If
        // `requireLogin` returns false, none of the later checks run.
        if (UserSession.requireLogin() && isNotMuted() && isNotInCall() && isNotInConference()) {
            SpyHallFragment.createFragment().postShowEvent()
        }
    }

    private fun showToast(msg: String) {
        Toast.makeText(itemView.context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * An unread count above 0 takes precedence and returns early with the bar colour. Otherwise
     * membership shows "在座" in the notice colour. A null argument, a zero count or a non-member
     * hides the notice. The compound drawable tint is set to the same colour as the text.
     */
    fun bindStatus(barEntryInfo: HomepageBarEntryInfo?) {
        noticeView?.let {
            val unreadCount = barEntryInfo?.unreadCount
            if (unreadCount != null && unreadCount > 0) {
                it.text = "有新消息"
                TextViewUtils.setTextColorResource(it, R.color.featureMaskedBallBarTextColor)
                TextViewCompat.setCompoundDrawableTintList(it, ContextCompat.getColorStateList(it.context,
                        R.color.featureMaskedBallBarTextColor))
                it.visibility = View.VISIBLE
                return
            }
            val isMember = barEntryInfo?.entry?.bar?.isMember == true
            if (isMember) {
                it.text = "在座"
                TextViewUtils.setTextColorResource(it, R.color.featureMaskedBallNoticeTextColor)
                TextViewCompat.setCompoundDrawableTintList(it, ContextCompat.getColorStateList(it.context,
                        R.color.featureMaskedBallNoticeTextColor))
                it.visibility = View.VISIBLE

            } else {
                it.visibility = View.GONE
            }
        }
    }
}
