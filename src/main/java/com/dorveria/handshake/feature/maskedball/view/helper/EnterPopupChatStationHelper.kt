/*
 * Decides whether to open a station chat popup for the current user and opens it, tied to a
 * fragment's lifecycle. enterStation routes an incomplete user through an account lookup. Such a
 * user gets a profile dialog, and a complete one goes straight to the station request. A
 * successful station request passes the returned id and type through an optional interceptor
 * before the popup is opened. onCreate must run first, because it captures the fragment that every
 * request is bound to. It also listens on RxBus for the event that retries the station request
 * after profile collection. The requested and fetching flags block overlapping requests, and
 * chatType and extra are each used by one request only.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.api3.ApiClient
import com.dorveria.handshake.api.model.StationDetail
import com.dorveria.handshake.api.model.TypeRequest
import com.dorveria.handshake.api.service.StationApi
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.core.profile.collector.ProfileCollector
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.holder.IntHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.UserInfoValidator
import com.dorveria.handshake.feature.maskedball.view.dialog.EnsureUserInfoDialog
import com.dorveria.handshake.feature.popup.view.fragment.PopupChatFragment2
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

class EnterPopupChatStationHelper : LifecycleObserver {
    private var fragmentRef: WeakReference<FDFragment?>? = null
    /**
     * True while a station request is in flight; later enterStation or bus-triggered calls return
     * early until doAfterTerminate resets it.
     */
    private var requested = false
    /**
     * Guards the account lookup the same way requested guards the station request.
     */
    private var fetching = false
    /**
     * Holds only the profile dialog's result subscription, which is not bound to the fragment.
     */
    private var disposable: Disposable? = null

    /***
     * 电台类型
     */
    private var chatType: String? = null

    /***
     * 额外信息，打开电台弹窗时传入
     */
    private var extra: String? = null

    /**
     * Both arguments are stored for the next station request only, and the whole call is ignored
     * while one is pending.
     */
    fun enterStation(chatType: String? = null, extra: String? = null) {
        if (requested) {
            return
        }
        this.chatType = chatType
        this.extra = extra

        val user = UserSession.instance.getCurrentUser()
        if (UserInfoValidator.isInvalidUser(user)) {
            loadMentorFlashTalk()
        } else {
            loadStationPopup()
        }
    }

    private fun loadStationPopup() {
        if (requested) {
            return
        }
        requested = true
        getFragment()?.let { fragment ->
            fragment.addSubscription(fragment
                    .bindToLifecycle(fetchStationInfo())
                    .doAfterTerminate {
                        // Runs after both success and error, so the next enterStation can request
                        // again.
                        requested = false
                    }
                    .subscribe(object : Action1<StationDetail?> {
                        override fun call(station: StationDetail?) {
                            onStationSelected(station?.getId(), station?.getType())
                        }
                    }, StationResultSubscriber(fragment, this))
            )
        }
    }

    private fun onStationSelected(stationId: String?, stationType: String?) {
        // A response without an id or a type opens nothing.
        if (stationId.isNullOrEmpty() || stationType.isNullOrEmpty()) {
            return
        }

        listener?.let {
            // A listener returning true takes over the station, and neither the popup nor extra
            // consumption happens.
            if (it.interceptStation(stationId, stationType)) return
        }

        // 清空外部传入的额外信息
        var tempExtra: String? = null
        // extra is handed to exactly one popup and then cleared, so a later popup opened without
        // an extra gets null.
        if (this.extra != null) {
            tempExtra = extra
            this.extra = null
        }
        openStationPopup(stationId, stationType, tempExtra)
    }

    private fun loadMentorFlashTalk() {
        getFragment()?.let { fragment ->
            if (fetching) {
                return
            }
            fetching = true
            fragment.addSubscription(fragment
                    .bindToLifecycle(fetchMentorFlashTalk())
                    .doAfterTerminate {
                        fetching = false
                    }
                    .subscribe(object : Action1<UserDetail?> {
                        override fun call(s: UserDetail?) {
                            // Re-checks the freshly fetched account rather than the cached session
                            // user.
                            if (UserInfoValidator.isInvalidUser(s)) {
                                // 弹出对话框
                                ensureUserInfo(s)
                            } else {
                                // 信息已完善，直接拉起电台
                                loadStationPopup()
                            }
                        }
                    }, IgnoreThrowableAction())
            )
        }
    }

    private fun fetchStationInfo() = ApiClient.getInstance().create(StationApi::class.java)
            .getStation(null,
                    TypeRequest().apply {
                        // chatType is read and cleared when the request is built. For example,
                        // enterStation("a") followed by enterStation() requests "a" and then the
                        // default "mindset".
                        setType(chatType ?: "mindset")
                        if (chatType != null) {
                            chatType = null
                        }
                    }
            ).subscribeOn(Schedulers.io())

    private fun fetchMentorFlashTalk(): Observable<UserDetail?> {
        // A logged-out user skips the network call and emits null into the validity check.
        return if (UserSession.isLoggedIn())
            RetrofitClient.getInstance().create(AccountApi::class.java)
                    .getAccount(null).subscribeOn(Schedulers.io())
        else
            Observable.just(null)
    }

    interface ChatStationCallback {
        fun onClosed()
        fun isAvailable(): Boolean
    }

    /**
     * interceptStation returning true suppresses the popup; onRequestFailed is called after an
     * HTTP error, and its Boolean result is not used here.
     */
    interface PopupInterceptor {
        fun interceptStation(stationId: String, stationType: String): Boolean
        fun onRequestFailed(): Boolean
    }

    /** 打开电台弹窗, in the current container, where quitting the station looks for it */
    fun openStationPopup(stationId: String, type: String?, extra: String?) {
        PopupChatFragment2.FACTORY.newInstance(stationId, type, extra).postHideEvent()
    }

    /** 用户信息弹窗 */
    private fun ensureUserInfo(user: UserDetail?) {
        // Drops any earlier dialog subscription so only one result handler is active.
        disposable?.dispose()
        disposable = EnsureUserInfoDialog.newInstance().getResultObservable().subscribe({
            if (it) {
                // A positive dialog result passes this helper's hashCode as requestHashCode, the
                // same value addHashCodeListener filters bus events on.
                ProfileCollector.collect(user, ProfileExtraData(requestHashCode = hashCode()))
            }
        }, IgnoreErrorAction, NoOpAction)
    }

    private fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    var listener: PopupInterceptor? = null

    /** 桥接监听 */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not an FDFragment, the reference holds null and every fragment-bound
        // request silently does nothing.
        val fragment = owner as? FDFragment
        fragmentRef = WeakReference(fragment)
        addHashCodeListener()
    }

    /** 桥接结果监听 */
    private fun addHashCodeListener() {
        getFragment()?.let { fragment ->
            fragment.addSubscription(fragment
                    .bindToLifecycle(RxBus.observe(IntHolder::class.java))
                    .filter { it?.value == hashCode() }
                    .subscribe(object : Action1<IntHolder?> {
                        override fun call(it: IntHolder?) {
                            loadStationPopup()
                        }
                    }, IgnoreThrowableAction())
            )
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only the dialog subscription is disposed here, because the other subscriptions are
        // handed to the fragment.
        if (disposable != null && !disposable!!.isDisposed()) disposable!!.dispose()
    }

    class StationResultSubscriber(
        fragment: BaseFragment,
        private val helper: EnterPopupChatStationHelper
    ) : HttpErrorToastHandler(fragment) {

        override fun onHttpError(code: Int, error: ApiError?) {
            super.onHttpError(code, error)
            // The toast from the base handler is shown first, and then the listener is notified.
            helper.listener?.onRequestFailed()
        }
    }

    /**
     * Serves as the dialog subscription's error handler and deliberately ignores errors.
     */
    object IgnoreErrorAction : Consumer<Throwable?> {
        override fun accept(it: Throwable?) {}
    }

    object NoOpAction : Action {
        override fun run() {}
    }
}
