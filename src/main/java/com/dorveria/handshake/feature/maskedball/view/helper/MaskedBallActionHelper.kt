/*
 * Routes the options a user picks in a masked-ball chat page's popup menu, plus related bus
 * events, to screens, network calls, confirmation dialogs, shares and analytics events. The host
 * fragment first stores chat state with setChatInfo and then calls bindEvents, which subscribes to
 * RxBus events aimed at this page, matched by hashId or by container id. Menu events go to
 * handleChoseEvent, which switches on the option string. Invites run through inviteFriend,
 * InviteDialog and handleChannel, then a WeChat or square pipeline that first creates an
 * invitation through ShareHelper. Quits confirm in a dialog, call MaskedBallApi, post PairWithFlag
 * and ask the fragment to go back, while the tracking helpers read whatever fields the latest
 * setChatInfo call left behind.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.graphics.BitmapFactory
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.text.FragmentDelegate
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.dialogfragment.ShareWXWebpageDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.SelectFriendListFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.TopicInfo
import com.dorveria.handshake.feature.maskedball.controller.helper.InvitationShareHelper
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.chat.ShareHelper
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.event.UserCountEvent
import com.dorveria.handshake.feature.maskedball.view.dialog.InviteDialog
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallRoomDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTopicFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTopicListFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.QuickStartGroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.SayHelloFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.SensorsTopicLite
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.feature.square.view.fragment.PublishFragment
import com.dorveria.handshake.feature.tucao.TucaoFragment
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.network.api2.PrivilegeApi as Mentorflashtalkv3Api
import com.dorveria.handshake.model5.ChatCreateResult
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.PrivacySettings
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.IntEvent as WeixinShareBackEvent
import com.dorveria.handshake.calendar.CalendarEventHelper
import com.dorveria.handshake.file.FileDownloadHelper as ImageDownloader
import com.dorveria.handshake.workflow.filter.FilterParams as ListPopupOptionChoseEvent
import com.dorveria.handshake.analytics.DurationUtils as ChatDurationFormatter
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.mentor.model.ChannelInfo as ShareWXWebpageEvent
import com.dorveria.handshake.square.model.ApplicationAssociate
import com.dorveria.handshake.groupchat.model.SlotIndex as SwitchRoomEvent
import com.dorveria.handshake.module.groupchat.data.event.BottomBarActionEvent as SwitchToAudienceEvent
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import okhttp3.HttpUrl
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Works through an FDFragment wrapped by FragmentDelegate. pageFrom names the host page and
 * decides the report URL's from and scene values, which quit call runs, and the page_type sent
 * with tracking events.
 */
