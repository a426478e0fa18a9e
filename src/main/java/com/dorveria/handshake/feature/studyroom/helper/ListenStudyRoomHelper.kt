/*
 * Fragment observer that turns StudyRoomSeatInfo bus events for its own page into join requests
 * through ListenStudyRoomGlobal. When the fragment is created it subscribes to the bus, and each
 * matching event is checked and packed into StudyRoomJoinParams whose token is this helper's
 * hash-based tag. A filter on those params consumes the "forbidden_to_join" error by showing a
 * VisitorForbiddenDialog. That dialog's subscription lives in a container created in onCreate and
 * disposed in onDestroy, which also passes the same tag to ListenRoomGlobal.
 */
package com.dorveria.handshake.feature.studyroom.helper

import androidx.lifecycle.LifecycleOwner
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.visitor.ListenRoomGlobal
import com.dorveria.handshake.feature.visitor.view.dialog.VisitorForbiddenDialog
import io.reactivex.disposables.CompositeDisposable

class ListenStudyRoomHelper(
    private val entrySource: String? = null,
    private val roomId: String? = null
) : FdFragmentObserver() {

    /**
     * onCreate must initialise this before a dialog is added or onDestroy runs; reading a lateinit
     * property before that throws.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Computed once, so the token sent with join requests matches the one later passed to
     * onRoomClosed.
     */
    private val tag by lazy {
        hashCode().toString()
    }

    override fun onFragmentCreated() {
        super.onFragmentCreated()

        //订阅收听自习室的消息
        fragment?.let {
            // Only events whose pageId equals this fragment's hashId are handled.
            it.addSubscription(it.bindToLifecycle(RxBus.observe(StudyRoomSeatInfo::class.java)
                .filter { r -> r.pageId == it.hashId })
                .subscribe({ info ->
                    startListening(info.studyRoomId, info.sourceTag, info.category, info.content, info.order)
                }, EmptyAction())
            )
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        compositeDisposable = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed only when not already disposed.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        ListenRoomGlobal.onRoomClosed(tag)
    }

    /**
     * Receives the event's sourceTag as inviteId and its category, content and order as the
     * analytics source fields.
     */
    private fun startListening(
        roomId: String?,
        inviteId: String?,
        saFromCategory: String?,
        saFromContent: String?,
        saFromOrder: String?
    ) {
        if (roomId.isNullOrEmpty()) {
            return
        }

        if (!UserSession.requireLogin()) {
            return
        }

        ListenStudyRoomGlobal.requestListen(
            StudyRoomJoinParams
                .StudyRoomJoinParamsBuilder().apply {
                setRoomId(roomId)
                setToken(tag)
                // SaFrom is this helper's constructor roomId, not the room being joined;
                // entrySource becomes the invite source.
                setSaFrom(this@ListenStudyRoomHelper.roomId)
                setInviteId(inviteId)
                setInviteSource(entrySource)
                setSaFromCategory(saFromCategory)
                setSaFromContent(saFromContent)
                setSaFromOrder(saFromOrder)
                // Returning true tells ListenStudyRoomGlobal's error handler that the error was
                // handled, so the dialog replaces its default toast.
                setFilter {
                    val forbidden = "forbidden_to_join" == it.message
                    if (forbidden) {
                        addDialogSubscription()
                    }
                    forbidden
                }
            }.build()
        )

    }

    private fun addDialogSubscription() {
        // The result is subscribed only to show the dialog; its disposable is kept so that it is
        // released when the fragment is destroyed.
        compositeDisposable.add(VisitorForbiddenDialog.create().getResult()
            .subscribe()
        )
    }

}
