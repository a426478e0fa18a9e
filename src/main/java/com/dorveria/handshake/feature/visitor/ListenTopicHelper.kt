/*
 * Resolves a topic into a room. TopicParams events for the host fragment's page are turned,
 * through fetchTopicRoomId, into a room id, which is posted back on the bus as a RoomStateParams,
 * the event ListenRoomHelper consumes. The host and safeId come from FdFragmentObserver, and the
 * joining flag keeps one lookup in flight at a time.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.functions.Action1
import rx.functions.Func1

class ListenTopicHelper : FdFragmentObserver() {

    /**
     * True from the start of a lookup until it completes or errors; TopicParams that arrive
     * meanwhile are dropped.
     */
    private var joining = false

    override fun onFragmentCreated() {
        super.onFragmentCreated()
        fragment?.let { host ->
            host.addSubscription(
                host.bindToLifecycle(RxBus.observe(TopicParams::class.java)
                    .filter(TopicMatcher(host)))
                    .subscribe(
                        Action1 { requestTopic(it.topicId, it.saFrom, it.saFromOrder, it.saFromContent) },
                        IgnoreThrowableAction()
                    )
            )
        }
    }

    private fun requestTopic(topicId: String?, saFrom: String?, saFromOrder: String?, saFromContent: String?) {
        // The conditions short-circuit left to right, so requireLogin is only reached for a
        // non-empty topic id with no lookup running.
        if (!topicId.isNullOrEmpty() && !joining && UserSession.requireLogin()) {
            fragment?.run {
                joining = true
                addSubscription(
                    bindToLifecycle(fetchTopicRoomId(topicId))
                        .doOnTerminate { joining = false }
                        .subscribe(
                            Action1<String?> { roomId -> postTopicEvent(roomId, saFrom, saFromOrder, saFromContent) },
                            HttpErrorToastHandler(this)
                        )
                )
            }
        }
    }

    private fun postTopicEvent(roomId: String?, saFrom: String?, saFromOrder: String?, saFromContent: String?) {
        // A null or empty room id posts nothing.
        if (roomId.isNullOrEmpty()) return
        RxBus.post(RoomStateParams(safeId, roomId, saFrom, saFromOrder, saFromContent))
    }

    /**
     * 只保留属于当前 Fragment 的事件
     */
    private class TopicMatcher(private val fragment: FDFragment) : Func1<TopicParams, Boolean> {
        override fun call(event: TopicParams): Boolean = fragment.hashId == event.pageId
    }
}
