/*
 * Shows a progress dialog that deletes a contact when resumed. It calls ContactApi.deleteContact
 * on the IO scheduler and, on success, removes the local chat conversation for hxId before posting
 * conversation and contact events on the RxBus. The deleted flag records the outcome, so a resume
 * after a completed deletion does not send the request again, while an error leaves it false and a
 * later resume retries. The submitting flag blocks overlapping requests, and the dialog dismisses
 * itself when a request ends either way.
 */
package com.dorveria.handshake.feature.menu

import android.os.Bundle
import android.os.Handler

import com.hyphenate.chat.EMClient
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.TopicEvent as ContactDeletedEvent
import com.dorveria.handshake.feature.maskedball.model.event.ConversationDeletedEvent
import com.dorveria.handshake.contactapi.service.ContactApi
import com.dorveria.handshake.network.model.ListeningStatusResponse
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.network.model.webview.ReloadMessage as FriendRemarkChangedEvent

/** 删除好友时展示该对话框 */
class DeleteContactProgressDialog : ZHBaseDialogFragment() {

    private var userId: String? = null
    private var hxId: String? = null
    private var pageId: Int? = null
    /**
     * Null until a request terminates; then true after completion or false after an error.
     */
    private var deleted: Boolean? = null
    private var submitting = false

    /**
     * Without an hxId no local conversation is touched; otherwise the EMClient chat manager's
     * deleteConversation is called with its boolean flag set to true.
     */
    private fun removeChatConversation() {
        hxId?.let {
            EMClient.getInstance().chatManager().deleteConversation(it, true)
        }
    }

    /*
     * Lifecycle
     */

    override fun onResume() {
        super.onResume()
        // Only a completed deletion stops the request here; null and false both let it run.
        if (deleted != true) {
            Handler().post(object : Runnable {
                override fun run() {
                    submitDelete()
                }
            })
        }
    }

    /*
     * Arguments
     */

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        arguments?.let {
            this.userId = it.getString(USER_ID_KEY)
            this.hxId = it.getString(HX_ID_KEY)
            this.pageId = it.getInt(PAGE_ID_KEY, -1)
        }
    }

    /*
     * Initialization
     */

    override fun getLayoutResId(): Int {
        return R.layout.dialog_fragment_progress
    }

    override fun onViewReady(bundle: Bundle?) {}

    /** 提交 delete 请求 */
    private fun submitDelete() {
        if (submitting) return
        submitting = true

        // A null or empty user id skips the network call and only dismisses the dialog.
        if (userId.isNullOrEmpty().not()) {
            bindSubscription(bindLifecycle(requestDeleteContact(userId!!))
                    .doOnCompleted(object : rx.functions.Action0 {
                        override fun call() {
                            deleted = true
                        }
                    })
                    .doOnError(object : rx.functions.Action1<Throwable> {
                        override fun call(e: Throwable?) {
                            deleted = false
                        }
                    })
                    .doAfterTerminate(object : rx.functions.Action0 {
                        override fun call() {
                            submitting = false
                            dismissDialog()
                        }
                    })
                    .subscribe(object : rx.functions.Action1<ListeningStatusResponse> {
                        override fun call(t: ListeningStatusResponse?) {
                            // The local conversation is removed before any event is posted, so
                            // listeners reacting to ConversationDeletedEvent find it already gone.
                            removeChatConversation()
                            EventBus.post(ConversationDeletedEvent())
                            EventBus.post(ContactDeletedEvent(userId))
                            // The reload event is sent only for a page id of 0 or more; -1 means
                            // no page id was given.
                            pageId?.let {
                                if (it >= 0) {
                                    EventBus.post(FriendRemarkChangedEvent(it))
                                }
                            }
                        }
                    }, ErrorHandler2(context)))
        } else {
            submitting = false
            dismissDialog()
        }
    }

    private fun requestDeleteContact(userId: String): rx.Observable<ListeningStatusResponse> {
        // Null is passed as the first argument of deleteContact, and subscribeOn moves the request
        // onto the IO scheduler.
        return ApiClient.getInstance().createService(ContactApi::class.java)
                .deleteContact(null, userId)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    /*
     * Factory
     */

    companion object {

        private const val USER_ID_KEY = "user_id_key"

        private const val HX_ID_KEY = "hx_id_key"

        private const val PAGE_ID_KEY = "page_id_key"

        fun newInstance(userId: String,
                        hxId: String? = null,
                        pageId: Int? = null): DeleteContactProgressDialog {
            val fragment = DeleteContactProgressDialog()
            val bundle = Bundle()
            bundle.putString(USER_ID_KEY, userId)
            // hxId is stored only when given; otherwise readArguments reads null for it and
            // removeChatConversation skips the chat cleanup.
            if (hxId != null) {
                bundle.putString(HX_ID_KEY, hxId)
            }
            bundle.putInt(PAGE_ID_KEY, pageId ?: -1)
            fragment.arguments = bundle
            return fragment
        }
    }
}
