/*
 * Shows a progress dialog that, once resumed, sends one request for the user id in its arguments
 * and dismisses itself when that request ends. With isBlockAction true it calls
 * RemarkApi.updateFriendRemark with a scene tag, otherwise RemarkApi.sendFriendRequest. On success
 * it shows a toast matching the action and posts events on the RxBus. Arguments should come from
 * newInstance, because readArguments reads the keys it writes, and the submitting flag keeps
 * repeated resumes from starting overlapping requests.
 */
package com.dorveria.handshake.feature.menu

import android.os.Bundle
import android.os.Handler

import com.dorveria.handshake.R
import com.dorveria.handshake.network.model.webview.ReloadMessage as FriendRemarkChangedEvent
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.publish.event.DraftSaveEvent as BlockUserEvent
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi as RemarkApi
import com.dorveria.handshake.model4.OkFlag

/** 拉黑或解除拉黑时展示该对话框 */
class BlockUserProgressDialog : ZHBaseDialogFragment() {

    private var userId: String? = null
    private var isBlockAction = false
    private var scene: String? = null
    /**
     * A value of -1 means there is no page to notify; the field is non-null whenever arguments
     * were present.
     */
    private var pageId: Int? = null
    private var ready: Boolean? = null
    /**
     * Stays true from the start of a request until the request terminates, whether it succeeds or
     * fails.
     */
    private var submitting = false

    /*
     * Lifecycle
     */

    override fun onResume() {
        super.onResume()
        if (ready != true) {
            // Posting to a Handler defers the request until onResume has returned, instead of
            // starting it inside the lifecycle callback.
            Handler().post(object : Runnable {
                override fun run() {
                    submitBlock()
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
            userId = it.getString(USER_ID_KEY)
            scene = it.getString(SCENE_KEY)
            isBlockAction = it.getBoolean(IS_BLOCK_ACTION_KEY)
            pageId = it.getInt(PAGE_ID_KEY, -1)
        }
    }

    /*
     * Initialization
     */

    override fun getLayoutResId(): Int {
        return R.layout.dialog_fragment_progress
    }

    override fun onViewReady(bundle: Bundle?) {}

    /**
     * Any scene other than exactly "match", including null, maps to "square".
     */
    private fun getSceneTag(): String {
        return when (scene) {
            "match" -> "match"
            else -> "square"
        }
    }

    /*
     * Helper
     */

    /** 提交 block 请求 */
    private fun submitBlock() {
        if (submitting) return
        submitting = true

        // A null or empty user id skips the request and only dismisses, resetting submitting so
        // the dialog is not left marked busy.
        if (userId.isNullOrEmpty().not()) {
            bindSubscription(bindLifecycle(if (isBlockAction) {
                RemarkApi.updateFriendRemark(userId!!, getSceneTag())
            } else {
                RemarkApi.sendFriendRequest(userId!!)
            })
                    .doAfterTerminate(object : rx.functions.Action0 {
                        override fun call() {
                            submitting = false
                            dismissDialog()
                        }
                    })
                    .subscribe(object : rx.functions.Action1<OkFlag> {
                        override fun call(t: OkFlag?) {
                            showToast(if (isBlockAction) {
                                "已将此人加入您的黑名单"
                            } else {
                                "已将此人移出您的黑名单"
                            })
                            // The reload event goes out only for a real page id; the -1 default
                            // written by newInstance and read back by readArguments suppresses it.
                            pageId?.let {
                                if (it >= 0) {
                                    EventBus.post(FriendRemarkChangedEvent(it))
                                }
                            }
                            // Posted on every success with the user id and which of the two
                            // actions was taken.
                            EventBus.post(BlockUserEvent(userId, isBlockAction))
                        }
                    }, ErrorHandler2(activity)))
        } else {
            submitting = false
            dismissDialog()
        }
    }

    /*
     * Factory
     */

    companion object {

        private const val USER_ID_KEY = "user_id_key"

        private const val IS_BLOCK_ACTION_KEY = "is_block_action_key"

        private const val SCENE_KEY = "scene_key"

        private const val PAGE_ID_KEY = "page_id_key"

        fun newInstance(userId: String,
                        isBlockAction: Boolean,
                        scene: String?,
                        pageId: Int?): BlockUserProgressDialog {
            val fragment = BlockUserProgressDialog()
            val bundle = Bundle()
            bundle.putString(USER_ID_KEY, userId)
            bundle.putBoolean(IS_BLOCK_ACTION_KEY, isBlockAction)
            bundle.putString(SCENE_KEY, scene)
            // A null pageId is stored as -1, the same default that readArguments falls back to.
            bundle.putInt(PAGE_ID_KEY, pageId ?: -1)
            fragment.arguments = bundle
            return fragment
        }
    }
}
