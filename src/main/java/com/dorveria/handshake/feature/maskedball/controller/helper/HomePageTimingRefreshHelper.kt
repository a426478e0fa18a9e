/*
 * Refreshes the "begin soon" topic section of a masked-ball home page every 60 seconds, but only
 * while the page is visible and the screen is on. onCreate keeps the owning FDFragment weakly,
 * registers a broadcast receiver that keeps the screenOff flag current, and starts an Rx interval
 * bound to the fragment's lifecycle. Each tick that passes RefreshFilter runs fetchLocationData
 * and wraps the list in a Pair. RefreshResultHandler then copies the result into the fragment's
 * MaskedBallRoomData page state and calls refresh. onDestroy unregisters the receiver through the
 * owner's context.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.ListResult
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.bar.utils.BarDetail
import com.dorveria.handshake.feature.maskedball.model.MaskedBallView
import com.dorveria.handshake.feature.maskedball.model.chat.fetchLocationData
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.model4.EventApplication
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

/**
 * 匿名圈话题刷新定时器（60s）
 */
class HomePageTimingRefreshHelper : LifecycleObserver {
    private var fragmentRef: WeakReference<FDFragment>? = null
    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    // 当前屏幕关闭状态
    private var screenOff: Boolean = false

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // SCREEN_ON and USER_PRESENT both count as on, so the flag turns false as soon as the
            // display lights, even before the lock screen is passed.
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> {
                    screenOff = false
                }
                Intent.ACTION_SCREEN_OFF -> {
                    screenOff = true
                }
                Intent.ACTION_USER_PRESENT -> {
                    screenOff = false
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        fragmentRef = WeakReference(lifecycleOwner as? FDFragment)

        registerScreenReceiver(fragment?.context)

        startRefreshTimer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(lifecycleOwner: LifecycleOwner) {
        fragment?.let {
            val isFragmentVisible = it.isVisible
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(lifecycleOwner: LifecycleOwner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        unregisterScreenReceiver((lifecycleOwner as? FDFragment)?.context)
    }

    /**
     * The interval's first tick comes 60 s after subscription. For example, if the screen is off
     * at the 120 s tick, that tick is dropped and the next chance is at 180 s. flatMap starts each
     * tick's fetch without waiting for an earlier one to finish.
     */
    private fun startRefreshTimer() {
        fragment?.let {
            it.addSubscription(
                    it.bindToLifecycle(
                            Observable.interval(60L, TimeUnit.SECONDS)
                            .filter(RefreshFilter(it, this))
                            .flatMap {
                                // 变换成刷新请求
                                getRefreshObservable()
                            }
                    ).subscribe(
                            RefreshResultHandler(it, this),
                            IgnoreThrowableAction()
                    )
            )
        }
    }

    /**
     * Returns true for any input, so every delivered result is applied.
     */
    private fun shouldRefresh(e: MaskedBallRoomData, a: ListResult<EventApplication>?): Boolean {
        return true
    }

    private fun getRefreshObservable(): Observable<Pair<ListResult<EventApplication>, BarDetail?>> {
        // An error would end the interval chain. The error is logged and the fetch completes
        // without a result, so the timer keeps running and the current data stays.
        return fetchLocationData()
                .doOnError { ErrorFallback.call(it) }
                .onErrorResumeNext(Observable.empty<ListResult<EventApplication>>())
                .map(ResultWrapper)
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime like this one; with
     * a null context nothing is registered.
     */
    private fun registerScreenReceiver(context: Context?) {
        context?.let {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_USER_PRESENT)
            }
            it.registerReceiver(screenReceiver, filter)
        }
    }

    /**
     * Must be given the same screenReceiver instance that was registered, which the single field
     * guarantees.
     */
    private fun unregisterScreenReceiver(context: Context?) {
        context?.let{
            it.unregisterReceiver(screenReceiver)
        }
    }

    private class RefreshFilter(
            private val fragment: FDFragment,
            private val helper: HomePageTimingRefreshHelper
    ) : Func1<Long?, Boolean> {
        /**
         * The tick number is unused; a hidden fragment or an off screen skips the fetch for that
         * tick.
         */
        override fun call(t: Long?): Boolean {
            return fragment.isVisible && !helper.screenOff
        }
    }

    private class RefreshResultHandler(
            private val fragment: FDFragment,
            private val helper: HomePageTimingRefreshHelper
    ) : Action1<Pair<ListResult<EventApplication>, BarDetail?>> {
        override fun call(result: Pair<ListResult<EventApplication>, BarDetail?>) {
            // A result is applied only when the fragment is a MaskedBallView whose page state is a
            // MaskedBallRoomData; otherwise it is dropped and no refresh happens.
            val maskedBallView = fragment as? MaskedBallView

            maskedBallView?.let { view ->
                val roomData = view.getPageState() as? MaskedBallRoomData
                roomData?.let { data ->
                    if (helper.shouldRefresh(data, result.first)) {
                        // The list, total and tips all come from the same result. A failed
                        // fetch delivers no result here.
                        data.beginSoonTopicList = result.first?.data
                        data.numBeginSoon = result.first?.total
                        data.tipsBeginSoon = result.first?.tips
                        // Results built by ResultWrapper carry a null second value, so for them
                        // the bar entry is left unchanged.
                        result.second?.let { data.homepageBarEntryInfo.entry = it }

                        // 这里触发刷新
                        view.refresh()
                    }
                }
            }
        }
    }

    private object ErrorFallback : Func1<Throwable?, ListResult<EventApplication>> {
        override fun call(t: Throwable?): ListResult<EventApplication> {
            // Logs only the throwable's message at debug level, tagged with the class name.
            DebugLog.debug("HomePageTimingRefreshHelper", t?.message)
            return ListResult<EventApplication>(0, ArrayList())
        }
    }

    private object ResultWrapper : Func1<ListResult<EventApplication>, Pair<ListResult<EventApplication>, BarDetail?>> {
        /**
         * Pairs the list with a null BarDetail so the result matches the Pair type that
         * RefreshResultHandler expects.
         */
        override fun call(result: ListResult<EventApplication>): Pair<ListResult<EventApplication>, BarDetail?> {
            return Pair(result, null)
        }
    }
}
