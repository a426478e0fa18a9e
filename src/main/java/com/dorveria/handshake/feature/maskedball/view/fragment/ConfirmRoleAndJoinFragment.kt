/*
 * Shows the avatar the server assigns for one topic and lets the user swap it or join the topic's
 * group chat with it. On resume, until an avatar is held, a delayed request fetches one, and its
 * reply fills the avatar image, nickname and invitation text. Joining first confirms the avatar,
 * then reads the device location, sends a join request, announces the chat and opens its detail
 * screen. The flags retrieveState, needsRefresh and requesting are shared by these flows and saved
 * with the instance state. A held avatar that was never used to join is cancelled when the
 * fragment is released.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.handshake.feature.maskedball.model.chat.InviteMessageBuilder
import com.dorveria.handshake.feature.maskedball.model.event.ChatRoleConfirmedEvent
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TopicAvatarApi
import com.dorveria.handshake.model5.ApplyChange
import com.dorveria.handshake.model5.LocationRequest
import com.dorveria.handshake.model5.RoomMatch
import com.dorveria.handshake.model5.UserMatchInfo
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.location.LocationHelper as GKLocationHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import java.util.concurrent.TimeUnit
import androidx.core.text.HtmlCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class ConfirmRoleAndJoinFragment : AvatarBaseFragment() {
    /**
     * Taken from the "param_topic_id" argument, which newInstance always sets, and sent with every
     * avatar and join request.
     */
    private lateinit var topicId: String

    /**
     * True once an avatar fetch completes; it gates the change and join actions and stops further
     * fetches on resume.
     */
    private var retrieveState = false
    private var avatarInfo: UserMatchInfo? = null
    /**
     * One flag shared by fetch, change and join, so only one of these requests runs at a time;
     * each flow clears it in doAfterTerminate.
     */
    private var requesting = false
    /**
     * Set when a fetched avatar is held and cleared once the join flow confirms it; while it is
     * set, onRelease asks the server to cancel the held avatar.
     */
    private var needsRefresh = false

    private var avatarView3: ImageView? = null
    private var descriptionView: TextView? = null
    private var changeAvatarView: TextView? = null

    private var imageOptions: DisplayImageOptions? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_maskedball_mall_confirm_role
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        // The decoded avatar width is half the avatar size dimension, and the placeholder drawable
        // comes from a color resource.
        val width = resources.getDimensionPixelOffset(R.dimen.mask_hall_avatar_size) / 2
        val defaultDrawable = ContextCompat.getDrawable(context!!, R.color.common_shape_radius_blue_solid)
        imageOptions = BitmapUtils.buildOptions(width, defaultDrawable)

        arguments?.apply {
            val id = getString("param_topic_id")
            if (id != null) {
                topicId = id
            }
        }

        // Restoring these three values lets a recreated fragment rebind its avatar without
        // fetching again; avatarInfo is carried as Gson JSON.
        if (savedInstanceState != null) {
            retrieveState = savedInstanceState.getBoolean("param_retrieve_state")
            needsRefresh = savedInstanceState.getBoolean("param_needs_refresh")
            val info = savedInstanceState.getString("param_avatar_info")
            if (info != null) {
                avatarInfo = Gson().fromJson(info, UserMatchInfo::class.java)
            }
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        avatarView3 = findViewById(R.id.common_image_view_avatar_3)
        descriptionView = findViewById(R.id.text_view_include_description)
        val changeView: TextView? = findViewById(R.id.image_view_change_avatar)
        changeAvatarView = changeView
        changeView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                changeAvatar()
            }
        })
        val joinView: TextView = findViewById(R.id.tv_btn_confirm)
        // Attaches the page tracking event to the join button.
        trackAvatarClick(joinView)
        joinView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                joinTopic()
            }
        })

        // After recreation with an avatar already held, the views are bound at once, because
        // onResume will not fetch again.
        if (retrieveState) {
            bindAvatarInfo()
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.apply {
            putBoolean("param_retrieve_state", retrieveState)
            putBoolean("param_needs_refresh", needsRefresh)
            // avatarInfo is written only when present, so a restore without a fetched avatar
            // leaves it null.
            if (avatarInfo != null) {
                val userJson = Gson().toJson(avatarInfo)
                putString("param_avatar_info", userJson)
            }
        }
    }

    private fun bindAvatarInfo() {
        // The stored duration is divided by 60, so 1800 gives 30; a missing argument reads as 0
        // from getInt, and null arguments also give 0.
        val duration = arguments?.getInt("param_topic_duration")?.div(60) ?: 0
        // The nickname is also used as the topic content inside the invitation message.
        val topicContent = avatarInfo?.userNickname ?: ""
        showDescription(duration, topicContent)
        loadAvatar(avatarInfo?.userAvatar)
        setDescription(avatarInfo?.userNickname)
        // isPossibleChange enables the change-avatar view, not the join button, and a null value
        // disables it.
        setConfirmEnabled(avatarInfo?.isPossibleChange)
    }

    private fun showDescription(duration: Int, topicContent: String) {
        val text: TextView = findViewById(R.id.tv_description)
        val padding = resources.getDimensionPixelOffset(R.dimen.hall_join_dialog_side_size)
        // Only the top and bottom padding are replaced; start and end padding are kept.
        text.setPaddingRelative(text.paddingStart, padding, text.paddingEnd, padding)
        val message = InviteMessageBuilder.buildGroupChatMessage(
            context!!, duration,
            topicContent
        )
        // The built message is parsed as HTML in legacy mode before it is shown.
        val description = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
        text.text = description
    }


    private fun changeAvatar() {
        // Does nothing until an avatar has been fetched, or while another request is still
        // pending.
        if (retrieveState) {
            if (requesting) {
                return
            }
            requesting = true
            // Asks the server for a different avatar (isChange true) and rebinds the views with
            // the reply.
            val observable = changeAvatarObservable(true)
            addSubscription(bindToLifecycle(observable)
                .doAfterTerminate(Action0 { requesting = false })
                .subscribe(Action1<UserMatchInfo> { info ->
                    avatarInfo = info
                    bindAvatarInfo()
                }, HttpErrorToastHandler(this)))
        }
    }

    private fun joinTopic() {
        if (retrieveState) {
            if (requesting) {
                return
            }
            requesting = true
            // Confirms the current avatar and then joins the topic; see setupBackButton.
            val observable = setupBackButton()
            addSubscription(bindToLifecycle(observable)
                .doAfterTerminate(Action0 { requesting = false })
                .subscribe(Action1<RoomMatch> { ownInfo ->
                    if (!ownInfo?.chatId.isNullOrEmpty()) {
                        // Posted only when the reply has a chat id; the event carries the parent
                        // fragment's hash code, or 0 when there is no parent.
                        RxBus.post(
                            ChatRoleConfirmedEvent(
                                parentFragment?.hashCode() ?: 0,
                                ownInfo.chatId,
                                ownInfo.userNickname
                            )
                        )
                    }
                    // When the server placed the user in another topic, this fragment's topic id
                    // is passed on as the referring topic.
                    if (isDifferentTopic(ownInfo.topicId)) {
                        openGroupChatDetail(
                            ownInfo.chatId,
                            ownInfo.topicId,
                            ownInfo.id,
                            topicId
                        )
                    } else {
                        openGroupChatDetail(ownInfo.chatId, ownInfo.topicId, ownInfo.id)
                    }
                }, HttpErrorToastHandler(this)))
        }
    }


    private fun setupBackButton(): Observable<RoomMatch> {
        // The update with isChange false confirms the held avatar. needsRefresh is cleared on its
        // reply so that onRelease will not cancel the avatar, and only then does the join chain
        // start.
        return changeAvatarObservable(false)
            .doOnNext(Action1<UserMatchInfo> { needsRefresh = false })
            .flatMap(Func1<UserMatchInfo, Observable<RoomMatch>> { buildJoinObservable() })
    }

    private fun buildJoinObservable(): Observable<RoomMatch> {
        // Waits for a location, then on the io scheduler turns the pair into the latitude and
        // longitude of a request for this topic and posts it through JoinChatFunc.
        return GKLocationHelper.retrieveLocation()
            .observeOn(Schedulers.io())
            .map(Func1<Pair<String?, String?>, LocationRequest> { pair ->
                val request = LocationRequest()
                request.setTopicId(topicId)
                request.setLa(pair.first)
                request.setLo(pair.second)
                request
            })
            .flatMap(JoinChatFunc)
    }

    override fun onRelease() {
        super.onRelease()
        // Sends the cancel request for an avatar that was held but never used to join.
        reportAvatarPicked()
    }

    private fun reportAvatarPicked() {
        if (needsRefresh) {
            val request = ApplyChange()
            request.setIsCanceled(true)
            val client = RetrofitClient.getInstance()
            val service = client.createService(TopicAvatarApi::class.java)
            // The call is not bound to the lifecycle, so it can finish after release; its result
            // and any error are both discarded.
            service.updateTopicAvatar(null, topicId, request)
                .subscribeOn(Schedulers.io())
                .subscribe(Action1<UserMatchInfo> { }, IgnoreThrowableAction())
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume without an avatar schedules a fetch 300 ms later, bound to the lifecycle so
        // it is dropped if the fragment goes away first.
        if (!retrieveState) {
            val observable = Observable.timer(300, TimeUnit.MILLISECONDS)
            addSubscription(bindToLifecycle(observable)
                .subscribe(Action1<Long> { retrieveAvatar() }, IgnoreThrowableAction()))
        }
    }

    private fun retrieveAvatar() {
        if (requesting) {
            return
        }
        requesting = true
        val observable = buildRetrieveObservable()
        // On failure retrieveState stays false, so the next resume tries again; on completion the
        // avatar is marked as held and as needing cancellation if it goes unused.
        addSubscription(bindToLifecycle(observable)
            .doOnError(Action1<Throwable> { retrieveState = false })
            .doOnCompleted(Action0 { retrieveState = true; needsRefresh = true })
            .doAfterTerminate(Action0 { requesting = false })
            .subscribe(Action1<UserMatchInfo> { info ->
                avatarInfo = info
                bindAvatarInfo()
            }, HttpErrorToastHandler(this)))

    }

    private fun buildRetrieveObservable(): Observable<UserMatchInfo> {
        val client = RetrofitClient.getInstance()
        val service = client.createService(TopicAvatarApi::class.java)
        // Reads the avatar currently assigned to this topic, with the request made on the io
        // scheduler.
        return service.getTopicAvatar(null, topicId)
            .subscribeOn(Schedulers.io())
    }

    private fun changeAvatarObservable(isChange: Boolean): Observable<UserMatchInfo> {
        val request = ApplyChange()
        // true asks for a new avatar and false confirms the current one; both replies carry the
        // resulting user match info.
        request.setIsChange(isChange)
        val client = RetrofitClient.getInstance()
        val service = client.createService(TopicAvatarApi::class.java)
        return service.updateTopicAvatar(null, topicId, request)
            .subscribeOn(Schedulers.io())
    }

    private fun setDescription(text: String?) {
        descriptionView?.text = text
    }

    private fun setConfirmEnabled(enabled: Boolean?) {
        changeAvatarView?.isEnabled = enabled ?: false
    }

    private fun loadAvatar(url: String?) {
        ImageLoader.getInstance().displayImage(url, avatarView3, imageOptions)
    }

    private fun isDifferentTopic(topicId: String?): Boolean {
        // With this.topicId "a", a returned "b" gives true, while "a", null or an empty string
        // gives false.
        return !topicId.isNullOrEmpty() && (topicId != this.topicId)
    }

    private fun openGroupChatDetail(chatId: String?, topicId: String?, ownerId: String?, recommendTopicId: String? = null) {
        // Opens nothing unless all three ids are non-empty.
        if (topicId.isNullOrEmpty() || ownerId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            return
        }
        // recommendTopicId is passed as refererRef, and it is null when the topic did not change.
        val fragment = QuickStartGroupChatDetailFragment.create(topicId, ownerId, chatId, refererRef = recommendTopicId)
        fragment.postShowEvent()
    }

    private fun trackAvatarClick(targetView: View) {
        val topicValue = arguments?.getString("param_sa_topic")
        // The analytics topic arrives as JSON from newInstance; when it is absent, every topic
        // property is null.
        val saTopic = if (topicValue != null) Gson().fromJson(topicValue, SaTopic::class.java) else null
        val param = hashMapOf<String, Any?>(
            "topic_id" to saTopic?.id,
            "topic_name" to saTopic?.name,
            "start_time" to saTopic?.startDate,
            "chat_duration" to saTopic?.duration?.let { DurationUtils.toMinutes(it) },
            "element_content" to "进入"
        )
        SensorsTracker.trackPageView(targetView, "选择头像", param)
    }

    companion object {
        /**
         * Builds the arguments read by onReadArguments and the tracking code. Duration and saTopic
         * are stored only when non-null, so missing values read back as 0 and null.
         */
        fun newInstance(topicId: String, duration: Int?, saTopic: SaTopic?): ConfirmRoleAndJoinFragment {
            val fragment = ConfirmRoleAndJoinFragment()
            val bundle = Bundle()
            bundle.putString("param_topic_id", topicId)
            if (duration != null) {
                bundle.putInt("param_topic_duration", duration)
            }
            if (saTopic != null) {
                bundle.putString("param_sa_topic", Gson().toJson(saTopic))
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
