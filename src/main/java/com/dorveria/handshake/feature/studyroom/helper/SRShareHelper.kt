/*
 * Opens a share dialog when an OrderIndexHolder event whose pageId matches the fragment's hashId
 * arrives on RxBus, such as the one posted by the invite item in SROptionsMenuHelper. The dialog
 * offers four channels: WeChat message, WeChat moments, in-app friend and square. Each chosen key
 * goes to a share method that reads the room id and name from the shared view model. Friend and
 * square shares open a fragment carrying the room id and a text built from the name. WeChat shares
 * send a landing page URL built from the room id, the logged-in user's uid and a channel tag,
 * together with the app logo bitmap. Every share method returns silently when any value it needs
 * is null.
 */
package com.dorveria.handshake.feature.studyroom.helper

import android.graphics.BitmapFactory
import androidx.lifecycle.LifecycleOwner
import com.dorveria.handshake.R
import com.dorveria.handshake.share.ShareChannel
import com.dorveria.handshake.square.model.StudyRoomAssociate
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.SelectFriendListFragment
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.share.view.ShareDialog
import com.dorveria.handshake.feature.square.view.fragment.PublishFragment
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.functions.Action1
import rx.functions.Func1

class SRShareHelper : SRDetailFragmentObserver() {

    /**
     * Passed to ShareDialog.create together with its size, so adding or removing a channel here
     * also changes the count given to the dialog.
     */
    private val shareItems = listOf(
            ShareChannel.wechatMessageChannel(),
            ShareChannel.wechatMomentChannel(),
            ShareChannel.friendInviteChannel(),
            ShareChannel.squareInviteChannel()
    )

    /**
     * Opens the friend picker with a StudyRoomBrief of the room id and a text built from the room
     * name.
     */
    private fun shareToFriend() {
        val viewModel = studyRoomDetailViewModel
        val roomId = viewModel.userInfo?.id ?: return
        val roomName = viewModel.userInfo?.name ?: return

        SelectFriendListFragment
                .create(shareStudyRoom = StudyRoomBrief(roomId, "$roomName”房间，无声陪伴快来一起"))
                .postShowEvent()
    }

    /**
     * Opens the publish page with a StudyRoomAssociate built from the same room id and text as the
     * friend share.
     */
    private fun shareToSquare() {
        val viewModel = studyRoomDetailViewModel
        val roomId = viewModel.userInfo?.id ?: return
        val roomName = viewModel.userInfo?.name ?: return

        val associate = StudyRoomAssociate(roomId, "$roomName”房间，无声陪伴快来一起")
        PublishFragment.build(studyRoomAssociate = associate).postShowEvent()
    }

    /**
     * Needs both an account uid and a fragment, because the uid goes into the landing URL and the
     * fragment's resources supply the logo.
     */
    private fun shareToWechatMoment() {
        val uid = UserSession.getAccount()?.uid ?: return
        val fragment = fragment ?: return

        val viewModel = studyRoomDetailViewModel
        val roomId = viewModel.userInfo?.id ?: return
        val roomName = viewModel.userInfo?.name ?: return

        // Uses the timeline channel tag, the same text for title and description, and true where
        // shareToWechatMessage passes false.
        WeixinHelper.getInstance().shareWebpage(
                WebUrlBuilder.buildStudyRoomLandingUrl(roomId, uid, "timeline"),
                "$roomName”房间，无声陪伴快来一起",
                "$roomName”房间，无声陪伴快来一起",
                BitmapFactory.decodeResource(fragment.resources, R.drawable.ic_share_app_logo),
                true,
                safeId)
    }

    /**
     * Same flow as shareToWechatMoment, but with the friend channel tag and separate title and
     * description texts.
     */
    private fun shareToWechatMessage() {
        val uid = UserSession.getAccount()?.uid ?: return
        val fragment = fragment ?: return

        val viewModel = studyRoomDetailViewModel
        val roomId = viewModel.userInfo?.id ?: return
        val roomName = viewModel.userInfo?.name ?: return

        WeixinHelper.getInstance().shareWebpage(
                WebUrlBuilder.buildStudyRoomLandingUrl(roomId, uid, "friend"),
                "我正在无声房间“$roomName”，来一起吧",
                "在一起但不连麦，各自专注自己的事情",
                BitmapFactory.decodeResource(fragment.resources, R.drawable.ic_share_app_logo),
                false, safeId)
    }

    /**
     * Maps the key returned by the share dialog to one share method.
     */
    private fun handleShareAction(key: String) {
        when (key) {
            "wechat_single_message" -> shareToWechatMessage()
            "wechat_moment" -> shareToWechatMoment()
            "hand_shake_friend" -> shareToFriend()
            "hand_shake_square" -> shareToSquare()
            else -> showToast("TODO")
        }
    }

    /**
     * Returns before creating the dialog when the view model is unset, because every share method
     * reads studyRoomDetailViewModel directly.
     */
    private fun showShareDialog() {
        if (hasViewModel().not()) return
        ShareDialog.create(shareItems, shareItems.size).getResultSubject()
                .subscribe(Consumer<String> { key -> handleShareAction(key) }, Consumer<Throwable> { }, Action { })
    }

    /**
     * Subscribes after super.onCreate has had the chance to set the view model; the subscription
     * is bound to the fragment lifecycle.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val fragment = fragment ?: return
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(OrderIndexHolder::class.java)
                .filter(ShareEventFilter(fragment)))
                .subscribe(Action1<OrderIndexHolder> {
                    showShareDialog()
                }, EmptyAction()))
    }

    /**
     * Uses the same rule as the seat filter: it passes an event only when its pageId equals the
     * fragment's hashId.
     */
    private class ShareEventFilter(private val fragment: FDFragment) : Func1<OrderIndexHolder, Boolean> {

        override fun call(event: OrderIndexHolder): Boolean {
            return event.pageId == fragment.hashId
        }
    }
}
