/*
 * Drives the popup chat toolbar: a countdown label, a member list, and a close button that leads
 * through a quit confirmation to a quit-bus request. The owning fragment is captured at ON_CREATE
 * and held weakly. bindViews must run after that and before bindBusInfo; otherwise every view
 * field stays null and those calls do nothing. The countdown reads and writes bus data held by the
 * data helper. A confirmed quit ends in QuitBusCallback.onQuit.
 */
package com.dorveria.handshake.feature.popup.view.helper

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.a.t0.popup.chat.adapter.PopupChatMemberAdapter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.popup.view.datahelper.PopupChatDataHelper
import com.dorveria.handshake.feature.popup.view.dialog.QuitBusDialog
import com.dorveria.handshake.api3.ApiClient
import com.dorveria.handshake.api.service.BusApi
import com.dorveria.handshake.api.model.OkResponse
import java.lang.ref.WeakReference
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers

class PopupChatToolbarHelper(
    private val dataHelper: PopupChatDataHelper,
    private val quitBusHelper: QuitBusCallback
) : LifecycleObserver {
    /**
     * At most one timer runs, because startCountdown cancels the old one before creating another.
     */
    private var countDownTimer: CountDownTimer? = null
    private var countdownText: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var closeButton: ImageView? = null
    private var quitBusDisposable: Disposable? = null
    /**
     * Weak so the helper does not keep the fragment alive. It is null until onCreate receives an
     * FDFragment owner, and every fragment-dependent method does nothing while it is null or
     * cleared.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null

    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    private fun startCountdown() {
        // popupChatBusId is taken as the remaining time in milliseconds; a null or non-positive
        // value starts no timer.
        val restDuration = dataHelper?.popupChatBusId
        countDownTimer?.cancel()
        // Sets the label at once, which also clears it when no timer will start.
        updateCountdownText()
        if (restDuration != null && restDuration > 0L) {
            // Ticks once per second; each tick and the finish store the remaining time back on
            // popupChatBus and redraw the label.
            countDownTimer = object : CountDownTimer(restDuration, 1000L) {
                override fun onFinish() {
                    dataHelper?.popupChatBus?.restDuration = 0L
                    updateCountdownText()
                }

                override fun onTick(millisUntilFinished: Long) {
                    dataHelper?.popupChatBus?.restDuration = millisUntilFinished
                    updateCountdownText()
                }
            }.start()
        }
    }

    private fun updateCountdownText() {
        // A missing or non-positive value sets the text to null and clears the label.
        val restDuration = dataHelper?.popupChatBusId ?: 0L
        countdownText?.text = if (restDuration > 0L) {
            "距解散还有 ${formatCountdown(restDuration)}"
        } else {
            null
        }
    }

    // Formats milliseconds as hh:mm:ss.
    private fun formatCountdown(millis: Long): String {
        // Example: 3,723,000 ms is 3723 s, giving 1 h, 2 min, 3 s and "01:02:03"; hours are not
        // wrapped, so 100 h prints as "100".
        val seconds = (millis / 1000) % 60
        val minutes = (millis / 1000 / 60) % 60
        val hours = millis / 1000 / 60 / 60
        return buildString {
            append(if (hours >= 10) "$hours" else "0$hours")
            append(":")
            append(if (minutes >= 10) "$minutes" else "0$minutes")
            append(":")
            append(if (seconds >= 10) "$seconds" else "0$seconds")
        }
    }

    fun bindBusInfo() {
        startCountdown()
        refreshAdapter()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // Only an FDFragment owner is kept; any other owner leaves the reference null.
        fragmentRef = (owner as? FDFragment)?.let { WeakReference(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Cancels the countdown and disposes the quit dialog subscription; the quit request is
        // registered with the fragment's own subscriptions.
        countDownTimer?.cancel()
        countDownTimer = null
        // After this, a dialog result no longer reaches onQuitConfirmed.
        quitBusDisposable?.let { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    fun bindViews() {
        fragment?.let { fdFragment ->
            val root = fdFragment.findView<View>(R.id.vg_popup_chat_root)
            countdownText = root.findViewById(R.id.tv_countdown)
            closeButton = root.findViewById(R.id.iv_close)
            // Each click records the tracking event and then opens a new confirmation dialog.
            closeButton?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View?) {
                    trackQuitClick()
                    subscribeQuitDialog()
                }
            })
            recyclerView = root.findViewById(R.id.rv_members)
            recyclerView?.setHasFixedSize(true)
        }
    }

    fun refreshAdapter() {
        if (recyclerView?.adapter == null) {
            // Created once and then reused; it gets the fragment's hashId, or 0 when the fragment
            // is gone.
            recyclerView?.adapter = PopupChatMemberAdapter(dataHelper, fragment?.hashId ?: 0)
        }
        // Runs on every call, including right after creation, so each bindBusInfo redraws the
        // member list while the view is bound.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    private fun subscribeQuitDialog() {
        // Each call replaces the stored disposable. Only a true result triggers the quit request;
        // errors and completion are ignored.
        quitBusDisposable = QuitBusDialog.create().observeResult().subscribe(
            Consumer<Boolean> { isConfirmed ->
                if (isConfirmed) {
                    onQuitConfirmed()
                }
            },
            object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {}
            },
            object : Action {
                override fun run() {}
            }
        )
    }

    private fun onQuitConfirmed() {
        // Success hands off to QuitBusCallback.onQuit and failures go to HttpErrorToastHandler;
        // nothing is sent if the fragment is gone.
        fragment?.let { fdFragment ->
            fdFragment.addSubscription(
                fdFragment.bindToLifecycle(buildQuitRequest())
                    .subscribe(
                        Action1<OkResponse> { quitBusHelper.onQuit() },
                        HttpErrorToastHandler(fdFragment)
                    )
            )
        }
    }

    private fun buildQuitRequest(): Observable<OkResponse> {
        val busApi = ApiClient.getInstance().create(BusApi::class.java)
        // The id is null when popupChatBus or its bus is missing, and it is passed on as is.
        val id = dataHelper.popupChatBus?.bus?.id
        return busApi.quitBus(null, id)
            .subscribeOn(Schedulers.io())
    }

    private fun trackQuitClick() {
        fragment?.let { fdFragment ->
            val params = HashMap<String, Any?>()
            params["element_content"] = "退出"
            SensorsTracker.trackClick(fdFragment.tracker, params)
        }
    }
}
