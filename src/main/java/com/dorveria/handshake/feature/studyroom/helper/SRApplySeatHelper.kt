/*
 * Listens on RxBus for SeatIdHolder events whose pageId matches the owning fragment's hashId, and
 * on each one runs a chain of guards before asking SeatObtainHelper for a seat in the current
 * room. The guards stop if a request is already running, if login is required and not given, if
 * the shared view model is not yet set or hasItemInTags is true, or if a call or voice conference
 * is active. The applying flag brackets the request, so events that arrive while one is running
 * are dropped. Success goes to ApplySeatSuccessAction and errors to the lazily built
 * HttpErrorToastHandler.
 */
package com.dorveria.handshake.feature.studyroom.helper

import com.dorveria.handshake.model2.OkResponse
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

/**
 * 监听 [SeatIdHolder] 事件并执行上麦操作
 */
class SRApplySeatHelper(private val callback: ApplySeatCallback? = null) : SRDetailFragmentObserver() {

    /**
     * True only from just before the seat request is subscribed until that request terminates,
     * whether it succeeds or fails.
     */
    private var applying: Boolean = false

    /**
     * Returns false and shows a toast when CallConferenceHelper reports a current call.
     */
    private fun checkNotInCall(): Boolean {
        if (CallConferenceHelper.currentCall != null) {
            showToast("你正在通话中，请先结束通话")
            return false
        }
        return true
    }

    private fun checkNotInVoiceConference(): Boolean {
        if (ConferenceHelper.currentConference != null) {
            showToast("正在语音通话，请稍后再试")
            return false
        }
        return true
    }

    private fun applySeat() {
        if (this.applying) return
        if (!UserSession.requireLogin()) return

        // The view model is assigned in the base class's onCreate, and reading the lateinit
        // property earlier would throw, so this check has to stay before the next line.
        if (!hasViewModel()) return
        val viewModel = studyRoomDetailViewModel
        // When hasItemInTags is true the request stops here with no toast.
        if (viewModel.hasItemInTags) return
        if (!checkNotInCall()) return
        if (!checkNotInVoiceConference()) return
        val roomId = viewModel.userInfo?.id ?: return
        val fragment = fragment ?: return

        // Set before subscribing and cleared by doAfterTerminate on both success and error, so a
        // failed request does not leave further requests blocked.
        this.applying = true
        val subscription = fragment.bindToLifecycle(SeatObtainHelper.requestObtainSeat(roomId, SeatObtainHelper.getObtainSeatRequest()))
            .doAfterTerminate(Action0 { this.applying = false })
            .subscribe(ApplySeatSuccessAction(fragment, this, roomId), seatPresenter)
        fragment.addSubscription(subscription)
    }

    /**
     * The subscription is bound to the fragment lifecycle and filtered by FragmentMatchFilter, so
     * seat events posted for other pages do not start a request here.
     */
    override fun onFragmentCreated() {
        super.onFragmentCreated()
        val fragment = fragment ?: return
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(SeatIdHolder::class.java)
                .filter(FragmentMatchFilter(fragment)))
                .subscribe(Action1<SeatIdHolder> {
                    applySeat()
                }, EmptyAction()))
    }

    /**
     * Lazy so that fragment is read when the handler is first needed, which is in applySeat after
     * fragment has been checked for null, rather than when this helper is constructed.
     */
    private val seatPresenterLazy = lazy {
        object : HttpErrorToastHandler(fragment) {}
    }

    private val seatPresenter get() = seatPresenterLazy.value

    interface ApplySeatCallback {
        fun onApplied()
    }

    /**
     * Holds the fragment, helper and room id of one request; on success it shows a toast, records
     * the join through SeatObtainHelper.trackJoinKeep and then notifies the optional callback.
     */
    private class ApplySeatSuccessAction(private val fragment: FDFragment, private val helper: SRApplySeatHelper, private val roomId: String) : Action1<OkResponse> {

        override fun call(response: OkResponse) {
            fragment.showShortToast("")
            SeatObtainHelper.trackJoinKeep(roomId)
            helper.callback?.onApplied()
        }
    }

    /**
     * Passes an event only when its pageId equals this fragment's hashId.
     */
    private class FragmentMatchFilter(private val fragment: FDFragment) : Func1<SeatIdHolder, Boolean> {

        override fun call(event: SeatIdHolder): Boolean {
            return event.pageId == fragment.hashId
        }
    }
}
