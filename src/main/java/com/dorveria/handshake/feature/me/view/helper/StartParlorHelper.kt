/*
 * Starts a parlor voice session when a StartParlorAction for the host fragment's page arrives on
 * the bus. Starting runs a chain of guards: an id is present, no start is already running, the
 * user is logged in, and no other conference, blind date or call is active. It then requests the
 * parlor's session details, asks for microphone permission and joins the conference with the
 * returned app id, channel and token. isStarting blocks repeated actions while the request is in
 * flight.
 */
package com.dorveria.handshake.feature.me.view.helper

import android.Manifest
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.model4.ParlorTopics

class StartParlorHelper : FdFragmentObserver() {
    private var isStarting = false

    /**
     * Checked in this order, so an active conference or blind date shows its own toast before a
     * call is considered.
     */
    private fun canStartParlor(): Boolean {
        if (ConferenceHelper.getCurrentConference() != null || BlindDateConferenceHelper.joined) {
            showToast("其他聚会正在连麦中，挂断后可连麦此聚会")
            return false
        }

        if (CallConferenceHelper.getCurrentCall() != null) {
            showToast("你正在通话中，请先结束通话")
            return false
        }
        return true
    }

    /**
     * Subscribes once the fragment exists, filtered to actions for this page.
     */
    override fun onFragmentCreated() {
        super.onFragmentCreated()
        fragment?.let {
            it.addSubscription(
                it.bindToLifecycle(
                    RxBus.observe(StartParlorAction::class.java)
                        .filter(StartParlorFragmentFilter(it))
                ).subscribe(rx.functions.Action1<StartParlorAction> { action ->
                    start(action.parlorId)
                }, IgnoreThrowableAction())
            )
        }
    }

    /**
     * isStarting is set only when a fragment is present and cleared in doAfterTerminate, after
     * success or error.
     */
    private fun start(parlorId: String?) {
        if (parlorId.isNullOrEmpty() || isStarting)
            return

        if (!UserSession.requireLogin())
            return

        if (!canStartParlor())
            return

        fragment?.let { f ->
            isStarting = true
            f.addSubscription(
                f.bindToLifecycle(
                    fetchLocation(parlorId)
                )
                    .doAfterTerminate(rx.functions.Action0 { isStarting = false })
                    .subscribe(rx.functions.Action1<ParlorTopics> { session ->
                        requestMicAndJoin(session.appId, session.channelId, session.token)
                    }, HttpErrorToastHandler(f))
            )
        }
    }

    /**
     * All three values are needed to join; if any is null or empty the session is dropped without
     * a message. A denied permission and a failed request both show the same toast.
     */
    private fun requestMicAndJoin(appId: String?, channelId: String?, token: String?) {
        if (appId.isNullOrEmpty() || channelId.isNullOrEmpty() || token.isNullOrEmpty())
            return

        PermissionRequester.requestPermissions(
            hostActivity, arrayOf(Manifest.permission.RECORD_AUDIO)
        ).subscribe(rx.functions.Action1<Boolean> { isGranted ->
            if (isGranted) {
                ConferenceHelper.join(token = token, channelId = channelId, appId = appId)
            } else {
                showToast("请打开手机系统的设置，授权「示例应用」访问麦克风")
            }
        }, rx.functions.Action1<Throwable> {
            showToast("请打开手机系统的设置，授权「示例应用」访问麦克风")
        })
    }
}
