/*
 * Walks an invite through to joining a room. inviteToRoom stores the topic and room ids, then
 * checks login and asks VisitorPresenter whether the user is a visitor. Once both pass, it
 * requests a topic code for the room and sends a joined notification with that code. If the server
 * reports a seat was distributed, it posts VisitorRefreshEvent, loads the topic detail and posts
 * UseSpeakCardSuccessEvent. The pending ids and the joinInProgress flag are shared across these
 * steps, and ON_CREATE must run before inviteToRoom because it creates the presenter.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository
import com.dorveria.handshake.feature.maskedball.model.event.UseSpeakCardSuccessEvent
import com.dorveria.handshake.feature.visitor.VisitorPresenter
import com.dorveria.handshake.feature.visitor.event.VisitorRefreshEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TopicInviteApi
import com.dorveria.handshake.model5.ChatDistribution
import com.dorveria.handshake.model5.CodeTopicRequest
import com.dorveria.handshake.model5.FlashTalkStatus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import java.lang.ref.WeakReference

class InviteToJoinRoomHelper : LifecycleObserver, VisitorPresenter.VisitorView {

    /**
     * Set when a request chain starts and cleared in doOnTerminate, so a second invite while one
     * is running is ignored rather than sent twice.
     */
    private var joinInProgress = false
    /**
     * Held weakly so this helper does not keep the fragment alive; every network step is skipped
     * once the reference is empty.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null
    /**
     * Set by queueInviteIfNeeded and cleared only in dispatchPendingInvite, so after a failed or
     * undistributed request the old ids stay until the next inviteToRoom overwrites them.
     */
    private var pendingRoomId: String? = null
    private var pendingTopicId: String? = null
    /**
     * Created in onCreate; any call that reaches it before ON_CREATE throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var checkProfileHelper: VisitorPresenter

    private fun getHostFragment(): BaseFragment? {
        return fragmentRef?.get()
    }

    /**
     * Only a BaseFragment owner is remembered; with any other owner the presenter gets hashId 0
     * and the later network steps do nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        (owner as? BaseFragment)?.let {
            fragmentRef = WeakReference(it)
        }
        checkProfileHelper =
            VisitorPresenter(this, getHostFragment()?.hashId ?: 0)
    }

    private fun isUserLoggedIn(): Boolean {
        return if (UserSession.requireLogin()) {
            true
        } else {
            false
        }
    }

    /**
     * The status code returned here becomes the codeId of the invite request.
     */
    private object TopicIdExtractor : Func1<FlashTalkStatus, String> {
        override fun call(status: FlashTalkStatus): String {
            return status.code
        }
    }

    private fun requestTopicId(roomId: String?): Observable<String> {
        return RetrofitClient.getInstance()
            .createService(TopicInviteApi::class.java)
            .getTopicCode(null, roomId)
            .observeOn(AndroidSchedulers.mainThread())
            .map(TopicIdExtractor)
    }

    private fun createInviteObservable(
        request: CodeTopicRequest
    ): Observable<ChatDistribution> {
        return RetrofitClient.getInstance()
            .createService(TopicInviteApi::class.java)
            .notifyInvitedJoined(null, request)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Keeps a strong reference to the fragment only as long as the subscription that owns this
     * callback.
     */
    private class InviteResultCallback(
        private val fragment: BaseFragment,
        private val helper: InviteToJoinRoomHelper
    ) : Action1<ChatDistribution> {
        override fun call(distribution: ChatDistribution) {
            // Comparing with true treats a null flag the same as false, so the toast is shown.
            if (distribution.isDistributed == true) {
                helper.dispatchPendingInvite()
            } else {
                fragment.showShortToast("手慢了，空位已经没有了")
            }
        }
    }

    /**
     * Copies the topic id before clearing both pending fields, so the state is reset before the
     * refresh event and the detail load run.
     */
    private fun dispatchPendingInvite() {
        val topicId = pendingTopicId
        pendingRoomId = null
        pendingTopicId = null
        RxBus.post(VisitorRefreshEvent())
        if (null != topicId) {
            loadTopicDetail(topicId)
        }
    }

    /**
     * If the fragment is gone the flag is never set and nothing is sent; otherwise the room id is
     * turned into a topic code, and flatMap chains that code into the invite call, tied to the
     * fragment's lifecycle.
     */
    private fun sendInviteRequest() {
        if (joinInProgress) {
            return
        }
        getHostFragment()?.let {
            joinInProgress = true
            it.addSubscription(
                it.bindToLifecycle(
                    requestTopicId(pendingRoomId)
                        .flatMap { codeId ->
                            createInviteObservable(buildInviteRequest(codeId))
                        }
                )
                    .doOnTerminate { joinInProgress = false }
                    .subscribe(
                        InviteResultCallback(it, this),
                        HttpErrorToastHandler(it.context)
                    )
            )
        }
    }

    /**
     * Reads pendingTopicId when the topic code arrives inside flatMap, not when the chain was
     * built.
     */
    private fun buildInviteRequest(codeId: String): CodeTopicRequest {
        return CodeTopicRequest().apply {
            this.codeId = codeId
            this.topicId = pendingTopicId
        }
    }

    /**
     * Ids are stored before the login check so a later showContent can resume with them; while a
     * join or a profile load is running, the new ids are dropped.
     */
    private fun queueInviteIfNeeded(topicId: String?, roomId: String?) {
        if (joinInProgress) {
            return
        }
        if (checkProfileHelper.isLoading) {
            return
        }
        pendingTopicId = topicId
        pendingRoomId = roomId
        if (!isUserLoggedIn()) {
            // 用户未登录
            return
        }
        // For a visitor, only the profile is loaded; the presenter then calls showContent, which
        // sends the request.
        if (!checkProfileHelper.isNotVisitor) {
            checkProfileHelper.loadUserInfo()
            return
        }
        sendInviteRequest()
    }

    /**
     * Public entry point; a null or empty id on either side ignores the call.
     */
    fun inviteToRoom(topicId: String?, roomId: String?) {
        if (!topicId.isNullOrEmpty() && !roomId.isNullOrEmpty()) {
            queueInviteIfNeeded(topicId = topicId, roomId = roomId)
        }
    }

    private fun loadTopicDetail(topicId: String) {
        getHostFragment()?.let {
            it.addSubscription(
                it.bindToLifecycle(MaskedBallRepository.fetchTopicResponse(topicId))
                    .subscribe(
                        Action1 { response: MaskedBallRepository.Response2<TopicDetail2>? ->
                            response?.value?.let { topicDetail ->
                                onTopicDetailLoaded(topicDetail)
                            }
                        },
                        HttpErrorToastHandler(it.context)
                    )
            )
        }
    }

    /**
     * The event is posted only when the topic id, application id and room id are all non-empty.
     */
    private fun onTopicDetailLoaded(topicDetail: TopicDetail2) {
        val topicId = topicDetail.id
        val roomId = topicDetail.apply.roomId
        val applicationId = topicDetail.apply?.id
        if (!topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty() && !roomId.isNullOrEmpty()) {
            RxBus.post(UseSpeakCardSuccessEvent(applicationId, roomId, topicId))
        }
    }

    /**
     * Sends only while the fragment is resumed; otherwise the pending ids wait for the next
     * inviteToRoom.
     */
    override fun showContent() {
        getHostFragment()?.let {
            if (it.isResumed) {
                sendInviteRequest()
            }
        }
    }

    override fun showError() {
        // do nothing
    }
}