class MaskedBallActionHelper(
    fdFragment: FDFragment,
    private val pageFrom: String,
) : FragmentDelegate(fdFragment) {

    /**
     * Short aliases onto FragmentDelegate members. fdFragment can be null, and several flows below
     * (bindEvents, shareToWechat, shareSquareInvite) skip their work when it is.
     */
    private val fdFragment: FDFragment? get() = fragment
    private fun addSubscription(subscription: Subscription) = subscribe(subscription)
    /**
     * Every user-facing message in this class goes through here, forwarded to the delegate's
     * setTitle.
     */
    private fun showToast(text: CharSequence?) = setTitle(text)
    /**
     * Share events are matched on this container id, and SwitchToAudienceEvent carries it. Menu
     * and user-count events are matched on the fragment's hashId instead.
     */
    private fun getFragmentId(): Int = containerId

    /**
     * Chat state shared by the menu actions and the trackers. All of it starts null and is written
     * only by setChatInfo.
     */
    private var targetId: String? = null
    private var ownerId: String? = null
    private var topicId: String? = null
    private var roomId: String? = null
    private var topicName: String? = null
    private var startTime: String? = null
    private var topicSort: String? = null
    private var chatDuration: Int? = null
    private var inviterId: String? = null
    private var friendId: String? = null
    private var isAnonymous: Boolean? = null
    private var defaultPageType: String? = null
    private var isOnline: Boolean? = null
    private var hostId: String? = null
    private var inviteText: String? = null
    private var extraParam: String? = null
    private var isApplied: Boolean? = null

    // Stores the chat state used by the menu actions and the tracking events.
    fun setChatInfo(
        hostId: String? = null,
        topicId: String? = null,
        targetId: String? = null,
        isApplied: Boolean? = null,
        roomId: String? = null,
        topicName: String? = null,
        topicSort: String? = null,
        inviteText: String? = null,
        startTime: String? = null,
        extraParam: String? = null,
        chatDuration: Int? = null,
        defaultPageType: String? = null,
        isAnonymous: Boolean = false,
        isOnline: Boolean = false,
        friendId: String? = null,
        inviterId: String? = null,
        ownerId: String? = null
    ) {
        // Every field is overwritten on each call, so any argument left out resets its field to
        // the default (null, or false for the two flags) instead of keeping the earlier value.
        // Callers must pass the full state every time.
        this.hostId = hostId
        this.topicId = topicId
        this.targetId = targetId
        this.isApplied = isApplied
        this.roomId = roomId
        this.topicName = topicName
        this.topicSort = topicSort
        this.inviteText = inviteText
        this.startTime = startTime
        this.extraParam = extraParam
        this.chatDuration = chatDuration
        this.defaultPageType = defaultPageType
        // Stored as Boolean? but set here from a non-null parameter, so handleReport's anonymity
        // check sees only true or false after a call.
        this.isAnonymous = isAnonymous
        this.isOnline = isOnline
        this.friendId = friendId
        this.inviterId = inviterId
        this.ownerId = ownerId
    }

    /**
     * Each call adds a fresh set of subscriptions, so calling it twice would handle every matching
     * event twice. All of them are wrapped in bindLifecycle and registered with the delegate.
     */
    fun bindEvents() {
        // With no fragment, only the share-result toast subscription further down is registered.
        fdFragment?.apply {
            // Menu picks from any popup arrive on the shared bus. The filter keeps only those
            // whose pageId equals this fragment's hashId, and the result goes to handleChoseEvent.
            addSubscription(
                bindLifecycle(RxBus.toObservable(ListPopupOptionChoseEvent::class.java))
                    .filter(ListPopupFragmentFilter(this))
                    .subscribe(
                        object : SafeAction<ListPopupOptionChoseEvent>() {
                            override fun handle(listPopupOptionChoseEvent: ListPopupOptionChoseEvent) {
                                handleChoseEvent(listPopupOptionChoseEvent)
                            }
                        },
                        IgnoreThrowableAction()
                    )
            )
            // Each event passing the filter goes through dismissOrExit, which tracks an exit click
            // even when applicationId is empty.
            addSubscription(
                bindLifecycle(RxBus.toObservable(UserCountEvent::class.java))
                    .filter(MaskedBallEventFilter(this))
                    .subscribe(
                        { dismissOrExit(it.applicationId) },
                        IgnoreThrowableAction()
                    )
            )
            // These share choices come from the dialog opened by shareWechatPage with the same
            // container id. The bundled drawable is decoded anew for each share.
            addSubscription(
                bindLifecycle(RxBus.toObservable(ShareWXWebpageEvent::class.java))
                    .filter { it.fragmentId == getFragmentId() }
                    .subscribe(
                        object : SafeAction<ShareWXWebpageEvent>() {
                            override fun handle(shareWXWebpageEvent: ShareWXWebpageEvent) {
                                InvitationShareHelper.shareInvitation(
                                    shareWXWebpageEvent.fragmentId,
                                    shareWXWebpageEvent.channel,
                                    BitmapFactory.decodeResource(
                                        resources, R.drawable.em_cmd_share_queue
                                    ),
                                    pageFrom
                                )
                            }
                        },
                        IgnoreThrowableAction()
                    )
            )
        }
        // Registered outside the null check above, so this toast for share results aimed at this
        // container is bound even without a fragment.
        addSubscription(
            bindLifecycle(RxBus.toObservable(WeixinShareBackEvent::class.java))
                .filter { it.fragmentId == getFragmentId() }
                .subscribe(
                    object : SafeAction<WeixinShareBackEvent>() {
                        override fun handle(weixinShareBackEvent: WeixinShareBackEvent) {
                            showToast(weixinShareBackEvent.message)
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    /**
     * Dispatches one option string to its action, and unknown options are ignored. Most branches
     * use the fields from setChatInfo rather than data carried by the event.
     */
    private fun handleChoseEvent(event: ListPopupOptionChoseEvent) {
        val filterType = event.option
        when (filterType) {
            "online_to_audience" -> showLeaveTopicDialog()
            "detail" -> {
                // The detail screen opens only for a non-empty stored topicId, but the detail
                // click is tracked either way.
                openRoomDetail(topicId, targetId)
            }
            "topic_list", "topic_list_alias" -> {
                // The topic list opens only for a non-empty roomId. A null isApplied is passed on
                // as false.
                openTopicList(
                    roomId,
                    isApplied,
                    SensorsTopicLite(
                        topicId,
                        topicName,
                        startTime
                    )
                )
            }
            "quit", "application_detail_quit", "big_group_chat_quit" -> dismissOrExit(targetId)
            "feedback", "report", "report_alias", "remove_member", "never_together" -> {
                // Menu reports carry the stored anonymity flag and room, so an anonymous chat can
                // report without a targetId.
                handleReport(filterType, targetId, isAnonymous, roomId)
            }
            "report_big_group" -> {
                // Big-group reports force non-anonymous and no room, so buildWebUrl never adds
                // room_id for them.
                handleReport(filterType, targetId, false, null)
            }
            "share" -> {
                // Tracks the invite click at once. The channel picked later comes back as a
                // ShareWXWebpageEvent handled in bindEvents.
                shareWechatPage()
            }
            "invite_apply_topic", "invite_join_room", "invite_listening" -> {
                // Maps the option to the invite type used by the share requests; for example
                // "invite_join_room" becomes "join_room". The enclosing branch admits only the
                // three listed options.
                val type = when (filterType) {
                    "invite_apply_topic" -> "topic_apply"
                    "invite_join_room" -> "join_room"
                    "invite_listening" -> "listening"
                    else -> ""
                }
                // With no stored topicId nothing happens, because inviteFriend needs a non-null
                // topic id.
                topicId?.apply {
                    inviteFriend(
                        type,
                        hostId,
                        this,
                        topicName,
                        topicSort,
                        chatDuration,
                        startTime,
                        inviteText,
                        extraParam,
                        roomId,
                        isOnline,
                        targetId
                    )
                }
            }
            "say_hello" -> {
                // Opens the greeting screen for the stored target only when targetId is set.
                targetId?.apply {
                    SayHelloFragment.newInstance(
                        this,
                        true
                    ).start()
                }
            }
            "tucao" -> {
                TucaoFragment.newInstance().start()
                // Always tracked with the room page type, whatever pageFrom is.
                trackRoomSwitch("向产品经理吐槽")
            }
            "publish_for_application" -> {
                val userId = targetId
                val topicId = this.topicId
                // A post is opened only when both ids are non-empty. The tracking call below runs
                // in either case.
                if (!userId.isNullOrEmpty() && !topicId.isNullOrEmpty()) {
                    PublishFragment.createDefault(
                        associate = ApplicationAssociate(userId, topicId)
                    ).start()
                }
                trackRoomSwitch("为本局发帖")
            }
            "apply_again" -> {
                // When topicName is null, both the screen and the tracking are skipped. Otherwise
                // the topic screen reopens in "submit_again" mode.
                topicName?.let {
                    MaskedBallTopicFragment
                        .newInstance(it, "submit_again")
                        .start()
                    trackReapplyClick()
                }
            }
            "invite_to_join_room_toast" -> {
                // Shows only a hint toast; this option starts no invite.
                showToast("长按旁听者发言即可邀请")
            }
            "switch_room" -> {
                // Posts a room-switch request keyed by this fragment's hashId. Without a fragment
                // nothing is posted, but the click is still tracked.
                fdFragment?.let { RxBus.post(SwitchRoomEvent(it.hashId)) }
                trackSwitchRoomClick() // 上报神策 聊天界面-换房间
            }
            "vip_hiding" -> requestHideIdentity(
                targetId,
                PrivacySettings().apply {
                    // Avatar, location and nickname hiding are all requested together in one
                    // settings object.
                    this.setAvatar(true)
                    this.setLocation(true)
                    this.setNickname(true)
                }
            )
            else -> Unit
        }
    }

    /**
     * On success, shows a confirmation toast and tracks a room event whose page type follows
     * pageFrom. Request failures go to HttpErrorToastHandler.
     */
    private fun requestHideIdentity(userId: String?, privacySettings: PrivacySettings?) {
        addSubscription(
            bindLifecycle(requestPrivacy(userId, privacySettings))
                .subscribe(
                    {
                        showToast("你的头像、昵称、所在地已经隐藏")
                        // Only the two group chat pages are tracked; other pages get just the
                        // toast.
                        when (pageFrom) {
                            "BigGroupChatDetailFragment" -> trackRoomEvent(
                                "隐藏身份",
                                "聊天界面_大厅"
                            )
                            "GroupChatDetailFragment" -> trackRoomEvent(
                                "隐藏身份",
                                "聊天界面_房间"
                            )
                            else -> Unit
                        }
                    },
                    HttpErrorToastHandler(fdFragment)
                )
        )
    }

    /**
     * hideApplicationInfo receives null as its first argument and the target id second. The
     * request is subscribed on the IO scheduler, so the network call leaves the caller's thread.
     */
    private fun requestPrivacy(
        targetId: String?,
        settings: PrivacySettings?
    ): Observable<OkResponse> {
        return Mentorflashtalkv3NetManager.getInstance()
            .getService(Mentorflashtalkv3Api::class.java)
            .hideApplicationInfo(null, targetId, settings)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Starts the detail screen only for a non-empty first id, then tracks the detail click through
     * refreshAfterAction whether or not a screen opened.
     */
    private fun openRoomDetail(roomId: String?, targetId: String?) {
        if (!roomId.isNullOrEmpty()) {
            MaskedBallRoomDetailFragment.newInstance(
                roomId,
                targetId
            ).start()
        }
        refreshAfterAction()
    }

    /**
     * Performs no refresh; it only records the detail click.
     */
    private fun refreshAfterAction() {
        trackDetailClick()
    }

    private fun openTopicList(
        roomId: String?,
        isApplied: Boolean?,
        topicLite: SensorsTopicLite
    ) {
        // An empty roomId opens nothing, and nothing is tracked on this path.
        if (!roomId.isNullOrEmpty()) {
            MaskedBallTopicListFragment
                .newInstance(roomId, topicLite, isApplied ?: false)
                .start()
        }
    }

    /**
     * Both the quit menu options and UserCountEvent arrive here. A null or empty id skips the
     * confirmation dialog and so any quit request.
     */
    private fun dismissOrExit(applicationId: String?) {
        if (!applicationId.isNullOrEmpty()) {
            quitTopicPopup(applicationId)
        }
        trackExitClick()
    }

    /**
     * Keeps menu events whose pageId equals the fragment's hashId, so popups from other pages
     * sharing the bus are ignored.
     */
    private class ListPopupFragmentFilter(
        private val getFragment: FDFragment
    ) : Func1<ListPopupOptionChoseEvent, Boolean> {
        override fun call(event: ListPopupOptionChoseEvent): Boolean {
            return getFragment.hashId == event.pageId
        }
    }

    /**
     * Same pageId-to-hashId test, applied to user-count events.
     */
    private class MaskedBallEventFilter(
        private val getFragment: FDFragment
    ) : Func1<UserCountEvent, Boolean> {
        override fun call(event: UserCountEvent): Boolean {
            return getFragment.hashId == event.pageId
        }
    }

    private fun handleReport(
        type: String,
        targetId: String?,
        isAnonymous: Boolean?,
        roomId: String?
    ) {
        // A report needs a target or anonymous mode. With an empty targetId and isAnonymous not
        // true, nothing opens; with targetId null and isAnonymous true, the page still opens,
        // without application_id.
        if (targetId.isNullOrEmpty() && isAnonymous != true) {
            // do nothing
        } else {
            // The duration is formatted by ChatDurationFormatter and turned into a string before
            // it goes into the URL.
            openWebView(
                type,
                topicId,
                topicName,
                startTime,
                ChatDurationFormatter.format(chatDuration).toString(),
                targetId,
                pageFrom,
                isAnonymous,
                roomId
            )
        }
        // Only the two report options are tracked, and they are tracked even when the report page
        // was skipped above.
        if (type == "report" || type == "report_alias") {
            trackReportClick()
        }
    }

    private fun inviteFriend(
        type: String,
        hostId: String?,
        topicId: String,
        topicName: String?,
        topicSort: String?,
        chatDuration: Int?,
        startTime: String?,
        inviteText: String?,
        extraParam: String?,
        roomId: String?,
        isOnline: Boolean?,
        targetId: String?
    ) {
        // Application invites need isOnline to be true; null or false shows the quota-full toast
        // and stops. Other invite types go straight to the channel dialog.
        if (type == "topic_apply" && isOnline != true) {
            showToast("报名名额已满，不可邀请好友")
        } else {
            // Waits for the channel picked in InviteDialog. Null results are filtered out first,
            // so the it!! below cannot throw.
            fdFragment.apply {
                addSubscription(
                    bindLifecycle(
                        InviteDialog
                            .newInstance()
                            .getResult()
                            .filter(NonNullStringFilter)
                    ).subscribe(
                        {
                            handleChannel(
                                it!!,
                                type,
                                hostId,
                                topicId,
                                topicName,
                                topicSort,
                                chatDuration,
                                startTime,
                                inviteText,
                                extraParam,
                                roomId,
                                targetId
                            )
                        },
                        IgnoreThrowableAction()
                    )
                )
            }
        }
    }

    private fun handleChannel(
        channel: String,
        type: String,
        hostId: String?,
        topicId: String,
        topicName: String?,
        topicSort: String?,
        chatDuration: Int?,
        startTime: String?,
        inviteText: String?,
        extraParam: String?,
        roomId: String?,
        targetId: String?
    ) {
        // Both WeChat channels share one request pipeline. The handshake-friend channel opens the
        // friend picker with no request made here, the square channel posts an invite, and any
        // other channel is ignored.
        when (channel) {
            "wechat_single_message", "wechat_moment" ->
                shareToWechat(
                    channel,
                    type,
                    hostId,
                    topicId,
                    topicName,
                    roomId
                )
            "hand_shake_friend" -> {
                // The friend picker gets every invite value bundled in a TopicInfo, including
                // those the WeChat path does not use.
                SelectFriendListFragment.create(
                    TopicInfo(
                        type,
                        hostId,
                        topicId,
                        topicName,
                        topicSort,
                        chatDuration,
                        inviteText,
                        startTime,
                        extraParam,
                        roomId
                    )
                ).start()
            }
            "hand_shake_square" ->
                shareSquareInvite(
                    channel,
                    type,
                    hostId,
                    topicId,
                    topicName,
                    roomId,
                    targetId,
                    startTime
                )
            else -> Unit
        }
    }

    private fun shareToWechat(
        channelId: String,
        type: String,
        hostId: String?,
        topicId: String,
        topicName: String?,
        roomId: String?
    ) {
        // Nothing happens without a fragment. The channel is mapped with
        // ShareHelper.toInviteChannel, a null mapping ends the stream silently, and otherwise
        // createFlashTalkRequest creates the invitation whose result WechatShareAction shares.
        val fragment = fdFragment
        if (fragment != null) {
            fragment.addSubscription(
                fragment.bindLifecycle(
                    Observable.just(channelId)
                        .map { ShareHelper.toInviteChannel(channelId) }
                        .filter(WechatChannelFilter)
                        .flatMap { ShareHelper.createFlashTalkRequest(it!!, type, hostId, topicId, roomId) }
                ).subscribe(
                    WechatShareAction(
                        fragment,
                        this,
                        channelId,
                        type,
                        hostId,
                        topicId,
                        roomId,
                        topicName
                    ),
                    HttpErrorToastHandler(fdFragment)
                )
            )
        }
    }

    private fun shareSquareInvite(
        channelId: String,
        type: String,
        hostId: String?,
        topicId: String,
        topicName: String?,
        roomId: String?,
        targetId: String?,
        startTime: String?
    ) {
        // Same request pipeline as shareToWechat, but the created invitation's chatId becomes the
        // invitationId of a square post.
        val fragment = fdFragment
        if (fragment != null) {
            fragment.addSubscription(
                fragment.bindLifecycle(
                    Observable.just(channelId)
                        .map { ShareHelper.toInviteChannel(channelId) }
                        .filter(SquareChannelFilter)
                        .flatMap { ShareHelper.createFlashTalkRequest(it!!, type, hostId, topicId, roomId) }
                ).subscribe(
                    {
                        // handleChannel sends only "hand_shake_square" here, so the else arm is
                        // never taken from there.
                        when (channelId) {
                            "hand_shake_square" -> {
                                // topicId is non-null here, so this check guards only against an
                                // empty string. A missing topicName skips the post, although the
                                // invitation was already created.
                                if (!topicName.isNullOrEmpty() && !topicId.isNullOrEmpty()) {
                                    PublishFragment.createDefault(
                                        content = topicName,
                                        associate = ApplicationAssociate(null, topicId),
                                        fromWhere = "invite_apply_to_square",
                                        startTime = startTime,
                                        invitationId = it?.chatId,
                                        inviteType = type
                                    ).start()
                                }
                            }
                            else -> {
                            }
                        }
                    },
                    HttpErrorToastHandler(fdFragment)
                )
            )
        }
    }

    /*-------------- 打开WebView --------------*/
    private fun buildWebUrl(
        type: String,
        topicId: String?,
        topicName: String?,
        startTime: String?,
        chatDuration: String?,
        targetId: String?,
        pageFrom: String,
        isAnonymous: Boolean?,
        roomId: String?
    ): String? {
        // Both report options share one path. An unknown type yields a null URL, and openWebView
        // then opens nothing.
        val path = when (type) {
            "report", "report_alias" -> "webview/report"
            "report_big_group" -> "webview/report"
            "feedback" -> "webview/feedback"
            "never_together" -> "webview/black"
            "remove_member" -> "webview/kick"
            else -> null
        }
        path?.let {
            // Builds an https URL on the host from WebUrlBuilder, with the chosen path segments
            // and topic_id always first in the query.
            val builder = HttpUrl.Builder().apply {
                scheme("https")
                host(WebUrlBuilder.getHost())
                addPathSegments(it)
                addQueryParameter("topic_id", topicId)
            }
            // Big-group reports omit topic_name, start_time and chat_duration.
            if (type != "report_big_group") {
                builder.addQueryParameter("topic_name", topicName)
                builder.addQueryParameter("start_time", startTime)
                builder.addQueryParameter("chat_duration", chatDuration)
            }
            // application_id is added for a non-empty targetId. room_id is added only in anonymous
            // mode with a non-empty roomId.
            appendApplicationId(builder, targetId)
            appendRoomId(builder, isAnonymous, roomId)

            // For example, "GroupMembersFragment" gives from=room and, through appendScene,
            // scene=room. "BigGroupChatDetailFragment" gives from=party and no scene, and an
            // unlisted page adds neither.
            val frag = when (pageFrom) {
                "QuickStartGroupChatDetailFragment" -> "party"
                "BigGroupChatDetailFragment" -> "party"
                "GroupChatDetailFragment" -> "room"
                "GroupMembersFragment" -> "room"
                "MaskedBallDetailFragment" -> "party"
                else -> null
            }
            frag?.let { from ->
                builder.addQueryParameter("from", from)
            }
            appendScene(builder, pageFrom)
            // Worked example: a big-group report with targetId "a1" from
            // "BigGroupChatDetailFragment" gives path webview/report with query topic_id,
            // application_id=a1 and from=party, in that order.
            return builder.build().url()?.toString()
        }
        return null
    }

    /**
     * Only the two room pages get scene=room; every other page adds no scene.
     */
    private fun appendScene(builder: HttpUrl.Builder, pageFrom: String) {
        when (pageFrom) {
            "GroupChatDetailFragment", "GroupMembersFragment" ->
                builder.addQueryParameter("scene", "room")
            else -> Unit
        }
    }

    private fun appendRoomId(
        builder: HttpUrl.Builder,
        isAnonymous: Boolean?,
        roomId: String?
    ) {
        // A room id set while not anonymous is left out of the URL.
        if (isAnonymous == true) {
            if (!roomId.isNullOrEmpty()) {
                builder.addQueryParameter("room_id", roomId)
            }
        }
    }

    private fun appendApplicationId(
        builder: HttpUrl.Builder,
        targetId: String?
    ) {
        if (!targetId.isNullOrEmpty()) {
            builder.addQueryParameter("application_id", targetId)
        }
    }

    private fun openWebView(
        type: String,
        topicId: String?,
        topicName: String?,
        startTime: String?,
        chatDuration: String?,
        targetId: String?,
        pageFrom: String,
        isAnonymous: Boolean?,
        roomId: String?
    ) {
        // An empty topicId opens nothing, whatever the type and target.
        if (topicId.isNullOrEmpty()) {
            // do nothing
        } else {
            val url = buildWebUrl(
                type,
                topicId,
                topicName,
                startTime,
                chatDuration,
                targetId,
                pageFrom,
                isAnonymous,
                roomId
            )
            // The browser title is looked up in MoreMenuPopWindow.menuLabels with the same option
            // string that chose the URL path.
            url?.apply {
                BrowserFragment.newInstance(
                    this,
                    MoreMenuPopWindow.menuLabels[type]
                ).start()
            }
        }
    }

    private fun showLeaveTopicDialog() {
        // The popup view is tracked before the dialog is built, so it is counted even if the
        // dialog is dismissed.
        SensorsAnalytics.getInstance().track2(
            "PopupView",
            hashMapOf(
                "page_name" to "连麦转旁听",
                "topic_id" to topicId,
                "topic_name" to topicName,
                "room_id" to roomId,
                "owner_id" to ownerId
            )
        )
        val builder = BuilderDialogFragment.Builder().apply {
            setTitle("你确定要下麦，转为旁听吗？")
            setConfirmText("确定")
            setSubtitle("再想想")
        }
        // An emitted false is taken as confirmation. It tracks the confirm click and posts
        // SwitchToAudienceEvent with the container id; any other value does nothing.
        addSubscription(
            bindLifecycle(builder.build().bindCancelButton())
                .subscribe(
                    {
                        if (it == false) {
                            SensorsAnalytics.getInstance().track2(
                                "PopupClick",
                                hashMapOf(
                                    "page_name" to "连麦转旁听",
                                    "topic_id" to topicId,
                                    "topic_name" to topicName,
                                    "room_id" to roomId,
                                    "owner_id" to ownerId,
                                    "element_content" to "确定"
                                )
                            )
                            RxBus.post(SwitchToAudienceEvent(getFragmentId()))
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    private fun quitTopic(targetId: String) {
        // Only an ok response posts PairWithFlag with the application id, backs out of a
        // QuickStartGroupChatDetailFragment host and shows a success toast. A non-ok reply does
        // nothing, and errors go to HttpErrorToastHandler.
        addSubscription(
            bindLifecycle(MaskedBallApi.getApplicationDetail(targetId))
                .subscribe(
                    {
                        if (it?.ok == true) {
                            RxBus.post(
                                PairWithFlag(second = targetId)
                            )
                            (fdFragment as? QuickStartGroupChatDetailFragment)?.onBackPressed()
                            showToast("退出成功")
                        }
                    },
                    HttpErrorToastHandler(fdFragment)
                )
        )
    }

    private fun shareWechatPage() {
        // The dialog is keyed by the container id, which bindEvents uses to match the share event
        // it sends back.
        ShareWXWebpageDialogFragment.create(getFragmentId()).show()
        trackInviteClick()
    }

    private fun quitRoomWithMessage(targetId: String, title: String) {
        // Cancels the application with the reason "normal". The follow-up steps run only on an ok
        // response.
        addSubscription(
            bindLifecycle(MaskedBallApi.cancelApplication(targetId, "normal"))
                .subscribe(
                    {
                        if (it?.ok == true) {
                            RxBus.post(
                                PairWithFlag(second = targetId)
                            )
                            if (pageFrom == "ApplicationDetailFragment" || pageFrom == "BigGroupChatDetailFragment") {
                                // For these two pages, matching calendar entries are removed
                                // first, then the fragment goes back through BackPressHandler and
                                // a toast shows the dialog title plus a suffix.
                                fdFragment?.context?.let { context ->
                                    val name = topicName
                                    // A start time that does not parse gives null, and then no
                                    // calendar entries are removed.
                                    val startTimeMillis = DateUtils.parseToMillis(startTime)
                                    if (!name.isNullOrEmpty() && startTimeMillis != null) {
                                        CalendarEventHelper.deleteEventsByTopic(context, name, startTimeMillis)
                                    }
                                }
                                (fdFragment as? BackPressHandler)?.onBackPressed()
                                showToast(title + "成功")
                            }
                        }
                    },
                    HttpErrorToastHandler(fdFragment)
                )
        )
    }

    /**
     * Filters the InviteDialog result so the it!! in inviteFriend cannot throw.
     */
    private object NonNullStringFilter : Func1<String?, Boolean> {
        override fun call(channel: String?): Boolean {
            return channel != null
        }
    }

    /**
     * Drops a null mapped channel before createFlashTalkRequest in the square pipeline, which
     * keeps its it!! from throwing.
     */
    private object SquareChannelFilter : Func1<String?, Boolean> {
        override fun call(channel: String?): Boolean {
            return channel != null
        }
    }

    /**
     * Same null check for the WeChat pipeline ahead of its it!!.
     */
    private object WechatChannelFilter : Func1<String?, Boolean> {
        override fun call(channel: String?): Boolean {
            return channel != null
        }
    }

    /*-------------- 微信分享 --------------*/
    private class WechatShareAction(
        private val fragment: FDFragment,
        helper: MaskedBallActionHelper,
        private val channelId: String,
        private val type: String,
        hostId: String?,
        topicId: String,
        roomId: String?,
        private val topicName: String?
    ) : Action1<ChatCreateResult?> {
        /**
         * Moments get ShareHelper.shareToWeChat with the fragment's hashId, the created url and
         * the bundled bitmap. Single messages get a mini-program share with a cover, and any other
         * channel does nothing.
         */
        override fun call(result: ChatCreateResult?) {
            when (channelId) {
                "wechat_moment" -> {
                    ShareHelper.shareToWeChat(
                        fragment.hashId,
                        channelId,
                        topicName,
                        result?.url,
                        BitmapFactory.decodeResource(
                            fragment.resources, R.drawable.em_cmd_share_queue
                        )
                    )
                }
                "wechat_single_message" -> {
                    // The invite type picks the cover from online config; for example "listening"
                    // uses listenCardImage. A missing config or an unknown type gives null.
                    val imageUrl = when (type) {
                        "topic_apply" -> {
                            AppOnlineConfigHelper.getAppOnlineConfig()?.invitationCardImage
                        }
                        "join_room" -> {
                            AppOnlineConfigHelper.getAppOnlineConfig()?.talkingCardImage
                        }
                        "listening" -> {
                            AppOnlineConfigHelper.getAppOnlineConfig()?.listenCardImage
                        }
                        else -> null
                    }
                    // With no cover URL configured for this invite type, the share goes out
                    // without a cover. If the download fails, the share also goes out without a
                    // cover.
                    if (!imageUrl.isNullOrEmpty()) {
                        // The fragment holds this download subscription, and shareWithCover runs
                        // only after the bytes or null arrive.
                        fragment.addSubscription(
                            fragment.bindLifecycle(ImageDownloader.downloadBytes(imageUrl).onErrorReturn { null })
                                .subscribe(
                                    {
                                        // 分享微信
                                        ShareHelper.shareWithCover(
                                            result?.url,
                                            result?.title,
                                            topicName,
                                            AppOnlineConfigHelper.getAppOnlineConfig()?.dzMiniprogramId,
                                            it,
                                            fragment.resources
                                        )
                                    },
                                    IgnoreThrowableAction()
                                )
                        )
                    } else {
                        // 分享微信
                        ShareHelper.shareWithCover(
                            result?.url,
                            result?.title,
                            topicName,
                            AppOnlineConfigHelper.getAppOnlineConfig()?.dzMiniprogramId,
                            null,
                            fragment.resources
                        )
                    }
                }
            }
        }
    }

    private fun trackPageClick(eventName: String, properties: Map<String, Any?>) {
        // Every tracker below ends here, sending an event name plus its property map to
        // SensorsTracker.
        SensorsTracker.trackPageClick(eventName, properties)
    }

    private fun trackExitClick() {
        // page_type is null for pages getPageType does not list. chat_duration is the formatted
        // string, not the raw Int.
        val map = hashMapOf(
            "page_type" to getPageType(pageFrom),
            "element_content" to "退出聚会",
            "topic_id" to topicId,
            "topic_name" to topicName,
            "start_time" to startTime,
            "chat_duration" to ChatDurationFormatter.format(chatDuration).toString()
        )
        trackPageClick("聊天界面", map)
    }

    private fun trackReportClick() {
        // Same properties as the exit click minus chat_duration.
        val map = hashMapOf(
            "page_type" to getPageType(pageFrom),
            "element_content" to "举报",
            "topic_id" to topicId,
            "topic_name" to topicName,
            "start_time" to startTime
        )
        trackPageClick("聊天界面", map)
    }

    private fun trackInviteClick() {
        // The three chat pages report under the chat page name, and any other page reports under
        // the intro page name.
        val fragmentName = when (pageFrom) {
            "QuickStartGroupChatDetailFragment" -> "聊天界面"
            "BigGroupChatDetailFragment" -> "聊天界面"
            "GroupChatDetailFragment" -> "聊天界面"
            else -> "局介绍"
        }
        // page_type falls back to the stored defaultPageType when getPageType gives null, for
        // example for "MaskedBallDetailFragment".
        val map = hashMapOf(
            "page_type" to (getPageType(pageFrom) ?: defaultPageType),
            "element_content" to "邀请好友",
            "topic_id" to topicId,
            "topic_name" to topicName,
            "start_time" to startTime
        )
        trackPageClick(fragmentName, map)
    }

    private fun trackDetailClick() {
        val map = hashMapOf(
            "page_type" to getPageType(pageFrom),
            "element_content" to "详情",
            "topic_id" to topicId,
            "topic_name" to topicName,
            "start_time" to startTime
        )
        trackPageClick("聊天界面", map)
    }

    private fun trackReapplyClick() {
        // page_type comes from the host fragment through PageInfo, and is null when the host does
        // not implement it.
        val map = hashMapOf(
            "page_type" to getPageInfo()?.getPageType(),
            "element_content" to "再报名一次"
        )
        trackPageClick("局介绍", map)
    }

    private fun trackSwitchRoomClick() {
        // Uses a fixed room page type and includes inviter and friend ids. Here chatDuration is
        // sent as the raw Int.
        val map = hashMapOf(
            "page_type" to "聊天界面_房间",
            "element_content" to "换房间",
            "topic_id" to topicId,
            "topic_name" to topicName,
            "topic_sort" to topicSort,
            "room_id" to roomId,
            "start_time" to startTime,
            "chat_duration" to chatDuration,
            "inviter_id" to inviterId,
            "friend_id" to friendId
        )
        trackPageClick("聊天界面", map)
    }

    private fun getPageType(pageFrom: String): String? {
        // Both lobby pages share one type, and anything else yields null.
        return when (pageFrom) {
            "QuickStartGroupChatDetailFragment" -> "聊天界面_大厅"
            "BigGroupChatDetailFragment" -> "聊天界面_大厅"
            "GroupChatDetailFragment" -> "聊天界面_房间"
            else -> null
        }
    }

    private fun getPageInfo(): PageInfo? {
        // Null when there is no fragment or it does not implement PageInfo.
        return fdFragment as? PageInfo
    }

    private fun trackRoomEvent(element: String, pageType: String) {
        // The caller supplies the page type; requestHideIdentity picks it from pageFrom.
        val map = hashMapOf(
            "element_content" to element,
            "page_type" to pageType,
            "topic_id" to topicId,
            "topic_name" to topicName,
            "start_time" to startTime,
            "friend_id" to friendId,
            "topic_sort" to topicSort,
            "room_id" to roomId,
            "chat_duration" to chatDuration,
            "inviter_id" to inviterId
        )
        trackPageClick("聊天界面", map)
    }

    private fun trackRoomSwitch(element: String) {
        // Fixed room page type with no inviter or friend ids, unlike trackRoomEvent.
        val map = hashMapOf(
            "element_content" to element,
            "page_type" to "聊天界面_房间",
            "topic_id" to topicId,
            "topic_name" to topicName,
            "topic_sort" to topicSort,
            "room_id" to roomId,
            "start_time" to startTime,
            "chat_duration" to chatDuration
        )
        trackPageClick("聊天界面", map)
    }

    private fun quitTopicPopup(applicationId: String) {
        // The title also becomes part of the success toast in quitRoomWithMessage.
        // "ApplicationDetailFragment", for example, uses the cancel-application wording.
        val title = when (pageFrom) {
            "BigGroupChatDetailFragment" -> "退出本局"
            "ApplicationDetailFragment" -> "取消报名"
            else -> "退出本场聊天"
        }
        val builder = BuilderDialogFragment.Builder().apply {
            setTitle("你确定要${title}吗？")
            setConfirmText("确定")
            setSubtitle("再想想")
        }
        addSubscription(
            bindLifecycle(builder.build().bindCancelButton())
                .subscribe(
                    {
                        // An emitted false is taken as confirmation. Pages other than the three
                        // listed show the dialog but send no quit request.
                        if (it == false) {
                            when (pageFrom) {
                                "QuickStartGroupChatDetailFragment" -> {
                                    quitTopic(applicationId)
                                }
                                "ApplicationDetailFragment", "BigGroupChatDetailFragment" -> {
                                    quitRoomWithMessage(applicationId, title)
                                }
                                else -> Unit
                            }
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    /**
     * Host fragments can implement this so that trackReapplyClick can read a page type from them.
     */
    interface PageInfo {
        fun getPageType(): String?
        fun canApplyAgain(): Boolean
    }
}
