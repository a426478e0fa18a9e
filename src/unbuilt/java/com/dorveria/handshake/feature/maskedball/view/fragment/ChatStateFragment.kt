/*
 * Drives the screen for one chat application: it loads the application detail, plus the user's
 * avatar setting when the application is confirmed, and shows one child fragment in
 * R.id.content_container chosen from the detail's state. fetchApplication chains
 * requestApplicationDetail and queryConfirmedStatus, stores the results in applicationDetail and
 * avatarEnabled, and calls updateStateFragment only when isStateChanged reports a relevant
 * difference. Bus events that match this fragment's key or application id trigger a refetch, a
 * local confirmation, the sign info screen or a calendar entry. newInstance writes the arguments
 * that initData reads, and the detail survives recreation as JSON through onSaveState.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.notification.helper.AppNotificationHelper as LoginChecker
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.DurationUtils as DurationFormatter
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.calendarevent.CalendarEventLoader
import com.dorveria.handshake.feature.maskedball.model.event.ChatApplicationEvent
import com.dorveria.handshake.feature.maskedball.model.event.ChatCalendarEvent
import com.dorveria.handshake.feature.maskedball.model.event.ChatRoomEvent
import com.dorveria.handshake.feature.maskedball.model.event.ChatSignEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.feature.maskedball.model.event.RoomJoinedEvent
import com.dorveria.handshake.feature.maskedball.model.helper.TitleFormatter
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.api.service.UserService
import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as AnalyticsTracker
import rx.Observable
import rx.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ChatStateFragment : FDFragment(), BackPressHandler, ChatRoleHostFragment {

    private var topicId: String? = null

    private var applicationId: String? = null
    private var applicationDetail: ApplicationDetail? = null

    /**
     * Null when the application is not in the "confirmed" state, because queryConfirmedStatus then
     * skips the user lookup; createNextFragment treats null as true.
     */
    private var avatarEnabled: Boolean? = null

    /**
     * Set while a fetch is in flight, so overlapping triggers (resume timer, bus events) start
     * only one request at a time.
     */
    private var loading = false

    private var from: String? = null
    private var fromOrder: String? = null
    private var startTime: String? = null

    /**
     * The last entry in the child manager's list is treated as the one on top; this returns null
     * when there are no children.
     */
    private fun getTopChildFragment(): Fragment? {
        val fragmentManager = childFragmentManager
        val list = fragmentManager.fragments
        return if (list.isNotEmpty()) list[list.size - 1] else null
    }

    private fun requestApplicationDetail(): Observable<ApplicationDetail> {
        return ApiManager.getClient()
            .create(MaskedBallApi::class.java)
            .getApplicationDetail(null, applicationId)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Checks run in a fixed order and the first match wins: the role confirmation screen, then the
     * calendar permission screen, then the notification screen, then sign info. Example: confirmed
     * is true, the pref is unset, isSynced is false and permission is granted, so a calendar event
     * is added, the permission branch is skipped, and sign info is shown if notifications are on.
     */
    private fun createNextFragment(): Fragment {

        val needRemind = !SharedPrefs.getBoolean("do_not_remind_with_calendar", false)
        // Read before addCalendarEvent runs below, so an event added in this call does not change
        // this value.
        val hasEvent = CalendarEventLoader.isSynced
        val needConfirm = applicationDetail?.confirmed ?: false

        if (needRemind && needConfirm && !hasEvent) {
            addCalendarEvent()
        }

        // The !! operators throw if applicationId or the topic id is null while confirmed is false
        // or missing.
        if (!needConfirm) {
            return ConfirmChatRoleFragment.newInstance(
                applicationId!!,
                applicationDetail?.topicInfo?.topicId!!
            )
        }

        if (needRemind && (hasEvent || !CalendarEventLoader.hasPermission(requireContext()))) {
            return RequestCalendarPermissionFragment.newInstance(
                TitleFormatter.format(applicationDetail?.topicInfo?.startTime)
            )
        }

        // A null result counts as disabled, so the notification screen is shown in that case too.
        if (LoginChecker.isNotificationEnabled(activity) != true) {
            return RequestNotificationPermissionFragment.newInstance(
                TitleFormatter.format(applicationDetail?.topicInfo?.startTime)
            )
        }

        return ChatSignInfoFragment.newInstance(
            applicationDetail?.topicInfo?.topicId,
            applicationId,
            applicationDetail?.signId,
            avatarEnabled ?: true,
            TitleFormatter.format(applicationDetail?.topicInfo?.startTime)
        )
    }

    /**
     * Passes true for the avatar flag instead of avatarEnabled, and uses the startTime taken from
     * the last ChatRoomEvent. The replacement is not tracked.
     */
    private fun showSignInfo() {
        val fragment = ChatSignInfoFragment.newInstance(
            applicationDetail?.topicInfo?.topicId,
            applicationId,
            applicationDetail?.signId, true, startTime = startTime
        )
        replaceChildFragment(fragment, false)
    }

    private fun fetchApplication() {
        if (loading) {
            return
        }
        loading = true
        // doOnTerminate clears the loading flag after both success and error, so a failed request
        // does not block later fetches.
        addSubscription(
            bindLifecycle(requestApplicationDetail())
                .flatMap { detail ->
                    queryConfirmedStatus(detail).map(PairMapper(detail))
                }
                .doOnTerminate { loading = false }
                .subscribe({ result ->
                    avatarEnabled = result.tag
                    val detail = result.value
                    if (detail != null) {
                        // With no previous detail (first load) the screen is always rebuilt.
                        // Otherwise isStateChanged decides, and the new detail is stored either
                        // way.
                        val isStateChanged = applicationDetail?.let { isStateChanged(it, detail) } ?: true
                        applicationDetail = detail
                        if (isStateChanged) {
                            updateStateFragment()
                        }
                    }
                }, ErrorHandler2(this))
        )
    }

    private fun addCalendarEvent() {
        val title = applicationDetail?.topicInfo?.title
        val startTime = applicationDetail?.topicInfo?.startTime
        // Both the title and the start time must be non-empty, and the start time must parse;
        // otherwise no event is added.
        if (!title.isNullOrEmpty() && !startTime.isNullOrEmpty()) {
            val millis = DateUtils.parseMillis(startTime)
            if (millis != null) {
                val startTimeTitle = String.format(
                    requireContext().getString(R.string.chat_calendar_event_title),
                    title
                )
                CalendarEventLoader.addEvent(requireContext(), startTimeTitle, millis.toLong())
            }
        }
    }

    /**
     * Any state not listed here, or a null detail, gives a null fragment, and replaceChildFragment
     * then removes the current top child instead of replacing it.
     */
    private fun updateStateFragment() {

        val state = applicationDetail?.state
        val fragment = state?.let {
            when (it) {
                "group_failure" -> return@let JoinRoomFailureFragment.create(
                    getString(R.string.join_room_failure_text),
                    applicationDetail?.failureText.takeIf { text -> !text.isNullOrEmpty() } ?: getString(R.string.join_room_failure_description)
                )
                "confirmed", "waiting_confirm" -> return@let createNextFragment()
                "canceled_timeout", "canceled" -> JoinRoomCancelFragment.newInstance(applicationDetail!!.state!!)
                "black" -> JoinChatFailureFragment.createInstance()
                "forbidden" -> return@let JoinRoomFailureFragment.create(
                    getString(R.string.chat_state_forbidden_text),
                    getString(R.string.chat_forbidden_description)
                )
                else -> null
            }
        }
        replaceChildFragment(fragment, true)
    }

    override fun getStateKey(): String {
        // Keyed by the topic-id argument, so instances for different topics keep separate saved
        // state.
        return "${ChatStateFragment::class.java.name}@topic:${arguments?.getString("topic-id")}"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_state
    }

    override fun subscribeEvents() {
        super.subscribeEvents()

        // The first four subscriptions accept only events whose fragmentKey equals this fragment's
        // key. The last one matches on application id instead.
        addSubscription(
            bindLifecycle(EventBus.observe(RoomJoinedEvent::class.java))
                .filter { event -> getFragmentKey() == event.fragmentKey }
                .subscribe({ event ->
                    fetchApplication()
                    // The refetch and this broadcast run together; the refetch is asynchronous and
                    // finishes later.
                    EventBus.post(ChatStateRequest(applicationId = applicationId))
                }, ErrorAction())
        )

        addSubscription(
            bindLifecycle(EventBus.observe(ChatRoomEvent::class.java))
                .filter { event -> getFragmentKey() == event.fragmentKey }
                .subscribe({ event ->
                    startTime = event?.startTime
                    onJoinConfirmed(event.signId)
                }, ErrorAction())
        )

        addSubscription(bindLifecycle(EventBus.observe(ChatSignEvent::class.java))
            .filter { event -> getFragmentKey() == event.fragmentKey }
            .subscribe({ event ->
                showSignInfo()
            }, ErrorAction()))

        addSubscription(bindLifecycle(EventBus.observe(ChatCalendarEvent::class.java))
            .filter { event -> getFragmentKey() == event.fragmentKey }
            .subscribe({ event ->
                addCalendarEvent()
            }, ErrorAction()))

        addSubscription(bindLifecycle(EventBus.observe(ChatApplicationEvent::class.java))
            .filter({ event -> applicationId == event.applicationId })
            .subscribe({ event ->
                fetchApplication()
            }, ErrorAction()))
    }

    fun getApplicationIdValue(): String? {
        return applicationId
    }

    override fun onResume() {
        super.onResume()
        // A fetch runs only when no detail is held, for example on first creation. A detail
        // restored from saved state skips it. The fetch is delayed by 300 ms through a
        // lifecycle-bound timer.
        if (applicationDetail == null) {
            addSubscription(
                bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({
                        fetchApplication()
                    }, ErrorAction())
            )
        }
    }

    override fun updateTitle(title: String?) {
        setTitle(title)
    }

    override fun onBackPressed(): Boolean {
        return BackStackManager.popBackStack(
            topicId = topicId,
            topicName = applicationDetail?.topicInfo?.title,
            closeCurrent = true
        )
    }

    /**
     * Only a "confirmed" application costs a user-info request; any other state emits null at
     * once, and PairMapper pairs that null with the detail.
     */
    private fun queryConfirmedStatus(detail: ApplicationDetail?): Observable<Boolean?> {
        return if (isConfirmed(detail)) {
            ApiManager.getClient()
                .create(UserService::class.java)
                .getUserInfo(null)
                .subscribeOn(Schedulers.io())
                .map(InverseFlagMapper)
        } else {
            Observable.just(null)
        }
    }

    private fun trackPageView(detail: ApplicationDetail?) {
        if (detail != null) {
            val eventProperties = HashMap<String, Any?>()
            eventProperties["page_name"] = "报名审核流程"
            val isConfirmed = detail.state == "confirmed"
            val isAvatarEnabled = detail.confirmed ?: false
            // State "confirmed" with confirmed true gives "enter_chat". State "confirmed" with
            // confirmed false or null gives "choose_avatar". Any other state is reported as-is,
            // for example "canceled".
            eventProperties["page_type"] = if (isConfirmed && isAvatarEnabled) "enter_chat" else {
                if (isConfirmed && !isAvatarEnabled) "choose_avatar" else detail.state
            }
            eventProperties["topic_id"] = detail.topicInfo?.topicId
            eventProperties["topic_name"] = detail.topicInfo?.title
            eventProperties["start_time"] = detail.topicInfo?.startTime
            eventProperties["chat_duration"] = DurationFormatter.format(detail.topicInfo?.duration)
            eventProperties["from"] = from
            eventProperties["from_order"] = fromOrder
            AnalyticsTracker.getInstance().track("", eventProperties)
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        // Skipped while no detail has loaded, so a recreated fragment then fetches again in
        // onResume.
        if (outState != null && applicationDetail != null) {
            outState.putString("application-detail", Gson().toJson(applicationDetail))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        from = arguments?.getString("from")
        fromOrder = arguments?.getString("from_order")
        topicId = arguments?.getString("topic-id")
        applicationId = arguments?.getString("application-id")
        // Restores the detail written by onSaveState under the same key; stays null on first
        // creation.
        applicationDetail = savedInstanceState?.getString("application-detail")?.let {
            Gson().fromJson(it, ApplicationDetail::class.java)
        }
    }

    /**
     * Updates the held detail in place without a request, then broadcasts and re-renders. With
     * confirmed now true, createNextFragment moves past the role confirmation screen.
     */
    private fun onJoinConfirmed(signId: String?) {
        applicationDetail?.signId = signId
        applicationDetail?.confirmed = true
        EventBus.post(ChatStateRequest(applicationId = applicationId))
        updateStateFragment()
    }

    /**
     * A null current detail never counts as a change. A differing state always does. For equal
     * states only "confirmed" compares the confirmed flag: confirmed/false to confirmed/true is a
     * change, but waiting_confirm to waiting_confirm is not, whatever the flag.
     */
    private fun isStateChanged(previous: ApplicationDetail, current: ApplicationDetail?): Boolean {
        return when {
            current == null -> false
            previous.state != current.state -> true
            previous.state != "confirmed" -> false
            else -> previous.confirmed != current.confirmed
        }
    }

    private fun isConfirmed(detail: ApplicationDetail?): Boolean {
        return detail?.state == "confirmed"
    }

    /**
     * A page view is tracked only when a fragment replaces the content and tracking is true.
     * Removal never tracks. With no fragment and no child, nothing is committed.
     */
    private fun replaceChildFragment(fragment: Fragment?, tracking: Boolean) {
        val transaction = if (fragment != null) {
            if (tracking) {
                trackPageView(applicationDetail)
            }
            val fragmentManager = childFragmentManager
            fragmentManager.beginTransaction().replace(R.id.content_container, fragment)
        } else {
            val topChildFragment = getTopChildFragment()
            if (topChildFragment != null) {
                val fragmentManager = childFragmentManager
                fragmentManager.beginTransaction().remove(topChildFragment)
            } else {
                null
            }
        }
        transaction?.commit()
    }

    companion object {

        /**
         * The bundle keys must match those read in initData and getStateKey.
         */
        fun newInstance(
            topicId: String,
            applicationId: String,
            from: String? = null,
            fromOrder: String? = null
        ): ChatStateFragment {
            val args = Bundle()
            args.putString("from", from)
            args.putString("from_order", fromOrder)
            args.putString("topic-id", topicId)
            args.putString("application-id", applicationId)
            val fragment = ChatStateFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
