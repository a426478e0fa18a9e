/*
 * Turns a pending room id into entry to a parlor room. setPendingRoom records the ids and
 * retrieveRoomId looks up the room list over the network; an empty answer starts a short poll that
 * repeats the lookup. When a non-empty id arrives, the pending ids are cleared, polling stops and
 * a countdown dialog opens, and only a true dialog result calls ListenRoomGlobal.enterRoom. The
 * fetching and showingDialog flags and the polling disposable allow at most one lookup, one poll
 * and one dialog at a time. onDestroy releases the dialog subscription, the network subscription
 * and the poll together.
 */
package com.dorveria.handshake.feature.visitor

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.visitor.view.dialog.ListenCountdownDialog
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.model4.RoomStatus2 as RoomStatus
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.Observable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * 「围观小屋」内的围观派对小屋辅助类
 *
 */
class ListenParlorRoomHelper: LifecycleObserver {
    /**
     * 托管的 Fragment 引用
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null

    /**
     * 轮询相关：获取派对房间ID
     */
    private var fetchDisposable: Disposable? = null

    /**
     * 管理和释放 RxJava 相关的观察者
     */
    private var disposables: CompositeDisposable? = null

    /**
     * 管理和释放 RxJava v1 相关的观察者
     */
    private var subscriptions: CompositeSubscription? = null

    /**
     * 等待进入的房间ID
     */
    private var pendingRoomId: String?= null

    /**
     * 等待进入的房间帖子Id
     */
    private var pendingPostId: String?= null

    /**
     * 是否正在获取房间ID
     */
    private var fetching = false

    /**
     * 是否已有倒计时弹窗显示
     */
    private var showingDialog = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // 创建托管 Fragment 的弱引用
        if(owner is BaseFragment) {
            fragmentRef = WeakReference(owner)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // 断开Rx相关监听
        clearDisposables()
        unsubscribeRetrieval()
        stopPolling()
    }

    /**
     * 设置等待打开的房间
     *
     * @param roomId 房间ID
     * @param postId 帖子ID
     */
    fun setPendingRoom(roomId: String?, postId: String?) {
        // Calls are ignored while any stage is busy, so a new room cannot replace one still being
        // fetched, polled or counted down. Pending ids are cleared only in onRoomIdReceived, so
        // repeating the id that is still pending after a fruitless poll is also a no-op.
        if(roomId.isNullOrEmpty() ||
            roomId == pendingRoomId ||
            fetching ||
            showingDialog ||
            isPollingActive()) {
            return
        }
        // 记录房间Id等信息
        this.pendingRoomId = roomId
        this.pendingPostId = postId
        // 开始获取房间号
        this.retrieveRoomId()
    }

    /**
     * 获取到房间号
     */
    private fun onRoomIdReceived(receivedRoomId: String) {
        // 缓存等待中的信息
        val postId = pendingPostId
        // The pending ids are copied before clearing so the dialog still gets them, while entry
        // uses the received id.
        val roomId = pendingRoomId
        // 一系列变量清空
        this.pendingPostId = null
        this.pendingRoomId = null
        // 停止轮询相关业务
        stopPolling()
        // 准备打开房间
        this.showCountdown(receivedRoomId, roomId, postId)
    }

    /**
     * 开始房间轮询
     */
    private fun startPolling() {
        // 如果正在轮询，直接跳出
        if(isPollingActive()) {
            return
        }
        // 开始定时轮询，每 10s 一次，共 5 次
        this.fetchDisposable = Flowable.intervalRange(
            0L, 5L, 0L,  10L, TimeUnit.SECONDS)
            .onBackpressureDrop()
            .subscribe (Consumer<Long> {
                // intervalRange(0, 5, 0, 10 s) ticks at 0, 10, 20, 30 and 40 s and then completes,
                // so one poll makes at most five lookups, after which isPollingActive turns false.
                // A tick that finds a lookup in flight is skipped by the fetching guard.
                this.retrieveRoomId()
            }, Consumer<Throwable> { throwable ->
                DebugLog.error(javaClass.name, throwable.message)
            })
    }

