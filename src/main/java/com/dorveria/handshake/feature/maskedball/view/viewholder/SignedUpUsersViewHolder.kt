/*
 * Fills the signed-up section: a fixed title, the users' list shown through a constraint group
 * only when there are users, the action-item list, the sign-up count and the leader-count text.
 * Both lists get new adapters on each bind and share the same tracking helper. The second bind
 * maps MaskedBallListData fields onto the first. When eventId is set, every bind posts a
 * CountHolder on RxBus, so rebinding posts again.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as SaAppViewScreenHelper
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.CountHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallListAdapter
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallMemberAppliedInfoAdapter
import com.dorveria.handshake.model4.ActionItem
import com.dorveria.handshake.model4.ChatUserBrief

/**
 * 已报名的用户信息
 * */
class SignedUpUsersViewHolder(
        itemView: View,
        private val eventId: Int? = null,
        private val saAppViewScreenHelper: SaAppViewScreenHelper = SaAppViewScreenHelper()) : BaseViewHolder(itemView) {

    private var title = findView(R.id.title) as TextView?

    private var group = findView(R.id.group) as Group?

    private var teamList = findView(R.id.teamList) as RecyclerView?

    private var memberList = findView(R.id.memberList) as RecyclerView?

    /**
     * 已报名人数
     * */
    private var countText = findView(R.id.countText) as TextView?

    /**
     * 小队长涉及的文本
     * */
    private var leaderCountText = findView(R.id.leaderCountText) as TextView?

    init {
        // Only memberList is marked fixed-size; teamList is not.
        memberList?.setHasFixedSize(true)
    }

    /**
     * Copies the items into a new ListModel, which is the type both adapters take.
     */
    private fun wrapList(list: List<ActionItem>): ListModel<ActionItem> {
        val bodyList = ListModel<ActionItem>()
        bodyList.appendData(list)
        return bodyList
    }

    @SuppressLint("SetTextI18n")
    fun bind(count: Int?, actions: List<ActionItem>?, users: List<ChatUserBrief>?, leaderCount: Int? = null) {
        title?.text = "谁报名了"
        // toList makes a copy, so the adapter's data is not tied to the caller's list.
        val userList = users?.toList()
        if (!userList.isNullOrEmpty()) {
            group?.visibility = View.VISIBLE
            teamList?.let {
                val bodyList = ListModel<ChatUserBrief>()
                bodyList.appendData(userList)
                it.adapter = MaskedBallListAdapter(bodyList, saAppViewScreenHelper)
            }
        } else {
            // An empty or null user list hides the group and leaves teamList's previous adapter in
            // place.
            group?.visibility = View.GONE
        }
        // Null actions become an empty list, so this adapter is still replaced on every bind.
        memberList?.adapter = MaskedBallMemberAppliedInfoAdapter(wrapList(actions ?: emptyList()), saAppViewScreenHelper)
        // A null count is shown as 0.
        countText?.text = "${count ?: 0}人已报名"
        // A null leaderCount sets the text to null, clearing anything shown before.
        leaderCountText?.text = leaderCount?.let { "(本场已有${it}位小队长报名)" }
        eventId?.let { RxBus.post(CountHolder(it)) }
    }

    fun bind(appliedInfo: MaskedBallListData?) {
        // position is passed as the count and limit as the leader count; a null appliedInfo sends
        // nulls throughout.
        bind(appliedInfo?.position, appliedInfo?.applyTags, appliedInfo?.applyRelations, appliedInfo?.limit)
    }
}
