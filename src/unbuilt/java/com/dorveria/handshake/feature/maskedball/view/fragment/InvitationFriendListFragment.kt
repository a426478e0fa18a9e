/*
 * Lets the user pick friends from a paged friend list and send each of them an invitation. Pages
 * come from FriendApi through requestPage. Selection toggles arrive as FriendSelectedEvent on the
 * event bus and are stored in the FriendDataHelper's selectedList. That same list drives the
 * confirm button's enabled state and the checked state of the visible rows. restoreState must fill
 * invitationInfo from the arguments before confirm is tapped. Confirm then creates one invitation
 * code for all receivers and sends each friend a chat message, followed by a room invite once that
 * message succeeds.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.model.SendInvitationBody
import com.dorveria.handshake.api.service.RoomInviteApi
import com.dorveria.handshake.feature.common.model.helper.UserSession as CurrentUserHolder
import com.dorveria.handshake.feature.chat.decoration.SkipLastItemDecoration as ListDividerDecoration
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.action.EmptyAction as SuccessAction
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.maskedball.model.ChatInviteMessage as InvitationMessage
import com.dorveria.handshake.room.model.SearchState as FriendDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.FriendSelectedEvent
import com.dorveria.handshake.feature.maskedball.model.chat.ShareHelper as InvitationRequest
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender as InvitationSender
import com.dorveria.handshake.groupchat.adapter.FriendListAdapter as InvitationFriendAdapter
import com.dorveria.handshake.feature.maskedball.view.viewholder.InvitationFriendViewHolder
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager as ApiClient
import com.dorveria.handshake.contactapi.model.Relationship as FriendItem
import com.dorveria.handshake.flashtalk.service.FriendApi
import java.lang.reflect.Type
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 发送邀请给用户好友
 */
class InvitationFriendListFragment : SingleDataListFragment<FriendItem, InvitationFriendViewHolder>() {
    /**
     * Read from the arguments in restoreState; while it is null, sendInvitations returns without
     * sending anything.
     */
    private var invitationInfo: InvitationInfo? = null

    /**
     * Set in loadData and cleared in onDestroyView2; while it is null, loadDelayed has no effect.
     */
    private var confirmButton: TextView? = null

    override fun getLayoutId() = R.layout.fragment_invitation_friend_list

    override fun getRecyclerViewId() = R.id.recycler_view

    override fun onDestroyView2() {
        super.onDestroyView2()
        confirmButton = null
    }

    override fun subscribeSelectionEvents() {
        super.subscribeSelectionEvents()
        // Only events for this page's id that carry a friend get through; bindLifecycle and
        // addSubscription tie the subscription to the fragment.
        addSubscription(bindLifecycle(EventBus.observe(FriendSelectedEvent::class.java)
            .filter{ it.pageId == getPageId() && it.friend != null }
        )
            .subscribe(Action1 { event ->
                (dataHelper as? FriendDataHelper)?.let { friendDataHelper ->
                    val isHit = friendDataHelper.selectedList?.contains(event.friend) == true
                    // The toggle result says whether the selection really changed; for example,
                    // with 9 friends selected, tapping a tenth shows the toast, yields false and
                    // leaves the UI unchanged.
                    val isChanged = if (isHit) {
                        friendDataHelper.removeSelected(event.friend!!)
                    } else {
                        val LIMIT_COUNT = 9 // 单次最多可邀请的好友数量.
                        // A null selectedList counts as 0, so the first pick is always accepted.
                        if ((friendDataHelper.selectedList?.size ?: 0) < LIMIT_COUNT) {
                            friendDataHelper.addSelected(event.friend!!)
                        } else {
                            showToast("一次最多可向${LIMIT_COUNT}位好友发出邀请")
                            false
                        }
                    }
                    if (isChanged) {
                        // 刷新按钮状态及对应 item 的选中状态
                        loadDelayed()
                        // The row's new checked state is the opposite of the old membership:
                        // removed means false and added means true.
                        setFriendSelected(event.friend, !isHit)
                    }
                }
            }, ErrorAction())
        )
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        recyclerView?.let {
            it.addItemDecoration(
                ListDividerDecoration(
                    it.context,
                    LinearLayoutManager.VERTICAL,
                    R.drawable.bg_list_divider_e2e3e5
                )
            )
        }
    }