    /**
     * 停止轮询
     */
    private fun stopPolling() {
        // The disposable is kept rather than nulled; isPollingActive checks its disposed state.
        this.fetchDisposable.let { disposable ->
            if(disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    /**
     * 获取帖子对应的房间Id
     */
    private fun retrieveRoomId() {
        val postId = pendingRoomId
        // The pending room id, held in a local named postId, is the lookup key. doAfterTerminate
        // resets fetching after success or error, so a failed request does not block later
        // lookups. An empty answer calls startPolling, which returns at once while a poll runs.
        if(postId.isNullOrEmpty() || fetching) {
            return
        }
        // 标识正在获取
        this.fetching = true
        // 执行网络请求
        val observer = fetchRoomId(postId).doAfterTerminate(Action0 {
            // 标识请求结束
            this.fetching = false
        }).subscribe(Action1<String?> {
            if(!it.isNullOrEmpty()) {
                // 成功拿到房间 ID
                this@ListenParlorRoomHelper.onRoomIdReceived(it)
            } else {
                // 尚未获取到房间Id
                this@ListenParlorRoomHelper.startPolling()
            }
        }, HttpErrorToastHandler(getContext()))
        // 添加到待销毁订阅者集合
        this.addSubscription(observer)
    }

    /**
     * 根据主题Id获取房间号，作为网络请求
     */
    private fun fetchRoomId(roomId: String): Observable<String?> {
        // The pending id is the second argument and the others are null; FirstRoomIdMapper reduces
        // the list to its first room's id.
        return RetrofitClient.getInstance()
            .create(TopicApi2::class.java)
            .getTopicRooms(null,
                roomId, null, null)
            .map(FirstRoomIdMapper)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 显示倒计时弹窗
     */
    private fun showCountdown(targetRoomId: String, roomId: String?, postId: String?) {
        // A dialog already open discards the newly received id, whose pending ids are already
        // cleared. showingDialog resets when the dialog result ends, letting setPendingRoom accept
        // rooms again.
        if(showingDialog) {
            return
        }
        // 显示倒计时弹窗
        this.showingDialog = true
        // 显示倒计时弹窗，并在完成后打开房间
        ListenCountdownDialog
            .create(roomId, postId)
            .getResult()

            .doAfterTerminate(Action { this.showingDialog = false })
            .subscribe(Consumer<Boolean> {
                if(it) {
                    val params = SaTrackingParams.Builder().apply {
                        this.setRoomId(targetRoomId)
                        this.setToken(this@ListenParlorRoomHelper.hashCode().toString())
                    }.buildParlor()
                    ListenRoomGlobal.enterRoom(params)
                }
            }, ErrorIgnorer, NoOpAction).also { addDisposable(it) }
    }

    /**
     * 添加待销毁者
     */
    private fun addSubscription(subscription: Subscription) {
        // Both containers are created lazily and set back to null when released, so an add after
        // onDestroy starts a fresh container.
        if(subscriptions == null) {
            subscriptions = CompositeSubscription()
        }
        subscriptions?.add(subscription)
    }

    /**
     * 添加销毁处理
     */
    private fun addDisposable(disposable: Disposable) {
        if(disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    /**
     * 移除全部轮询订阅
     */
    private fun unsubscribeRetrieval() {
        val subscriptions = subscriptions
        if(subscriptions != null && !subscriptions.isUnsubscribed) {
            subscriptions.unsubscribe()
            this.subscriptions = null
        }
    }

    /**
     * 移除全部房间订阅
     */
    private fun clearDisposables() {
        val disposables = disposables
        if(disposables == null || disposables.isDisposed) {
            return
        }
        disposables.dispose()
        this.disposables = null
    }

    /** 获取上下文 **/
    private fun getContext(): Context? {
        // requireContext throws when the fragment has no context; a cleared reference yields null
        // for the toast handler.
        return fragmentRef?.get()?.requireContext()
    }

    /** 判断轮询是否继续 **/
    private fun isPollingActive(): Boolean {
        val disposable = fetchDisposable
        return disposable != null && !disposable.isDisposed
    }

    /**
     * Used as the dialog result's error handler, so dialog errors are swallowed.
     */
    private object ErrorIgnorer: Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    /**
     * 拿到第一个Id
     */
    private object FirstRoomIdMapper: Func1<List<RoomStatus?>, String?> {
        override fun call(t: List<RoomStatus?>): String? {
            // Null for an empty list or a null first entry; retrieveRoomId treats that as not yet
            // available and polls.
            return t.firstOrNull()?.id
        }
    }

    private object NoOpAction: Action {
        override fun run() {
        }
    }

    companion object
}
