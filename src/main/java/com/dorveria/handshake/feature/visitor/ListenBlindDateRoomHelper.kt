/*
 * Listens, while a host fragment lives, for RoomParams events on RxBus and turns each matching one
 * into an attempt to enter a blind-date room through ListenRoomGlobal. onCreate must run first,
 * because it captures the fragment weakly, creates compositeDisposable and registers the bus
 * subscription. That subscription only passes events whose pageId equals the fragment's hashId. An
 * accepted event goes through tryJoinRoom, which checks login, any open conference and any active
 * call, and then through joinRoom, which builds the tracking params. The instance hash code is
 * both the entry token and the id passed to onRoomClosed when the host stops.
 */
package com.dorveria.handshake.feature.visitor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.visitor.view.dialog.VisitorForbiddenDialog
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import java.lang.ref.WeakReference
import io.reactivex.disposables.CompositeDisposable
import rx.functions.Action1
import rx.functions.Func1

/**
 * 「围观小屋」内的围观相亲小屋辅助类
 *
 */
class ListenBlindDateRoomHelper(private val roomId: String? = null): LifecycleObserver {
    /**
     * 托管的 Fragment 引用
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null

    /**
     * 管理和释放所有的观察者
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * This must be the first callback, since compositeDisposable is lateinit and onStop reads it.
     * An owner that is not a BaseFragment leaves fragmentRef null, so no bus subscription is made.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // 创建 Fragment 引用
        if(owner is BaseFragment) {
            this.fragmentRef = WeakReference(owner)
        }
        // 初始化Rx相关：订阅进入房间事件
        compositeDisposable = CompositeDisposable()
        subscribeRoomEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // 断开订阅
        if(!compositeDisposable.isDisposed) {
            // clear, unlike dispose, keeps the container usable, so a forbidden dialog can still
            // be tracked after the host starts again.
            compositeDisposable.clear()
        }
        ListenRoomGlobal.onRoomClosed(getHelperId())
    }


    /**
     * 订阅进入房间事件，并进行业务处理
     */
    private fun subscribeRoomEvents() {
        // With no BaseFragment host there is nothing to filter against, so this helper never
        // reacts to bus events.
        val fragment = this.getFragment() ?: return
        // Only events whose pageId equals this fragment's hashId pass. The subscription is
        // registered with the fragment, not compositeDisposable, so onStop does not end it.
        val observer = fragment.bindToLifecycle(RxBus.observe(RoomParams::class.java)
                .filter(FragmentMatcher(fragment)))
                .subscribe(Action1<RoomParams> {
                    this.tryJoinRoom(it.roomId, it.saFrom, it.saFromOrder, it.saFromContent)
                }, IgnoreThrowableAction())
        fragment.addSubscription(observer)
    }

    /** 获取当前托管的 Fragment 实例 **/
    private fun getFragment(): BaseFragment? {
       return fragmentRef?.get()
    }

    private fun showForbiddenDialog() {
        compositeDisposable.add(VisitorForbiddenDialog.create().getResult().subscribe())
    }

    private fun tryJoinRoom(targetRoomId: String, saFrom: String?, saFromOrder: String?, saFromContent: String?) {
        if(!UserSession.requireLogin()) {
            return
        }
        // 在派对小屋
        if (ConferenceHelper.currentConference != null) {
            // Any Boolean from leaveConference, true or false, leads on to joinRoom. An error is
            // shown as a toast and no join follows.
            ConferenceHelper.leaveConference().subscribe(
                    Action1<Boolean> {
                        this.joinRoom(targetRoomId, saFrom, saFromOrder, saFromContent)
                    },
                    HttpErrorToastHandler(getFragment()?.requireContext())
            )
            return
        }
        // 在通话中
        if(CallConferenceHelper.latestCallId != null) {
            // A call blocks entry outright, while an open conference is left first.
            getFragment()?.showShortToast("你正在通话中，请先结束通话")
            return
        }
        this.joinRoom(targetRoomId, saFrom, saFromOrder, saFromContent)
    }

    private fun joinRoom(targetRoomId: String, saFrom: String?, saFromOrder: String?, saFromContent: String?) {

        val params = SaTrackingParams.Builder().apply {
            this.setRoomId(targetRoomId)
            this.setToken(getHelperId())
            this.setSaFrom(roomId)
            this.setSaFromOrder(saFrom)
            this.setSaFromContent(saFromOrder)
            this.setSaFromCategory(saFromContent)
        }.buildBlindDate()
        // The error callback answers true only for the forbidden_to_join code, after showing the
        // forbidden dialog; every other code yields false.
        ListenRoomGlobal.enterRoom(params) { error ->
            if(error.code == "forbidden_to_join") {
                this.showForbiddenDialog()
                true
            } else {
                false
            }
        }
    }

    private fun getHelperId(): String {
        // The same string is the entry token in joinRoom and the id passed to onRoomClosed in
        // onStop, which ties both to this helper instance.
        return this.hashCode().toString()
    }

    /**
     * 用于过滤是否当前 Fragment 的业务
     */
    private class FragmentMatcher(private val fragment: BaseFragment): Func1<RoomParams, Boolean> {
        override fun call(params: RoomParams): Boolean {
            return fragment.hashId == params.pageId
        }
    }
}
