/*
 * Runs a step-by-step flow for one masked-ball application by swapping child fragments into
 * R.id.sub_fragment_container. The application detail comes from the arguments or saved state, or
 * else from MaskedBallRepository shortly after resume, and it is fetched again when a matching
 * ChatStateChangedPushEvent arrives. refreshState maps the detail's status to a
 * MaskedBallActionType through parseStep and shows that step. After a ChatRoleConfirmedEvent,
 * resolveNextStep walks from confirming the role to the calendar permission, the demo, sign-in
 * info and the application detail, skipping steps based on prefs, permission and minutes until the
 * start. currentStep stops the same step from being shown twice in a row, and analyticsParams is
 * rebuilt on each refresh for page-view and click tracking.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.calendar.CalendarEventHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository.MaskedBallInfo as MaskedBallDetailResult
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository
import com.dorveria.handshake.feature.maskedball.model.event.ChatRoleConfirmedEvent
import com.dorveria.handshake.feature.maskedball.model.event.ChatStateChangedPushEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

class ApplicationDetailFragment2 : FDFragment(), BackPressHandler, ChatRoleHostFragment {

    /**
     * Set from the confirmation event's inviterInfo and passed as topicIds to
     * ApplicationDetailFragment, so it stays null until such an event arrives.
     */
    private var topicName: String? = null
    private var topicId: String? = null
    private var applicationId: String? = null
    /**
     * Taken from the fetch result's newUser; only a value of true lets resolveDemoStep choose
     * DEMO.
     */
    private var demoFlag: Boolean? = null
    /**
     * Null until it is restored or fetched; onResume schedules a fetch only while this is null.
     */
    private var applicationDetail: ChatRoomDetail? = null
    private var chatRoom: TopicDetail2? = null
    /**
     * Drops overlapping fetches from the timer and from push events; it is cleared in
     * doAfterTerminate on both success and error.
     */
    private var requesting = false
    private var from: String? = null
    private var fromOrder: String? = null
    /**
     * Created lazily by buildTrackingParams, so trackPageView and trackElementClick do nothing
     * before the first refreshState.
     */
    private var analyticsParams: HashMap<String, Any?>? = null
    /**
     * Records the last step passed to showStep; refreshState compares against it and
     * resolveNextStep advances from it.
     */
    private var currentStep: MaskedBallActionType? = null

    override fun getLayoutId(): Int = R.layout.fragment_sub_container

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Only events whose eventFilter equals this fragment's hashId are handled; the event's
        // chatId is written into the detail through applyStatus.
        addSubscription(bindToLifecycle(RxBus.observe(ChatRoleConfirmedEvent::class.java))
            .filter(Func1<ChatRoleConfirmedEvent, Boolean> {
                hashId == it.eventFilter
            })
            .subscribe(Action1<ChatRoleConfirmedEvent> {
                topicName = it?.inviterInfo
                applyStatus(it.chatId)
            }, IgnoreThrowableAction()))
        // A push for this application triggers a refetch; if a fetch is already running, the
        // requesting flag drops this one.
        addSubscription(bindToLifecycle(RxBus.observe(ChatStateChangedPushEvent::class.java))
            .filter(Func1<ChatStateChangedPushEvent, Boolean> { applicationId == it.applicationId })
            .subscribe(Action1<ChatStateChangedPushEvent> {
                requestApplication()
            }, IgnoreThrowableAction()))
    }

    override fun getClassName(): String {
        // Appending the topic-id argument gives a different name for each topic; a missing
        // argument adds the text "null".
        return ApplicationDetailFragment2::class.java.name + "@topic:" + arguments?.getString("topic-id")
    }

    /**
     * If the detail is still null, the two assignments do nothing, but PairWithFlag is still
     * posted and the next step is still resolved.
     */
    private fun applyStatus(status: String?) {
        applicationDetail?.chatId = status
        applicationDetail?.userRandomStatus = true
        RxBus.post(PairWithFlag(second = applicationId))
        // The reminder is added here only on M or later with permission already granted; otherwise
        // the flow may reach the REQUEST_CALENDAR_PERMISSION step instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CalendarEventHelper.hasCalendarPermission(requireContext())) {
                addToCalendar()
            }
        }
        resolveNextStep()
    }

    private fun hasShownGuideBanner(): Boolean {
        // Defaults to false, so the demo guide stays eligible until something stores true under
        // this key.
        return PrefsStore.instance.getBoolean("has_shown_guide_banner", false)
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        from = getArguments()?.getString("from")
        fromOrder = getArguments()?.getString("from_order")
        topicId = getArguments()?.getString("topic-id")
        applicationId = getArguments()?.getString("application-id")
        // This key is written by onSaveState and not by newInstance, so a fresh instance starts
        // with a null detail and fetches it on resume.
        applicationDetail = arguments?.getString("application-detail")?.let {
            Gson().fromJson(it, ChatRoomDetail::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        if (applicationDetail != null) return
        // Delays the first fetch by 300 ms; each resume while the detail is still null schedules
        // another timer.
        val subscription = bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
            .subscribe(Action1<Long> {
                requestApplication()
            }, IgnoreThrowableAction())
        addSubscription(subscription)
    }

    override fun onSaveState(bundle: Bundle?) {
        super.onSaveState(bundle)
        if (applicationDetail == null || bundle == null) return
        // Uses the same key and Gson form that onReadArguments parses back.
        bundle.putString("application-detail", Gson().toJson(applicationDetail))
    }

    private fun trackPageView() {
        analyticsParams?.let {
            SensorsAnalytics.getInstance().trackScreen("", it)
        }
    }

    private fun trackSignInReminder() {
        // Built on its own rather than from analyticsParams; the topic fields are null when no
        // detail is loaded.
        SensorsAnalytics.getInstance().trackScreen("", HashMap<String, Any?>().apply {
            put("page_name", "\u7b7e\u5230\u65f6\u95f4\u63d0\u9192")
            put("from", from)
            put("from_order", fromOrder)
            val topic = applicationDetail?.topic
            put("topic_id", topic?.id)
            put("topic_name", topic?.name)
            put("topic_sort", topic?.crowdType)
            put("start_time", topic?.dateStarted)
            put("chat_duration", DurationUtils.toMinutes(topic?.duration))
        })
    }

    fun trackElementClick(elementContent: String) {
        analyticsParams?.let { params ->
            val copy = HashMap<String, Any?>().apply { putAll(params) }
            val pageName = copy["page_name"].toString()
            copy["element_content"] = elementContent
            SensorsTracker.trackPageClick(pageName, copy)
        }
    }

    fun trackClickEvent(elementContent: String) {
        // Sends the same fields as trackSignInReminder plus element_content, as a click under that
        // page name.
        SensorsTracker.trackPageClick("\u7b7e\u5230\u65f6\u95f4\u63d0\u9192", HashMap<String, Any?>().apply {
            put("from", from)
            put("from_order", fromOrder)
            val topic = applicationDetail?.topic
            put("topic_id", topic?.id)
            put("topic_name", topic?.name)
            put("topic_sort", topic?.crowdType)
            put("start_time", topic?.dateStarted)
            put("chat_duration", DurationUtils.toMinutes(topic?.duration))
            put("element_content", elementContent)
        })
    }

    private fun refreshState() {
        // Tracking params are refreshed even when the status is null. A step is shown only when
        // parseStep maps the status and the result differs from currentStep; for example,
        // "confirmed" while CONFIRM_ROLE is already shown changes nothing.
        buildTrackingParams()
        val state = applicationDetail?.status ?: return
        val previousStep = parseStep(state)
        if (previousStep != null && previousStep != currentStep) {
            showStep(previousStep)
        }
    }

    /**
     * Builds the page-view parameters once and refreshes the status-dependent entries on every call.
     */
    private fun buildTrackingParams() {
        // An existing map is reused, so page_name, from and from_order keep the values from the
        // first call.
        val params = analyticsParams ?: HashMap<String, Any?>().apply {
            put("page_name", "\u62a5\u540d\u5ba1\u6838\u6d41\u7a0b")
            put("from", from)
            put("from_order", fromOrder)
        }
        val confirmed = applicationDetail?.status == "confirmed"
        val randomStatus = applicationDetail?.userRandomStatus ?: false
        // For example, "confirmed" with userRandomStatus true gives enter_chat, "confirmed" with
        // false or null gives choose_avatar, and "canceled" passes through unchanged.
        params["page_type"] = when {
            confirmed && randomStatus -> "enter_chat"
            confirmed && !randomStatus -> "choose_avatar"
            else -> applicationDetail?.status
        }
        val topic = applicationDetail?.topic
        params["topic_id"] = topic?.id
        params["topic_name"] = topic?.name
        params["start_time"] = topic?.dateStarted
        params["chat_duration"] = DurationUtils.toMinutes(topic?.duration)
        analyticsParams = params
    }

    private fun needsCalendarPermission(): Boolean {
        // On M or later this is true only when the permission is missing; below M it is true only
        // when CalendarEventHelper.isLollipop is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!CalendarEventHelper.hasCalendarPermission(requireContext())) {
                return true
            }
        } else if (CalendarEventHelper.isLollipop) {
            return true
        }
        return false
    }

    private fun addToCalendar() {
        // Needs a topic with a non-empty name and a dateStarted that parses; otherwise it silently
        // does nothing.
        val info = applicationDetail?.topic ?: return
        val title = info.name
        val eventTime = info.dateStarted?.let { DateUtils.parseIsoTimeNoMillis(it) }
        if (!title.isNullOrEmpty() && eventTime != null) {
            CalendarEventHelper.scheduleReminder(requireContext(), title, eventTime)
        }
    }

    private fun minutesUntilStart(detail: ChatRoomDetail): Int? {
        // Integer division truncates toward zero, so 90 seconds ahead gives 1; the result is
        // negative after the start and null when the date is missing or does not parse.
        return detail.topic?.dateStarted?.let { DateUtils.parseIsoTimeNoMillis(it) }?.let {
            ((it - System.currentTimeMillis()) / 1000 / 60).toInt()
        }
    }

    private fun requestApplication() {
        val topicId = topicId
        val applicationId = applicationId
        // Both ids must be present; otherwise no fetch happens and the flag stays unchanged.
        if (topicId.isNullOrEmpty() || applicationId.isNullOrEmpty()) {
            return
        }
        if (requesting) {
            return
        }
        requesting = true
        val subscription = bindToLifecycle(MaskedBallRepository.fetchMaskedBallDetail(topicId, applicationId))
            .doAfterTerminate(Action0 { requesting = false })
            .subscribe(Action1<MaskedBallDetailResult> {
                // demoFlag and chatRoom are updated even when the response carries no application
                // detail.
                demoFlag = it.newUser?.value
                chatRoom = it.topicDetail?.value
                val state = it.applicationDetail?.value ?: return@Action1
                // The first load counts as a change; later loads call isStatusChanged with the
                // held detail first and the new one second.
                val stateChanged = applicationDetail?.let {
                    isStatusChanged(it, state)
                } ?: true
                applicationDetail = state
                if (stateChanged) {
                    refreshState()
                }
            }, HttpErrorToastHandler(this))
        addSubscription(subscription)
    }

    private fun isStatusChanged(current: ChatRoomDetail, previous: ChatRoomDetail?): Boolean {
        // A null second argument counts as no change.
        if (previous == null) return false
        return current.statusChange(previous)
    }

    private fun isVisibleWithParents(fragment: Fragment?) {
        var transaction: FragmentTransaction? = null
        // A non-null fragment replaces the container content; null removes the last child instead,
        // and nothing is committed when there are no children.
        if (fragment != null) {
            transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.sub_fragment_container, fragment)
        } else {
            val topChildFragment = getTopChildFragment()
            if (topChildFragment != null) {
                transaction = childFragmentManager.beginTransaction()
                transaction.remove(topChildFragment)
            }
        }
        // commitAllowingStateLoss lets the swap run even after the state has been saved, for
        // example when a push arrives late.
        transaction?.commitAllowingStateLoss()
    }

    private fun getTopChildFragment(): Fragment? {
        val fragments = childFragmentManager.fragments
        return if (fragments.isEmpty()) {
            null
        } else {
            // The last entry in childFragmentManager.fragments is treated as the one on top.
            fragments[fragments.size - 1]
        }
    }

    override fun onBackPressed(): Boolean {
        // The child gets the first chance to consume the back press; otherwise BackStackManager
        // pops with closeCurrent set.
        if ((getTopChildFragment() as? BackPressHandler)?.onBackPressed() == true) return true
        return BackStackManager.popBackStack(topicId, applicationDetail?.topic?.name, closeCurrent = true)
    }

    private fun showStep(action: MaskedBallActionType) {
        when (action) {
            MaskedBallActionType.REQUEST_CALENDAR_PERMISSION -> showCalendarPermission()
            MaskedBallActionType.CONFIRM_ROLE -> showConfirmRole()
            MaskedBallActionType.DEMO -> showDemoGuide()
            MaskedBallActionType.APPLICATION_DETAIL -> showApplicationDetail()
            MaskedBallActionType.SIGN_INFO -> showSignInInfo()
            MaskedBallActionType.FORBIDDEN -> showForbidden()
            MaskedBallActionType.CANCEL -> showCancelPage()
            MaskedBallActionType.FAILURE -> showJoinFailure()
            MaskedBallActionType.BLACK -> showBlackPage()
            else -> {
                // ignore other actions
            }
        }
        // Recorded even for actions in the else branch, so they also count in refreshState's
        // comparison.
        currentStep = action
    }

    fun resolveNextStep() {
        val current = currentStep
        // The walk continues only while the current step reports isRoleAction as true; applyStatus
        // calls this after a role confirmation.
        if (current == null || !current.isRoleAction()) return
        val next = resolveStep(current)
        if (next != null) {
            showStep(next)
        }
    }

    private fun resolveStep(current: MaskedBallActionType): MaskedBallActionType? {
        // Each case returns the step after the current one; any other step ends the walk.
        return when (current) {
            MaskedBallActionType.CONFIRM_ROLE -> resolveCalendarStep()
            MaskedBallActionType.REQUEST_CALENDAR_PERMISSION -> resolveDemoStep()
            MaskedBallActionType.DEMO -> resolveSignInStep()
            MaskedBallActionType.SIGN_INFO -> MaskedBallActionType.APPLICATION_DETAIL
            else -> null
        }
    }

    private fun resolveCalendarStep(): MaskedBallActionType {
        // The stored opt-out skips the permission step even when the permission is missing.
        if (PrefsStore.instance.getBoolean("do_not_remind_with_calendar", false)) {
            return resolveDemoStep()
        }
        if (needsCalendarPermission()) {
            return MaskedBallActionType.REQUEST_CALENDAR_PERMISSION
        }
        return resolveDemoStep()
    }

    private fun resolveDemoStep(): MaskedBallActionType {
        // A missing detail or date counts as 0 minutes, which leads to APPLICATION_DETAIL. For
        // example, a demo user who has not seen the banner with 8 minutes left gets DEMO; without
        // the demo flag, 8 minutes gives APPLICATION_DETAIL and 12 gives SIGN_INFO.
        val remainingMinutes = applicationDetail?.let { minutesUntilStart(it) } ?: 0
        if (demoFlag == true && !hasShownGuideBanner() && remainingMinutes > 5) {
            return MaskedBallActionType.DEMO
        }
        // The threshold here is 11, while resolveSignInStep uses 10. At exactly 11 minutes this
        // returns APPLICATION_DETAIL, but going through DEMO and then resolveSignInStep would give
        // SIGN_INFO.
        if (remainingMinutes > 11) {
            return MaskedBallActionType.SIGN_INFO
        }
        return MaskedBallActionType.APPLICATION_DETAIL
    }

    private fun resolveSignInStep(): MaskedBallActionType {
        val remainingMinutes = applicationDetail?.let { minutesUntilStart(it) } ?: 0
        if (remainingMinutes > 10) {
            return MaskedBallActionType.SIGN_INFO
        }
        return MaskedBallActionType.APPLICATION_DETAIL
    }

    private fun showCalendarPermission() {
        isVisibleWithParents(RequestCalendarPermissionFragment.newInstance(applicationDetail?.topic?.dateStarted))
    }

    private fun showDemoGuide() {
        isVisibleWithParents(MaskedBallApplyGuideBrowserFragment.newInstance())
    }

    private fun showSignInInfo() {
        // The applicant count is null until a fetch has filled chatRoom.
        isVisibleWithParents(ChatSignInfoFragment.newInstance(applicationDetail?.topic?.dateStarted, chatRoom?.realApplyCount))
        trackSignInReminder()
    }

    private fun showConfirmRole() {
        // The ids come from the loaded detail, not from the arguments; when either is missing the
        // child is not shown, but the page view is still tracked.
        val topicId = applicationDetail?.topic?.id
        val applicationId = applicationDetail?.id
        if (!topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty()) {
            isVisibleWithParents(ConfirmChatRoleFragment.newInstance(applicationId, topicId))
        }
        trackPageView()
    }

    private fun showApplicationDetail() {
        val topicId = applicationDetail?.topic?.id
        val applicationId = applicationDetail?.id
        if (!topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty()) {
            // topicName is null unless a ChatRoleConfirmedEvent has set it.
            isVisibleWithParents(ApplicationDetailFragment.newInstance(topicId, applicationId, topicIds = topicName))
        }
    }

    private fun showForbidden() {
        isVisibleWithParents(StateMessageFragment.create(getString(R.string.chat_state_forbidden_text), getString(R.string.chat_forbidden_description)))
        trackPageView()
    }

    private fun showCancelPage() {
        // This is reached through parseStep from a non-null status ("canceled" or
        // "canceled_timeout"), which is what the non-null assertions depend on.
        isVisibleWithParents(CancelStateFragment.create(applicationDetail!!.status!!))
        trackPageView()
    }

    private fun showJoinFailure() {
        isVisibleWithParents(StateMessageFragment.create(getString(R.string.join_room_failure_text),
            if (applicationDetail?.statusDesc?.isNotEmpty() == true) applicationDetail?.statusDesc else getString(R.string.masked_ball_failed_message_sub)))
        trackPageView()
    }

    private fun showBlackPage() {
        isVisibleWithParents(DescriptionFragment.newInstance())
        trackPageView()
    }

    fun setupCloseButton() {
        // Schedules the calendar reminder under the same conditions as addToCalendar: a topic name
        // and a start time that parses.
        addToCalendar()
    }

    override fun updateTitle(title: String?) {
        setTitle(title)
    }

    /**
     * Returns the application-id argument unchanged.
     */
    fun setupBackButton(): String? = applicationId

    companion object Factory {

        fun newInstance(topicId: String, applicationId: String, from: String? = null, fromOrder: String? = null, fromContent: String? = null): ApplicationDetailFragment2 {
            return ApplicationDetailFragment2().apply {
                // These keys match those read in onReadArguments; there is no "application-detail"
                // entry, so the first resume fetches the detail.
                arguments = Bundle().apply {
                    putString("from", from)
                    putString("from_order", fromOrder)
                    putString("from_content", fromContent)
                    putString("topic-id", topicId)
                    putString("application-id", applicationId)
                }
            }
        }
    }
}

private fun ChatRoomDetail.statusChange(previous: ChatRoomDetail): Boolean {
    // A different status always counts as a change; for example, "waiting_confirm" to "confirmed"
    // is true.
    if (this.status != previous.status) return true
    // When both statuses are "confirmed", only a flip of userRandomStatus counts, such as false to
    // true after pairing.
    if (this.status == previous.status && this.status?.equals("confirmed") == true) {
        return this.userRandomStatus != previous.userRandomStatus
    }
    return false
}

/**
 * Both "confirmed" and "waiting_confirm" start at CONFIRM_ROLE, and any unlisted status returns
 * null so the current child stays. The receiver is not used.
 */
private fun ApplicationDetailFragment2.parseStep(state: String): MaskedBallActionType? = when (state) {
    "confirmed" -> MaskedBallActionType.CONFIRM_ROLE
    "waiting_confirm" -> MaskedBallActionType.CONFIRM_ROLE
    "canceled" -> MaskedBallActionType.CANCEL
    "canceled_timeout" -> MaskedBallActionType.CANCEL
    "group_failure" -> MaskedBallActionType.FAILURE
    "forbidden" -> MaskedBallActionType.FORBIDDEN
    "black" -> MaskedBallActionType.BLACK
    else -> null
}
