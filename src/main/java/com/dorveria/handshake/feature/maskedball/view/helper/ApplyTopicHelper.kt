/*
 * Drives joining a topic from a fragment, as a lifecycle observer that must see ON_CREATE first.
 * That step keeps the owner fragment weakly, builds the VisitorPresenter and subscribes to RxBus
 * events. A CountEvent runs the login and visitor checks and submits a join request, built from
 * the IM account check and the current location. When a profile load is needed, the submission
 * resumes through showContent. A conflict response loads the clashing application and shows a
 * dialog, and a later NameEvent cancels that application, resubmits and removes its calendar
 * events. An IndexEvent toggles the parlor booking instead, and the shared applying flag stops
 * overlapping requests.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.calendar.CalendarEventHelper
import com.dorveria.handshake.location.LocationHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.ImAccountRequests
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.event.CountEvent
import com.dorveria.handshake.feature.maskedball.model.event.IndexEvent
import com.dorveria.handshake.feature.maskedball.model.event.NameEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.event.TopicToggleEvent
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.ApplyTimeConflictHandleDialog
import com.dorveria.handshake.feature.maskedball.view.fragment.ApplicationDetailFragment2
import com.dorveria.handshake.feature.visitor.VisitorPresenter
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.api2.ParlorApi
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.ChatSession2
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.TopicJoinRequest
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response
import java.lang.ref.WeakReference

class ApplyTopicHelper(private val callback: ApplyTopicCallback) : LifecycleObserver, VisitorPresenter.VisitorView {
    /**
     * Assigned only in onCreate; onDestroy and the check methods would throw
     * UninitializedPropertyAccessException if ON_CREATE never ran.
     */
    private lateinit var checkProfileHelper: VisitorPresenter
    /**
     * Held weakly so the helper does not keep the fragment alive; every request path does nothing
     * once the fragment is gone.
     */
    @Transient
    private var fragmentRef: WeakReference<FDFragment>? = null
    private val fragment get() = fragmentRef?.get()
    /**
     * Set to true before a request starts and reset in doAfterTerminate, so repeated events are
     * ignored while one request is in flight.
     */
    private var applying = false
    /**
     * The application that this helper's conflict dialog offers to replace; its topic names the
     * calendar events removed once that application is cancelled.
     */
    private var conflictApplication: ChatRoomDetail? = null

    fun isApplying(): Boolean = applying

    interface ApplyTopicCallback {
        fun isCancelling(): Boolean
        fun getTopicId(): String? = null
        fun getTopicTitle(): String?
        fun getTopicName(): String? = null
        fun getMaskedBallId(): String?
        fun getSourceId(): String?
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        (owner as? FDFragment)?.also {
            fragmentRef = WeakReference(it)
        }
        checkProfileHelper = VisitorPresenter(this, fragment?.hashId ?: 0)
        subscribeEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        checkProfileHelper.clearSubscriptions()
    }

    override fun showError() {}
    /**
     * The VisitorView callback after loadUserInfo; it submits only while the fragment is resumed,
     * so a load that ends in the background does not apply.
     */
    override fun showContent() {
        fragment?.apply {
            if (isResumed) {
                submitApplication()
            }
        }
    }

    private fun replaceTopic(applicationId: String) {
        fragment?.also {
            // doOnNext starts the new submission before the subscriber body runs, and only when
            // the cancel returned ok; submitApplication still returns early if a request is
            // already running.
            it.addSubscription(it.bindToLifecycle(MaskedBallApi.cancelApplication(applicationId, "replace"))
                .doOnNext(Action1<OkFlag> { okFlag -> if (okFlag?.ok == true) submitApplication() })
                .subscribe({ okFlag ->
                    if (okFlag?.ok == true) {
                        // The replaced application's calendar events are removed only when the
                        // cancel succeeded, its topic name is non-empty and its start time parses.
                        RxBus.post(PairWithFlag(first = applicationId, second = null))
                        // A missing context skips only the calendar cleanup; the PairWithFlag
                        // event above has already been posted.
                        val context = it.context ?: return@subscribe
                        // The stored conflict is used only if its id matches the cancelled one;
                        // otherwise the topic is null and no events are deleted.
                        val replaced = conflictApplication?.takeIf { app -> app.id == applicationId }?.topic
                        val topicTitle = replaced?.name
                        val startAt = DateUtils.parseIsoTimeNoMillis(replaced?.dateStarted)
                        if (!topicTitle.isNullOrEmpty()) {
                            startAt?.let { start ->
                                CalendarEventHelper.deleteEventsByTopic(context, topicTitle, start)
                            }
                        }
                    }
                }, HttpErrorToastHandler(it)))
        }
    }

    private fun subscribeEvents() {
        fragment?.also {
            // CountEvent is matched on hashId and IndexEvent on pageId against this fragment's
            // hashId; NameEvent has no filter, so every live helper reacts to it.
            it.addSubscription(it.bindToLifecycle(
                RxBus.observe(CountEvent::class.java)
                    .filter(Func1<CountEvent, Boolean> { event -> event.hashId == it.hashId })
            ).subscribe({
                checkLoginThenApply()
            }, IgnoreThrowableAction()))
            it.addSubscription(it.bindToLifecycle(
                RxBus.observe(IndexEvent::class.java)
                    .filter(Func1<IndexEvent, Boolean> { event -> event.pageId == it.hashId })
            ).subscribe({ checkVisitorThenSubmit() }, IgnoreThrowableAction()))
            it.addSubscription(it.bindToLifecycle(
                RxBus.observe(NameEvent::class.java)
            ).subscribe({ nameEvent ->
                nameEvent.applicationId?.also { applicationId ->
                    replaceTopic(applicationId)
                }
            }, IgnoreThrowableAction()))
        }
    }

    private fun checkLoginThenApply() {
        // All three gates must pass: no request running, no profile load pending, and requireLogin
        // returning true.
        if (!applying
            && !checkProfileHelper.isLoading
            && UserSession.requireLogin("login_source_masked_ball_detail_fragment")
        ) {
            // A non-visitor submits at once; otherwise the profile is loaded and submission
            // continues in showContent.
            if (checkProfileHelper.isNotVisitor) {
                submitApplication()
            } else {
                checkProfileHelper.loadUserInfo()
            }
        }
    }

    private fun checkVisitorThenSubmit() {
        // Uses the same gates as checkLoginThenApply but calls requireLogin with no source
        // argument.
        if (!applying
            && !checkProfileHelper.isLoading
            && UserSession.requireLogin()
        ) {
            submitTopicAction()
        }
    }

    private fun submitApplication() {
        if (applying) {
            return
        }
        fragment?.also {
            applying = true
            val topicId = callback.getTopicId()
            val codeId = callback.getTopicTitle()
            val sourceId = callback.getSourceId()
            // The chain runs in order: the account check, then location, then the POST. An empty
            // IM username or password throws and goes to the error handler without posting.
            it.addSubscription(it.bindToLifecycle(retrieveSelfAccount()
                .flatMap { LocationHelper.observeLatLng() }
                .flatMap { location ->
                    val request = TopicJoinRequest().apply {
                        this.setTopicId(topicId)
                        // The maverick topic id is set only when the source id is non-empty.
                        sourceId?.takeIf { !it.isNullOrEmpty() }?.also {
                            this.setMaverickTopicId(it)
                        }
                        this.setCodeId(codeId)
                        this.setLatitude(location.first)
                        this.setLongitude(location.second)
                    }
                    postApply(request)
                }).doAfterTerminate(Action0 { applying = false }).subscribe({ response ->
                    if (response.isSuccessful) {
                        showApplyResult(response.body())
                    } else {
                        // A failed response carrying a non-empty X-Conflicting-Application header
                        // opens the conflict flow; any other failure is shown as an HttpException
                        // toast.
                        response.headers()["X-Conflicting-Application"]?.takeIf { id ->
                            id.isNotEmpty()
                        }?.also { id ->
                            checkConflict(id)
                        } ?: HttpErrorToastHandler(it).call(HttpException(response))
                    }
                }, HttpErrorToastHandler(it)))
        }
    }

    private fun submitTopicAction() {
        if (applying) {
            return
        }
        fragment?.also {
            val topicId = callback.getTopicId()
            if (topicId.isNullOrEmpty()) {
                return
            }
            // applying is set only after the topic id check, so an empty id never leaves the flag
            // stuck at true.
            applying = true
            val isCancelling = callback.isCancelling()
            // Posts the new status before the request and posts the old one back on error. For
            // example, when isCancelling is true, false is posted first and true is posted again
            // if the call fails.
            RxBus.post(TopicToggleEvent(topicId = topicId, status = !isCancelling))
            it.addSubscription(it.bindToLifecycle(selectApplyRequest(isCancelling, topicId))
                .doOnError(Action1<Throwable> { RxBus.post(TopicToggleEvent(topicId = topicId, status = isCancelling)) })
                .doAfterTerminate(Action0 { applying = false })
                .subscribe({
                }, HttpErrorToastHandler(it)))
        }
    }

    private fun retrieveSelfAccount(): Observable<Unit> {
        // Maps the account to Unit; only its username and password emptiness matter here.
        return ImAccountRequests.fetchImAccount().map {
            val username = it?.username
            if (username.isNullOrEmpty() || it?.password.isNullOrEmpty()) {
                throw Exception("报名失败！")
            }
        }
    }

    private fun postApply(request: TopicJoinRequest): Observable<Response<ChatSession2>> {
        return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .createApplication(null, null, request)
            .subscribeOn(Schedulers.io())
    }

    private fun selectApplyRequest(isCancelling: Boolean, topicId: String): Observable<OkFlag> {
        // When isCancelling is true this path ends in cancelParlorBooking; otherwise it ends in
        // bookParlor.
        return if (isCancelling) {
            applyTopicRequest(topicId)
        } else {
            cancelTopicRequest(topicId)
        }
    }

    private fun cancelTopicRequest(topicId: String): Observable<OkFlag> {
        return RetrofitClient.getInstance().create(ParlorApi::class.java)
            .bookParlor(null, topicId)
            .subscribeOn(Schedulers.io())
    }

    private fun applyTopicRequest(topicId: String): Observable<OkFlag> {
        return RetrofitClient.getInstance().create(ParlorApi::class.java)
            .cancelParlorBooking(null, topicId)
            .subscribeOn(Schedulers.io())
    }

    private fun requestMentorInfo(eventId: String): Observable<ChatRoomDetail?> {
        return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .getApplication(null, eventId)
            .subscribeOn(Schedulers.io())
    }

    private fun showApplyResult(session: ChatSession2?) {
        if (session != null) {
            val topicId = session.topicId
            val sessionId = session.id
            // Posted for any non-null session; the detail fragment is shown only when both the
            // topic id and the session id are non-empty.
            RxBus.post(PairWithFlag(null, sessionId, true))
            if (!topicId.isNullOrEmpty() && !sessionId.isNullOrEmpty()) {
                ApplicationDetailFragment2.newInstance(topicId, sessionId).postShowEvent()
            }
        }
    }

    private fun checkConflict(eventId: String) {
        fragment?.also {
            it.addSubscription(it.bindToLifecycle(requestMentorInfo(eventId))
                .subscribe({ chatRoomDetail ->
                    // 时间冲突
                    conflictApplication = chatRoomDetail
                    // The dialog receives the current topic's id and name, the conflicting topic's
                    // name and the conflicting application id, which the NameEvent later carries
                    // back to replaceTopic.
                    ApplyTimeConflictHandleDialog.newInstance(
                        callback.getTopicId(),
                        callback.getTopicName(),
                        chatRoomDetail?.topic?.name,
                        eventId
                    ).postEmptyEvent()
                }, HttpErrorToastHandler(it)))
        }
    }

}
