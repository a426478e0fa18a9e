/*
 * Keeps one unsent chat message per draft key in a local JSON list store and puts it back into an
 * input box. onCreate must run first, because it keeps the owning fragment weakly and loads the
 * store and any saved draft, and only then do restoreDraft and saveDraft have anything to work
 * with. restoreDraft fills an empty EditText from the loaded draft and, after a 300 ms Rx timer
 * bound to the fragment, focuses it and opens the keyboard. saveDraft writes the current text, or
 * removes the entry when the text is empty.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.json.JsonListStore
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.DraftMessage
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action1

/**
 * 聊天详情草稿保存帮助类
 */
class ChatDetailDraftHelper(
        private val draftKey: String?
) : LifecycleObserver {
    private var draft: DraftMessage? = null
    private var draftStore: JsonListStore<DraftMessage>? = null

    private var fragmentRef: WeakReference<FDFragment>? = null
    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    /**
     * The store and draft are created only when draftKey is non-null, so with a null key both stay
     * null and saving and restoring do nothing. The lookup uses a fresh DraftMessage built from
     * the key as the probe item.
     */
    private fun initDraft() {
        if (draftKey != null) {
            draftStore = JsonListStore("chat_detail_content_draft")
            draft = draftStore?.findItem(DraftMessage(draftKey))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        // An owner that is not an FDFragment leaves a null reference, so the delayed keyboard is
        // skipped while saving and restoring still work.
        fragmentRef = WeakReference(lifecycleOwner as? FDFragment)

        initDraft()
    }

    /**
     * @param editText 输入文本的EditText
     */
    fun restoreDraft(editText: EditText?) {
        if (editText != null) {
            // 如果之前草稿为空，则不进行恢复
            draft?.content?.takeIf { it.isNotEmpty() }?.let {
                // 如果当前EditText已经输入内容，则不进行恢复
                if (editText.text?.toString().isNullOrEmpty()) {
                    editText.setText(it)
                    // 恢复草稿后默认切换草稿部分到输入框中，所以直接唤起输入功能
                    if ((editText.text?.length ?: 0) > 0) {
                        // Moves the cursor to the end of the restored text; for example, after
                        // restoring "hello" the selection index is 5.
                        editText.setSelection(editText.text?.length ?: 0)
                        showInputDelayed(editText)
                    }
                }
            }
        }
    }

    /**
     * @param editText 输入文本的EditText
     */
    fun saveDraft(editText: EditText?) {
        if (editText != null) {
            // Falls back to a new DraftMessage for the key when none was loaded; this local value
            // is not stored back into the field.
            val draft = this.draft ?: draftKey?.let { DraftMessage(it) }

            val editTextContent = editText.text?.toString()

            // 编辑文本内容为空，从列表中删除该项
            if (editTextContent.isNullOrEmpty()) {
                draftStore?.removeItem(draft)
                return
            }

            draft?.content = editTextContent

            // 编辑文本内容非空，存入本地
            draftStore?.putItem(draft)
        }
    }

    /**
     * 如果本地有草稿，延迟显示键盘
     */
    private fun showInputDelayed(editText: EditText) {
        fragment?.let {
            it.addSubscription(
                    it.bindToLifecycle(
                            Observable.timer(300, TimeUnit.MILLISECONDS)
                    ).subscribe(
                            FocusInputAction(it, editText),
                            IgnoreThrowableAction()
                    )
            )
        }
    }

    private class FocusInputAction (
            private val fragment: FDFragment,
            private val editText: EditText
    ) : Action1<Long?> {
        /**
         * The timer's value is unused. Focus is requested first, and the keyboard call is posted
         * to the view so it runs after the focus change already queued there.
         */
        override fun call(t: Long?) {
            editText.requestFocus()
            editText.post {
                KeyboardUtils.showKeyboard(fragment.activity, editText)
            }
        }
    }
}
