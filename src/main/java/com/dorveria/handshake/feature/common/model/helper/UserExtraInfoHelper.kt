/*
 * Sends device and push registration details to the extra-info endpoint once per process when an
 * activity is first created. It sends them again whenever a TitleBundleFlagArgs event arrives on
 * RxBus while the activity's subscription is alive. On create, this lifecycle observer keeps a
 * weak reference to the owner and subscribes through the activity, so the subscription follows its
 * lifecycle. It posts only if hasPosted is still false. On destroy, it drops the reference. The
 * request runs on the io scheduler, and both its result and its errors are discarded.
 */
package com.dorveria.handshake.feature.common.model.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import cn.jpush.android.api.JPushInterface
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.ExtraInfoApi
import com.dorveria.handshake.model5.DeviceInfo
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.TimeZone

object UserExtraInfoHelper : LifecycleObserver {

    /**
     * This is the process-wide guard for the automatic post from onCreate; setHasPosted lets
     * callers reset or preset it.
     */
    private var hasPosted = false

    val instance: UserExtraInfoHelper get() = this

    fun setHasPosted(posted: Boolean) {
        hasPosted = posted
    }

    private var activityRef: WeakReference<GKActivity>? = null

    private fun subscribeToEvents(activity: GKActivity) {
        activity.addSubscription(
            activity.bindLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                .subscribe(ExtraInfoRefreshAction, IgnoreThrowableAction())
        )
    }

    private fun getActivity(): GKActivity? {
        val activityRef = this.activityRef
        return if (activityRef != null) activityRef.get() else null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // An owner that is not a GKActivity yields a reference to null, so no subscription is
        // made, but the first post still happens.
        this.activityRef = WeakReference(owner as? GKActivity)
        this.getActivity()?.let {
            this.subscribeToEvents(it)
        }
        if (!(this.hasPosted)) {
            this.hasPosted = true
            this.postUserExtraInfo()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        val activityRef = this.activityRef
        if (activityRef != null) {
            activityRef.clear()
        }
        this.activityRef = null
    }

    fun postUserExtraInfo(isFirstOpen: Boolean = false) {
        val jPushId = ContextHolder.AppContextHolder.getApplicationContext()?.let {
            JPushInterface.getRegistrationID(it)
        }
        // Nothing is sent without a registration id, and this includes the case where no
        // application context is available.
        if (jPushId.isNullOrEmpty()) {
            return
        }
        DebugLog.debug(
            "UserExtraInfoHelper",
            "postUserExtraInfo: isFirstOpen = $isFirstOpen, registrationId = $jPushId"
        )
        val sensorsAnalytics = SensorsAnalyticsHelper.getInstance()
        val deviceId = sensorsAnalytics.getAnonymousId2()
        val userId = UserSession.getAccount()?.uid
        val deviceInfo = DeviceInfo().apply {
            setFirstOpen(isFirstOpen)
            setJPushId(jPushId)
            setDeviceId(deviceId)
            setUserId(userId)
            setLocalTimezone(getTimeZoneOffset())
        }
        RetrofitClient.getInstance()
            .createService(ExtraInfoApi::class.java)
            .postExtraInfo(null, deviceInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoopResultAction, IgnoreThrowableAction())
    }

    // Formats the default raw UTC offset as +HHMM or -HHMM.
    private fun getTimeZoneOffset(): String {
        val timezone = TimeZone.getDefault()
        // rawOffset is in milliseconds. For example, -16200000 gives -270 minutes, which prints as
        // -0430 (4 hours and 30 minutes).
        val offsetMinutes = timezone.rawOffset / 60000
        return if (offsetMinutes < 0) {
            // The sign is removed first, so division and remainder yield non-negative hours and
            // minutes.
            val absMinutes = -offsetMinutes
            String.format("-%02d%02d", absMinutes / 60, absMinutes % 60)
        } else {
            String.format("+%02d%02d", offsetMinutes / 60, offsetMinutes % 60)
        }
    }

    private object NoopResultAction : Action1<OkResponse> {
        override fun call(ok: OkResponse?) {}
    }

    private object ExtraInfoRefreshAction : Action1<TitleBundleFlagArgs> {
        /**
         * The event's contents are ignored; any event triggers a post with isFirstOpen set to
         * false.
         */
        override fun call(action: TitleBundleFlagArgs?) {
            postUserExtraInfo()
        }
    }
}
