/*
 * Listens on RxBus for two kinds of events aimed at one GroupChatDetailFragment and turns them
 * into card requests. A ChatRow event whose id matches the fragment's hashId loads the user's
 * received cards and stores them on the fragment's room state. It then posts a PageEvent, and
 * either opens the time-card dialog or posts a BuyTimeCardEvent. A RoomStateChangeEvent with a
 * matching pageId spends a time card to join that room and, on success, posts RoomEntry and
 * refreshes the list. The fragment is held weakly, and two flags stop a second request of the same
 * kind from starting while one is in flight.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.UseTimeCardDialogFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.groupchat.model.ChatRow
import com.dorveria.handshake.groupchat.model.PageEvent
import com.dorveria.handshake.groupchat.model.RoomEntry
import com.dorveria.handshake.groupchat.model.RoomStateChangeEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.profile.event.BuyTimeCardEvent
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.model4.CardRequest
import com.dorveria.handshake.model4.CardResult
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.TopicDetail2
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

class GroupChatUseTimeCardPresenter : LifecycleObserver {

    /**
     * Weak so the presenter does not keep the fragment alive; set only in onCreate and cleared in
     * onDestroy, after which getFragment() returns null.
     */
    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null

    /**
     * Set before the join request starts and reset in doOnTerminate; while true, new
     * RoomStateChangeEvents are dropped, not queued.
     */
    private var isJoinRequesting: Boolean = false
    /**
     * Same guard for the card-status fetch: while true, further ChatRow events are ignored.
     */
    private var isFetchingTimeCard: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not a GroupChatDetailFragment, the reference holds null and no events
        // are subscribed.
        fragmentRef = WeakReference(owner as? GroupChatDetailFragment)
        // 执行其他初始化操作
        getFragment()?.let { fragment ->
            subscribeRoomEvents(fragment)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun getFragment(): GroupChatDetailFragment? {
        return fragmentRef?.get()
    }

    /**
     * Queries received cards with all three arguments null; subscribeOn moves the network call
     * onto the IO scheduler.
     */
    private fun fetchTimeCardStatus() : Observable<CardStats>{
        return RetrofitClient.getInstance()
            .create(CardApi::class.java)
            .getReceivedCards(null, null, null).subscribeOn(Schedulers.io())
    }

    private fun subscribeRoomEvents(fragment: GroupChatDetailFragment) {
        // The filter re-reads the fragment on every event, so once the reference is gone no event
        // passes; stream errors are swallowed by IgnoreThrowableAction.
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(ChatRow::class.java))
                .filter { it.id == getFragment()?.hashId }
                .subscribe({ row ->
                    getFragment()?.let {
                        // Passes the row's id, name, description, detail and selection flag as c,
                        // d, e, f and g.
                        tryUseTimeCard(it, row.id, row.name, row.description, row.detail, row.isSelected)
                    }
                }, IgnoreThrowableAction())
        )

        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(RoomStateChangeEvent::class.java))
                .filter { it.pageId == getFragment()?.hashId }
                .subscribe({ event ->
                    getFragment()?.let {
                        requestJoinRoom(it, event.topicId, event.roomId)
                    }
                }, IgnoreThrowableAction())
        )
    }

    private fun tryUseTimeCard(
        fragment: GroupChatDetailFragment,
        c: Int,
        d: String?,
        e: String?,
        f: TopicDetail2?,
        g: Boolean
    ) {
        // Drops the event when d or e is null or empty, the user is logged out, or a fetch is
        // already running.
        if (d.isNullOrEmpty() || e.isNullOrEmpty() || !UserSession.isLoggedIn() || isFetchingTimeCard) {
            return
        }
        isFetchingTimeCard = true
        fragment.addSubscription(
            fragment.bindToLifecycle(fetchTimeCardStatus())
                .doOnTerminate {
                    isFetchingTimeCard = false
                }
                .subscribe({ r ->
                    getFragment()?.let { current ->
                        current.roomState?.userCard = r
                        // The PageEvent is posted only after the room state holds the newly
                        // fetched stats.
                        RxBus.post(PageEvent(current.hashId))
                    }
                    val fm = getFragment()?.activity?.supportFragmentManager
                    if (fm != null) {
                        // A missing timeCard or num counts as 0; for example, num 2 opens the
                        // dialog, while null or 0 falls to the else branch.
                        if ((r?.timeCard?.num ?: 0) > 0) {
                            UseTimeCardDialogFragment.newInstance(c, d, e, r?.timeCard, f)
                                .showNow(
                                    fm, "UseTimeCardDialogFragment"
                                )
                        } else {
                            // With no cards, a BuyTimeCardEvent goes out only when g is true and
                            // the fragment still exists; with g false nothing more happens.
                            if (g && getFragment() != null) {
                                RxBus.post(BuyTimeCardEvent( fragment.hashId,"聊天界面"))
                            }
                        }
                    }
                }, HttpErrorToastHandler(fragment))
        )
    }

    private fun requestJoinRoom(
        fragment: GroupChatDetailFragment,
        topicId: String?,
        roomId: String?
    ) {
        // Same guards as tryUseTimeCard: both ids non-empty, user logged in, no join already
        // running.
        if (topicId.isNullOrEmpty() || roomId.isNullOrEmpty() || !UserSession.isLoggedIn() || isJoinRequesting) {
            return
        }
        isJoinRequesting = true
        fragment.addSubscription(
            fragment.bindToLifecycle(createJoinRoomObservable(topicId, roomId))
                .doOnTerminate {
                    isJoinRequesting = false
                }
                .subscribe({ result ->
                    if (result?.ok == true) {
                        // Only a result whose ok is true posts RoomEntry and refreshes; false or
                        // null ends silently, and errors go to HttpErrorToastHandler.
                        RxBus.post(RoomEntry(topicId, roomId))
                        getFragment()?.refreshList()
                    }
                }, HttpErrorToastHandler(fragment))
        )
    }

    /**
     * Builds a CardRequest of type "time_card" for the given topic and room and sends it on the IO
     * scheduler.
     */
    private fun createJoinRoomObservable(topicId: String, roomId: String): Observable<CardResult> {
        return RetrofitClient.getInstance().create(CardApi::class.java)
            .expendUserCard(
                null,
                CardRequest().apply {
                    setTopicId(topicId)
                    setRoomId(roomId)
                    setCardType("time_card")
                })
            .subscribeOn(Schedulers.io())
    }

}
