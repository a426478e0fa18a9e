/*
 * Opens a say-hello dialog when a gift target event belongs to this fragment, and marks a room
 * member as greeted when a place event for the current room arrives. Both listeners are subscribed
 * in onFragmentCreated, are tied to the fragment's lifecycle and ignore errors. Room and user
 * values are read from the hosting GroupChatDetailFragment each time they are needed, so they are
 * null whenever that fragment is missing or of another type.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import com.dorveria.handshake.board.model.PlaceInfo
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.blinddate.model.helper.GiftTarget
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.SayHelloDialogFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.room.model.RoomState
import rx.functions.Func1

/**
 * 声聊房打招呼辅助类 <br>
 */
class AudioRoomSayHelloHelper: FdFragmentObserver() {

    /**
     * Each of these getters re-reads the fragment on every access rather than caching, so a value
     * can change between calls.
     */
    private val roomId: String?
        get() {
            return roomModel?.roomDetail?.room?.id
        }

    private val currentUserId: String?
        get() = (fragment as? GroupChatDetailFragment)?.topicId

    private val isRoomOpen: Boolean?
        get() = roomModel?.isCrowdMember

    private val chatKey: String?
        get() = (fragment as? GroupChatDetailFragment)?.applicationId

    private val roomModel: RoomState?
        get() = (fragment as? GroupChatDetailFragment)?.roomState

    override fun onFragmentCreated() {
        super.onFragmentCreated()
        // With no fragment attached, neither listener is subscribed.
        val f = fragment ?: return

        // Only gift targets whose pageId equals this fragment's hashId start a greeting. Both
        // streams end with the fragment's lifecycle, and their errors are ignored.
        f.addSubscription(f.bindToLifecycle(RxBus
            .observe(GiftTarget::class.java)
            .filter(FragmentMatchFilter(f)))
            .subscribe({ sendSayHello(it.toUserId) }, IgnoreThrowableAction())
        )

        // The label is passed as the destination id and verified as the status.
        f.addSubscription(f.bindToLifecycle(RxBus
            .observe(PlaceInfo::class.java)
            .filter { it.code == roomId }) //过滤非当前房间的数据
            .subscribe({
                updateSayHelloState(it.label, it.verified)
            }, IgnoreThrowableAction()))

    }

    /**
     * 打招呼
     * @param userId String - 用户 userId
     */
    private fun sendSayHello(userId: String) {
        // Each required value is checked in turn; the first null or empty one ends the call
        // silently with no dialog.
        val roomId = roomId
        if (roomId.isNullOrEmpty()) {
            return
        }

        val currentUserId = currentUserId
        if (currentUserId.isNullOrEmpty()) {
            return
        }

        // The member is looked up by the gift target's user id; an unknown user yields no dialog.
        val targetMember = roomModel?.findMemberProfile(userId) ?: return
        val targetNickname = targetMember.userNickname
        val targetEmchatId = targetMember.userProfile?.emchatId
        if (targetEmchatId.isNullOrEmpty() || targetNickname.isNullOrEmpty()) {
            return
        }

        // When there is no room state, isRoomOpen is null and true is passed instead.
        SayHelloDialogFragment
            .newInstance(chatKey, targetNickname, currentUserId, targetEmchatId, userId, roomId, isRoomOpen ?: true)
            .postEmptyEvent()
    }

    /**
     * 更新打招呼状态
     * @param destEmchatId String? - 目标人的id
     * @param status Boolean? - 打招呼状态
     */
    private fun updateSayHelloState(destEmchatId: String?, status: Boolean?) {
        if (destEmchatId.isNullOrEmpty() || status == null) {
            return
        }

        // 仅在状态为 false 时标记为已打招呼
        if (status) {
            return
        }
        // Here the lookup is given the destination id; if no member matches, nothing changes.
        roomModel?.findMemberProfile(destEmchatId)?.setIsHello(true)
    }

    /**
     * Compares against the fragment captured when the filter was built.
     */
    private class FragmentMatchFilter(private val fragment: FDFragment) : Func1<GiftTarget, Boolean> {
        override fun call(giftTarget: GiftTarget): Boolean {
            return giftTarget.pageId == fragment.hashId
        }
    }
}
