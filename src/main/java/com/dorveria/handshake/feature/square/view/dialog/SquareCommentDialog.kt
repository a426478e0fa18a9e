/*
 * Posts a comment or reply on a news item from a bottom input dialog, and keeps an unsent draft
 * for each news id, parent id and user id. readArguments builds the draft key and loads any stored
 * match from a JsonListStore. onCreateContent fills the input from that draft and wires the send
 * button to doSubmit. A successful send marks the dialog submitted, dismisses it and posts a
 * comment_created message on RxBus. onDismiss then deletes the draft, or saves the text if it
 * changed.
 */
package com.dorveria.handshake.feature.square.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.json.JsonListStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.square.model.SquareCommentDraft
import com.dorveria.handshake.network.model.webview.PostMessageScript
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.NewsApi
import com.dorveria.handshake.model4.CommentNode
import com.dorveria.handshake.model4.CommentRequest
import rx.Observable

class SquareCommentDialog: SquareInputDialog() {

    companion object {

        private const val TARGET_NICKNAME_KEY = "target_nickname_key"

        private const val NEWS_ID_KEY = "news_id_key"
        private const val PARENT_ID_KEY = "parent_id_key"
        private const val USER_ID_KEY = "user_id_key"

        fun newInstance(newsId: Int,
                        parentId: Int?,
                        userId: String?,
                        targetNickname: String?): SquareCommentDialog {
            val dialog = SquareCommentDialog()
            val args = Bundle()
            args.putInt(NEWS_ID_KEY, newsId)
            parentId?.let { args.putInt(PARENT_ID_KEY, it) }
            userId?.let { args.putString(USER_ID_KEY, it) }
            targetNickname?.let { args.putString(TARGET_NICKNAME_KEY, it) }
            dialog.arguments = args
            return dialog
        }
    }

    private var newsId: Int? = null
    /**
     * -1 means no parent; doSubmit sets a parent id on the request only when this is above -1.
     */
    private var parentId = -1
    private var userId: String? = null
    private var draftHelper: JsonListStore<SquareCommentDraft>? = null
    private var draft: SquareCommentDraft? = null

    /**
     * Set only by a successful send; onDismiss reads it to delete the draft instead of saving it.
     */
    private var submitted = false

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        arguments?.let {
            // newInstance always stores this key, so the Bundle default of 0 is not relied on.
            newsId = it.getInt(NEWS_ID_KEY)
            parentId = it.getInt(PARENT_ID_KEY, -1)
            userId = it.getString(USER_ID_KEY)
            draftHelper = JsonListStore("square_comment_draft")
            // Builds a lookup key, then replaces it with the stored draft that matches. If
            // findItem yields null, onDismiss creates a fresh draft when there is text to save.
            draft = SquareCommentDraft(newsId!!, parentId, userId)
            draft = draftHelper?.findItem(draft!!)
        }
    }

    private fun requestComment(request: CommentRequest): Observable<CommentNode> {
        val api = RetrofitClient.getInstance().create(NewsApi::class.java)
        return api.addNewsComment(null, newsId, request)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    private fun doSubmit() {
        val comment = inputText?.text?.toString()
        // The checks run in order: empty text, then the sensitive-word check (which shows a
        // toast), then the in-flight guard. Only after all three pass is sending set.
        if (comment.isNullOrEmpty()) {
            return
        }
        if (PurifierHelper.getLevel(comment) != "normal") {
            showToast("您发送的信息含敏感词，发送失败")
            return
        }
        if (sending) {
            return
        }
        sending = true
        val request = CommentRequest()
        // For example, a parentId of 12 is sent as the parent, while the -1 default leaves the
        // request field unset.
        if (parentId > -1) {
            request.parentId = parentId
        }
        request.toUserId = userId
        request.content = comment

        addSubscription(bindUntilDestroy(requestComment(request))
                .doOnTerminate { sending = false }
                .subscribe({
                    // Must be set before dismissing, because onDismiss reads it to decide between
                    // removing and saving the draft.
                    submitted = true
                    dismissAllowingStateLoss()
                    // 发送评论完成后，推送消息
                    RxBus.post(PostMessageScript(0, "comment_created", Gson().toJson(it)))
                }, HttpErrorToastHandler(context)))
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        sendButton?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                doSubmit()
            }
        })
        inputText?.let { inputText ->
            val targetNickname = arguments?.getString(TARGET_NICKNAME_KEY)
            // Example: with the nickname "Ann" the hint becomes "回复Ann"; with no nickname the
            // default hint stays.
            var hintText = "写回复～"
            targetNickname?.let { hintText = "回复$it" }
            inputText.hint = hintText
            // Only non-empty draft text is restored into the input.
            if (!draft?.content.isNullOrEmpty()) {
                inputText.setText(draft?.content)
            }
            inputText.requestFocus()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Without arguments the store is never created, so dismissing touches no draft.
        val helper = draftHelper ?: return
        val content = inputText?.text?.toString()
        when {
            // After a send, or when the input is empty, any existing draft is removed.
            submitted || content.isNullOrEmpty() -> draft?.let {
                helper.removeItem(it)
            }
            // Example: the draft holds "hi" and the user leaves "hi there" unsent, so the content
            // is updated and stored. If the text is unchanged, the else branch writes nothing.
            submitted.not() && content.isNullOrEmpty().not() && (content != draft?.content) -> {
                val target = draft ?: SquareCommentDraft(newsId!!, parentId, userId).apply {
                    draft = this
                }
                target.content = content!!
                helper.putItem(target)
            }
            else -> {}
        }
    }
}
