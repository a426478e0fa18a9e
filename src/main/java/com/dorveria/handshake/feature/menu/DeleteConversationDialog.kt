/*
 * Loading-style dialog that, once resumed, deletes the relationship with a user on the server. On
 * success it removes the local EMClient conversation and posts refresh events over RxBus. create
 * stores the arguments, and readArguments reads them back. onResume schedules performDelete unless
 * an earlier run succeeded. isProcessing keeps a second request from starting while one is in
 * flight, and the dialog dismisses itself when the request ends, whether it succeeded or failed.
 */
package com.dorveria.handshake.feature.menu

import android.os.Bundle
import android.os.Handler
import com.hyphenate.chat.EMClient
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network.model.webview.ReloadMessage
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.ConversationDeletedEvent as EmptyMarkerD
import com.dorveria.handshake.feature.maskedball.model.event.TopicEvent
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.RelationshipApi
import com.dorveria.handshake.model5.OkResponse

class DeleteConversationDialog : StyledDialogFragment() {

    private var userId: String? = null              // 外接参数：用户id，删除会话，加入请求参数
    private var hxId: String? = null                // 外接参数：删除本地的环信会话
    private var pageId: Int? = null                       // 外接参数：重新加载的pageId
    private var isDeleted: Boolean? = null          // 删除会话 信号
    private var isProcessing: Boolean = false               // 请求进行中

    companion object {
        fun create(userId: String, hxId: String? = null, pageId: Int? = null): DeleteConversationDialog {
            val args = Bundle()
            val fragment = DeleteConversationDialog()
            args.putString("user_id_key", userId)
            hxId?.let {
                args.putString("hx_id_key", it)
            }
            // A Bundle int cannot be null, so -1 stands for no page; the success handler posts a
            // reload only for ids of 0 or more.
            args.putInt("page_id_key", pageId ?: -1)
            fragment.setArguments(args)
            return fragment
        }
    }

    // 删除环信会话
    private fun deleteHxConversation() {
        hxId?.apply {
            EMClient.getInstance().chatManager().deleteConversation(this, true)
        }
    }

    // 删除好友关系
    private fun requestDelete(userId: String): rx.Observable<OkResponse> {
        val service = RetrofitClient.getInstance().createService(RelationshipApi::class.java)
        return service
                .deleteRelationship(null, userId)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    private fun performDelete() {
        if (isProcessing) return
        isProcessing = true

        // A missing or empty userId closes the dialog without sending any request.
        if ((userId ?: "").isNullOrEmpty()) {
            isProcessing = false
            dismissAllowingStateLoss()
            return
        }

        val observable = bindUntilDestroy(requestDelete(userId ?: ""))
                // 信号状态
                .doOnCompleted(rx.functions.Action0 { isDeleted = true })
                .doOnError(rx.functions.Action1<Throwable> { isDeleted = false })
                // 隐藏 loading view,
                .doAfterTerminate(rx.functions.Action0 {
                    isProcessing = false
                    dismissAllowingStateLoss()
                })
                .subscribe(rx.functions.Action1<OkResponse> {
                    // The local conversation is removed only after the server delete succeeds, so
                    // a failed request leaves the chat history untouched.
                    deleteHxConversation()

                    RxBus.post<EmptyMarkerD>(EmptyMarkerD())
                    RxBus.post<TopicEvent>(TopicEvent(userId))

                    // 刷新主页面
                    pageId?.toInt()?.let {
                        if(it >= 0)
                           RxBus.post<ReloadMessage>(ReloadMessage(it))
                    }

                }, HttpErrorToastHandler(context))

        addSubscription(observable)
    }

    override fun getLayoutId(): Int = R.layout.dialog_alert

    override fun onCreateContent(savedInstanceState: Bundle?) {}

    override fun onResume() {
        super.onResume()

        if (isDeleted != true) {
            // Posted rather than called directly, so the request starts after onResume has
            // returned.
            Handler().post { performDelete() }
        }
    }

    override fun readArguments(argumentsBundle: Bundle?) {
        super.readArguments(argumentsBundle)
        arguments?.also {
            userId = it.getString("user_id_key")
            hxId = it.getString("hx_id_key")
            pageId = it.getInt("page_id_key", -1)
        }
    }
}
