package com.dorveria.handshake.feature.maskedball.controller.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.view.dialog.MaskedBallSignInDialogFragment
import com.dorveria.handshake.model4.ChatRoomDetail
import java.lang.ref.WeakReference

/**
 * Asks a confirmed applicant who has not signed in yet to sign in once sign-in opens, ten minutes
 * before the start. Each countdown tick checks again until the dialog has been shown, and it is
 * shown at most once per helper.
 */
class SignInHelper : LifecycleObserver {

    private var fragmentRef: WeakReference<FDFragment>? = null

    private var dialogShown = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        (owner as? FDFragment)?.let { fragmentRef = WeakReference(it) }
    }

    /**
     * remainingMillis is the time left until the start. The dialog's page id is the owning
     * fragment's hash id, the id its leave button reports back with.
     */
    fun update(application: ChatRoomDetail?, remainingMillis: Long) {
        val fragment = fragmentRef?.get() ?: return
        val applicationId = application?.id
        if (dialogShown || applicationId.isNullOrEmpty() || application.status != "confirmed") return
        if (remainingMillis <= 0L || remainingMillis > SIGN_IN_WINDOW_MILLIS) return
        dialogShown = true
        MaskedBallSignInDialogFragment.newInstance(
            applicationId,
            fragment.hashId,
            application.topic?.id,
            application.topic?.name,
            remainingMillis
        ).postEmptyEvent()
    }

    fun onCountdown(application: ChatRoomDetail?, remainingMillis: Long) = update(application, remainingMillis)

    companion object {
        private const val SIGN_IN_WINDOW_MILLIS = 10 * 60 * 1000L
    }
}