    override fun createDataHelper(): DataHelper<FriendItem> = FriendDataHelper()

    /**
     * TypeToken keeps the full generic type, which a plain class literal would lose to erasure.
     */
    override fun getDataHelperType(): Type = object : TypeToken<FriendDataHelper?>() {}.type

    override fun getPagerHelperType(): Type = object : TypeToken<PagerHelper<FriendItem>?>() {}.type

    /**
     * Only page and perPage reach the request; offset and count are ignored.
     */
    override fun requestPage(page: Int?, perPage: Int?, offset: Int?, count: Int?): Observable<List<FriendItem>> {
        return fetchFriendPage(page, perPage)
    }

    private fun fetchFriendPage(page: Int?, perPage: Int?): Observable<List<FriendItem>> {
        // The first getFriends argument is passed as null, and the work runs on the io scheduler.
        // Null entries are dropped from each page.
        return ApiClient.getClient().create(FriendApi::class.java).getFriends(null, page, perPage)
            .subscribeOn(Schedulers.io())
            .map { it.filterNotNull().toMutableList() }
    }

    /**
     * Sends a type-0 room invite to one uid. The result goes to SuccessAction and errors go to
     * ErrorAction, so nothing here reacts to the outcome.
     */
    private fun sendRoomInvite(id: String?) {
        val ri = ApiManager.getClient().create(RoomInviteApi::class.java)
        val body = SendInvitationBody()
        body.setToUid(id)
        body.setType(0)
        addSubscription(
            bindLifecycle(
                ri.invite(null, body)
                    .subscribeOn(Schedulers.io())
            )
                .subscribe(SuccessAction(), ErrorAction())
        )
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        setTitle(R.color.white_100)
        setHeaderVisibility(View.GONE)
        setHeaderBackground(R.color.white_100)
        confirmButton = findViewById(R.id.text_view_confirm)
        // 重置一下
        loadDelayed()
        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onClick(id: Int, v: View?) {
                // Keeps only friends with a non-empty uid and chatId, because the send path uses
                // uid for the receivers and chatId as the message target.
                val selectionList = (dataHelper as? FriendDataHelper)?.let { friendDataHelper ->
                    friendDataHelper.selectedList?.filter { friend ->
                        friend.toUserProfile.uid.isNullOrEmpty().not() && friend.toUserProfile.chatId.isNullOrEmpty().not()
                    }
                }
                sendInvitations(this@InvitationFriendListFragment.invitationInfo, selectionList)
            }
        })
    }

    private fun loadDelayed() { // 按已选好友刷新确认按钮的可用状态.
        // The button is enabled only for a non-null, non-empty selectedList; a helper that is not
        // a FriendDataHelper leaves it disabled.
        confirmButton?.isEnabled = !(dataHelper as? FriendDataHelper)?.selectedList.isNullOrEmpty()
    }

    override fun createAdapter(): BaseListAdapter<FriendItem, InvitationFriendViewHolder> {
        // The adapter gets the same helper and page id that the event filter and the selection
        // logic rely on.
        return InvitationFriendAdapter(dataHelper as? FriendDataHelper, getPageId(), screenViewHelper)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        arguments?.let {
            // A missing or non-InvitationInfo argument leaves invitationInfo unchanged.
            invitationInfo = it.getSerializable(INVITATION_INFO) as? InvitationInfo
        }
        screenViewHelper.let {
            it.setScreenName("选择好友")
            it.setInvitableType(invitationInfo?.invitableType)
            it.setHallUid(invitationInfo?.hallUid)
            // Unlike the other setters, which may receive null, setInvitableUid is called only
            // when a uid exists.
            invitationInfo?.invitableUid?.let { uid -> it.setInvitableUid(uid) }
            it.setSourceName(invitationInfo?.sourceName)
            it.setTopicUid(invitationInfo?.topicUid)
            it.setPosition(invitationInfo?.position)
            // The screen view is reported only after every field has been set.
            it.reportScreenView() // 触发上报
        }
    }

    /**
     * Only view holders between the first and last visible positions are updated.
     */
    private fun setFriendSelected(friend: FriendItem?, isChecked: Boolean) {
        // Rows match by equality of getRelationship() with the friend. The return leaves the whole
        // function at the first match, so at most one holder is updated.
        recyclerView?.let { r ->
            (r.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                for (i in layoutManager.findFirstVisibleItemPosition() .. layoutManager.findLastVisibleItemPosition()) {
                    val h: RecyclerView.ViewHolder? = r.findViewHolderForAdapterPosition(i)
                    (h as? InvitationFriendViewHolder)?.let { holder ->
                        if (holder.getRelationship() == friend) {
                            holder.setSelectedState(isChecked)
                            return // 立即终止当前遍历.
                        }
                    }
                }
            }
        }
    }

    private fun sendInvitations(invitationInfo: InvitationInfo?, items: List<FriendItem>?) {
        // A null info or an empty list, for example when every selected friend was filtered out,
        // sends nothing and keeps the page open.
        if (invitationInfo == null || items.isNullOrEmpty()) {
            return
        }
        val invitableType = invitationInfo.invitableType
        // The invitable uid goes to the request only for join-room invitations; topic invitations
        // pass null.
        val invitableCode: String? = if (invitationInfo.isJoinRoom) invitationInfo.invitableUid else null
        // All receivers share the single invitation created below.
        val receivers = items.map { i -> i.toUserProfile?.uid!! }
        addSubscription(bindLifecycle(
            InvitationRequest.createInvitation(
                "app",
                "unknown",
                invitableType = invitableType,
                invitableUid = invitableCode,
                receiverUids = receivers
            )
        )
            .subscribe(Action1 { model ->
                val invitationCode: String? = model?.invitationCode
                // Without a code, no messages go out, no toast appears and the page stays open.
                if (invitationCode.isNullOrEmpty()) {
                    return@Action1
                }
                // Sends the messages first, then confirms with a toast and closes the page.
                sendFriendInvitations(invitationInfo, items, invitationCode)
                showToast("已发送")
                finishPage()
            }, ErrorAction())
        )
    }

    /**
     * Builds one message per friend. isJoinRoom picks the pair: true gives
     * "invite_joining_room"/"join_room", and false gives "invite_applying_topic"/"topic_apply".
     * Missing info fields become empty strings through orEmpty.
     */
    private fun sendFriendInvitations(invitationInfo: InvitationInfo, items: List<FriendItem>, invitationCode: String) {
        items.forEach { item ->
            var name = item.toUserProfile?.chatId!!
            val isMatching = invitationInfo.isJoinRoom
            val from = if (isMatching) "invite_joining_room" else "invite_applying_topic"
            var fromUserName = CurrentUserHolder.getCurrentUser()?.nickname.orEmpty()
            val hallUid = invitationInfo.hallUid.orEmpty()
            var roomUid = invitationInfo.roomUid.orEmpty()
            var topicUid = invitationInfo.topicUid.orEmpty()
            var inviterUid = invitationInfo.inviterUid.orEmpty() //发送给某人邀请的某人
            val invitableType = if (isMatching) "join_room" else "topic_apply"
            val message = InvitationMessage(
                from = from,
                fromUserName = fromUserName,
                hallUid = hallUid,
                roomUid =  roomUid,
                topicId =  topicUid,
                inviterUid =  inviterUid,
                invitableType = invitableType,
                invitationCode = invitationCode
            )
            val userId = CurrentUserHolder.getCurrentUser()?.uid
            val dbId = item.toUserProfile.uid
            // The message goes to the friend's chatId, naming the current user as sender and the
            // friend's uid as receiver. This subscription is not passed to addSubscription.
            InvitationSender.sendInvitation(name, message, senderUid = userId, receiverUid = dbId)
                .subscribe(Action1 {
                    // A room invite to the same uid follows only after that friend's message
                    // succeeds, so each friend gets two requests in that order.
                    sendRoomInvite(item.toUserProfile.uid)
                }, ErrorAction())
        }

    }

    companion object {
        /**
         * The argument key that restoreState reads the InvitationInfo from.
         */
        private const val INVITATION_INFO = "invitation_info"
    }
}
