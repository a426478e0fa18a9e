/*
 * Loading-style dialog that, once resumed, sends the block or unblock request for a user, choosing
 * the request by isBlock. On success it shows a toast, asks the page with the given id to reload,
 * and posts a DraftSaveEvent carrying the user id and the action. The flow matches
 * DeleteConversationDialog: newInstance stores the arguments, readArguments reads them back,
 * isProcessing stops overlapping requests, and the dialog dismisses itself when the request ends.
 */
package com.dorveria.handshake.feature.menu

import android.os.Bundle
import android.os.Handler
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network.model.webview.ReloadMessage
import com.dorveria.handshake.publish.event.DraftSaveEvent
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.model4.OkFlag

class BlockUserDialog : StyledDialogFragment() {

    private var userId: String? = null       // 外接参数：用户id,加入请求参数
    private var sceneKey: String? = null            // 外接参数：请求场景，加入请求参数
    private var isBlock = false              // 外接参数：黑名单屏蔽或取消屏蔽
    private var pageId: Int? = null                    // 外接参数：更新pageId
    private var isBlocked: Boolean? = null   // 为 true 时不再发起请求
    private var isProcessing: Boolean = false        // 请求进行中

    companion object {
        fun newInstance(userId: String, isBlock: Boolean, sceneKey: String?, pageId: Int?): BlockUserDialog {
            val args = Bundle()
            val fragment = BlockUserDialog()
            args.putString("user_id_key", userId)
            args.putBoolean("is_block_action_key", isBlock)
            args.putString("scene_key", sceneKey)
            // -1 stands for no page, because a Bundle int cannot hold null; only ids of 0 or more
            // trigger a reload.
            args.putInt("page_id_key", pageId ?: -1)
            fragment.arguments = args
            return fragment
        }
    }

    // 获取请求场景
    private val sceneType: String
        /**
         * Any scene other than exactly "match", including null, is sent as "square".
         */
        private get() = if (sceneKey != "match") "square" else "match"

    override fun getLayoutId(): Int = R.layout.dialog_alert

    override fun onCreateContent(savedInstanceState: Bundle?) {}

    // 加入/移出黑名单
    private fun blockUser() {
        if (isProcessing) return
        isProcessing = true

        // With no userId the dialog just closes and no request is made.
        if ((userId ?: "").isNullOrEmpty()) {
            isProcessing = false
            dismissAllowingStateLoss()
            return
        }

        // isBlock true calls updateFriendRemark with the scene type; false calls sendFriendRequest
        // with only the user id.
        val apiObservable = if (isBlock) MaskedBallApi.updateFriendRemark(userId ?: "", sceneType) else MaskedBallApi.sendFriendRequest(userId ?: "")
        val observable = bindUntilDestroy(apiObservable)
                // 隐藏 loading view,
                .doAfterTerminate(rx.functions.Action0 {
                    isProcessing = false
                    dismissAllowingStateLoss()
                })
                .subscribe(rx.functions.Action1<OkFlag> {
                    showToast(if (isBlock) "已将此人加入您的黑名单" else "已将此人移出您的黑名单")

                    // 刷新主页面
                    pageId?.toInt()?.let {
                        if(it >= 0)
                           RxBus.post<ReloadMessage>(ReloadMessage(it))
                    }

                    RxBus.post<DraftSaveEvent>(DraftSaveEvent(userId ?: "", isBlock))
                }, HttpErrorToastHandler(activity))

        addSubscription(observable)

    }

    override fun onResume() {
        super.onResume()

        if (isBlocked != true) {
            // Posted to the handler so the request starts after onResume has finished.
            Handler().post { blockUser() }
        }
    }

    override fun readArguments(argumentsBundle: Bundle?) {
        super.readArguments(argumentsBundle)
        arguments?.also {
            userId = it.getString("user_id_key")
            sceneKey = it.getString("scene_key")
            isBlock = it.getBoolean("is_block_action_key")
            pageId = it.getInt("page_id_key", -1)
        }
    }
}
