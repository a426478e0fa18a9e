/*
 * Shows why joining a topic by invitation failed: a message, an avatar loaded from the network and
 * optional "listen" and "back" buttons. newInstance writes the message, the button flag and an
 * InviteInfo serialised to JSON into the arguments. onReadArguments then decodes InviteInfo and
 * records the page view, and onInitViews reads the message and flag back. Both click tracking
 * calls attach InviteInfo's ids. The listen button posts a RequestListenRoomEvent tagged with the
 * parent fragment's hashId, so the parent that hosts this page can react to it.
 */
package com.dorveria.handshake.feature.invitation.view.fragement

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.invitation.event.RequestListenRoomEvent
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.CaptainBoard
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import kotlin.collections.firstOrNull
import rx.Observable
import rx.functions.Func1

class InviteFailureFragment : FDFragment() {

    private var iconView: ImageView? = null
    private var messageView: TextView? = null
    private var listenButton: TextView? = null
    private var backButton3: TextView? = null

    private var inviteInfo: InviteInfo? = null
    private var imageOptions: com.nostra13.universalimageloader.core.DisplayImageOptions? = null // 头像图片显示设置

    // Loads the first captain's avatar into iconView
    private fun setupCloseButton() {
        // The request is bound to the fragment lifecycle and added to its subscriptions, and
        // request errors are ignored, so no avatar and no error are shown when the request fails.
        val bind = bindToLifecycle(setupBackButton()).subscribe({
            if (it != null) {
                // The avatar is skipped when the mapper finds no captain (null item) or the
                // captain has no avatar URL.
                it.captainAvatar?.let { avatar ->
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatar, iconView, imageOptions)
                }
            }
        }, IgnoreThrowableAction())
        addSubscription(bind)
    }

    private fun setupBackButton(): Observable<CaptainItem?> {
        val boardService = BoardsClient.getInstance().createService(BoardApi::class.java)
        // The network call runs on the io scheduler, and TopicMapper reduces the returned board to
        // its first captain.
        return boardService.getFlashCaptain().map(TopicMapper).subscribeOn(rx.schedulers.Schedulers.io())
    }

    private fun trackElementClick(elementContent: String?) {
        // This reuses the page name that trackPageView stores on tracker, so clicks are reported
        // under the same page as the view event.
        val pageName = tracker.pageName
        val args = HashMap<String, Any?>()
        args["topic_id"] = inviteInfo?.topicId
        args["topic_name"] = inviteInfo?.topicName
        args["room_id"] = inviteInfo?.roomId
        args["element_content"] = elementContent
        // The immediate inviter goes out as friend_id and the original inviter as inviter_id, the
        // same mapping trackPageView uses for friendId and inviterId.
        args["friend_id"] = inviteInfo?.inviterId
        args["inviter_id"] = inviteInfo?.originInviterId
        SensorsTracker.trackPageClick(
            pageName,
            args
        )
    }

    private fun trackPageView() {
        tracker.pageName = "邀请参局"
        tracker.topicId = inviteInfo?.topicId
        tracker.topicName = inviteInfo?.topicName
        tracker.roomId = inviteInfo?.roomId
        tracker.friendId = inviteInfo?.inviterId
        tracker.inviterId = inviteInfo?.originInviterId
        tracker.track()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        iconView = findView(R.id.iv_avatar)
        setupCloseButton()

        messageView = findView(R.id.tv_invite_msg)
        messageView?.text = arguments?.getString("failure_msg_key")

        listenButton = findView(R.id.tv_go_listen)
        listenButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                trackElementClick("去旁听")
                // pageId stays null when the parent is not an FDFragment, and then nothing is
                // posted. InviteResultFragment handles this event only when pageId equals its own
                // hashId.
                val pageId = (parentFragment as? FDFragment)?.getHashId()
                if (pageId != null) {
                    RxBus.post(RequestListenRoomEvent(pageId))
                }
            }
        })
        // The button is shown only when the flag is present and true, so a missing flag hides it.
        listenButton?.visibility = if (arguments?.getBoolean("show_listen_button_key") == true) View.VISIBLE else View.GONE

        backButton3 = findView(R.id.tv_back)
        backButton3?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                trackElementClick("返回")
                goBack()
            }
        })
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        // The decode size is half of the avatar dimension; for example, a 96 px dimension gives
        // 48.
        val avatarSize = resources.getDimensionPixelOffset(R.dimen.theme_avatar_middle_size) / 2
        imageOptions = BitmapUtils.buildOptions(
            avatarSize,
            ContextCompat.getDrawable(requireContext(), R.color.bg_defalt_avatar)
        )
        val invitation = this.arguments?.getString("sa_data_key")
        if (invitation != null) {
            // This field stays null when no JSON was passed, and then every tracked id is null.
            inviteInfo = Gson().fromJson(invitation, InviteInfo::class.java)
        }
        // trackPageView runs after inviteInfo is decoded, so the page view carries the invitation
        // ids.
        trackPageView()
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_topic_invite_failure

    }

    companion object Factory {
        fun newInstance(message: String?, showListenButton: Boolean, InviteInfo: InviteInfo?): InviteFailureFragment {
            val fragment = InviteFailureFragment()
            val bundle = SensorsBundles.newBundle()
            if (message != null) {
                // Without a message the key is absent, and onInitViews sets the text from a null
                // string.
                bundle.putString("failure_msg_key", message)
            }
            bundle.putBoolean("show_listen_button_key", showListenButton)
            if (InviteInfo != null) {
                // The object is stored as JSON under the key that onReadArguments decodes.
                bundle.putString("sa_data_key", Gson().toJson(InviteInfo))
            }
            fragment.arguments = bundle
            return fragment
        }
    }
   
    /**
     * The SerializedName keys fix the JSON field names used for the trip through the arguments
     * bundle.
     */
    class InviteInfo(
        @SerializedName("topic_id")
        val topicId: String?,
        @SerializedName("topic_name")
        val topicName: String?,
        @SerializedName("room_id")
        val roomId: String?,
        @SerializedName("inviter_id")
        val inviterId: String?,
        @SerializedName("origin_inviter_id")
        val originInviterId: String?,
    )

    private object TopicMapper : Func1<CaptainBoard, CaptainItem> {
        override fun call(board: CaptainBoard): CaptainItem? {
            // This gives null when the board has no captain list or the list is empty.
            return board.captains?.firstOrNull()
        }
    }
    
}
