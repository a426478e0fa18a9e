/*
 * Drives a chat input bar for a fragment that is held only through a WeakReference. bind must come
 * before bindViews, because the emoji subscription and the view lookup both do nothing while no
 * fragment is held. Typing toggles ToolbarAnimationHelper according to whether the trimmed input
 * is empty. The send button passes the trimmed text to ToolbarCallback.onText, and the answer
 * button records an analytics click and calls onClear. Emoji events from RxBus that target this
 * fragment are inserted at the cursor.
 */
package com.dorveria.handshake.feature.popup.view.helper

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.event.AppendEmojiEvent
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.board.view.BlindDateFragment2
import rx.functions.Action1
import java.lang.ref.WeakReference

class PopupChatBottomBarHelper(private val iSendMsg: ToolbarCallback) {

    /**
     * Only onTextChanged acts, and it reads the helper's EditText rather than the callback
     * arguments. Input is trimmed, so "  " counts as empty and calls toggle(false).
     */
    private class InputWatcher(
            private val fragment: FDFragment,
            private val helper: PopupChatBottomBarHelper,
            private val blindDate: kotlin.Boolean
    ) :
            TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val content = helper.inputEditText?.text?.toString()?.trim()
            // 如果是相亲
            if (blindDate) {
                // In blind-date mode, the second flag is true only when the fragment is a
                // BlindDateFragment2 whose roomDetail marks the user as an audience member. A null
                // roomDetail gives false.
                helper.stateController.toggle(!content.isNullOrEmpty(), (fragment as? BlindDateFragment2)?.roomDetail?.isAudience == true)
            } else {
                helper.stateController.toggle(!content.isNullOrEmpty())
            }
        }

    }

    /**
     * The weak reference keeps the helper from holding the fragment alive. The getter returns null
     * before bind and after the fragment is collected.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null

    private val fragment: FDFragment?
        get() = if (fragmentRef != null) fragmentRef!!.get() else null

    private var inputEditText: EditText? = null

    private var sendButton: TextView? = null

    private var answerButton: TextView? = null

    private val stateController = ToolbarAnimationHelper()

    private fun subscribeInputEvents() {
        val fragment = fragment ?: return
        // The filter keeps only events whose filter equals this fragment's hashId, so emoji meant
        // for another screen's input are ignored. The subscription ends when the fragment is
        // destroyed.
        fragment.addSubscription(
                fragment
                        .bindUntilDestroy(RxBus.observe(AppendEmojiEvent::class.java))
                        .filter { event -> event.filter == fragment.hashId }
                        .subscribe(Action1 { event ->
                            val emoji = event.emoji
                            // An empty or null emoji is skipped, and nothing happens when no
                            // EditText is bound.
                            if (!emoji.isNullOrEmpty()) {
                                inputEditText?.also {
                                    insertText(it, event.emoji)
                                }
                            }
                        }, IgnoreThrowableAction()))
    }

    /**
     * 清除输入内容
     */
    fun clearInput() {
        // setText fires the TextWatcher, so clearing also moves the toolbar state back to empty.
        inputEditText?.setText(null)
    }

    fun bind(fragment: FDFragment) {
        fragmentRef = WeakReference(fragment)
        subscribeInputEvents()
        stateController.setFragment(fragment)
    }

    fun bindViews(blindDate: kotlin.Boolean = false) {
        fragment?.also {
            // The blind-date layout looks up views on the fragment's view directly and has no
            // answer button. The other layout uses requireView, which throws when there is no
            // view, and looks inside fl_actual_input_container.
            if (blindDate) {
                inputEditText = it.view?.findViewById(R.id.et_input)
                sendButton = it.view?.findViewById(R.id.tv_send)
            } else {
                val containerView = it.requireView().findViewById<View>(R.id.fl_actual_input_container)
                inputEditText = containerView.findViewById(R.id.view_input_panel_input_panel)
                sendButton = containerView.findViewById(R.id.tv_send)
                answerButton = containerView.findViewById(R.id.tv_answer)
            }
            inputEditText?.addTextChangedListener(InputWatcher(it, this, blindDate))
            sendButton?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(targetId: Int, view: View?) {
                    sendMessage()
                }

            })
            // 看答案的按钮
            answerButton?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(targetId: Int, view: View?) {
                    trackAnswerClick()
                    iSendMsg.onClear()
                }
            })
        }
        // This runs even when no fragment is held.
        stateController.bindViews()
    }

    fun activate() {
        stateController.unbindViews()
    }

    /**
     * The trimmed text is sent, for example "  hi " becomes "hi", and whitespace-only input is not
     * sent. The input is not cleared here, which is what clearInput is for.
     */
    private fun sendMessage() {
        val content = inputEditText?.text?.toString()?.trim()
        if (!content.isNullOrEmpty()) {
            iSendMsg.onText(content)
        }
    }

    /**
     * A cursor of -1 (no selection) or one at or past the end appends the text. Otherwise the text
     * is inserted at the cursor, so "abc" with the cursor at 1 and "X" gives "aXbc".
     */
    private fun insertText(editText: EditText, text: CharSequence?) {
        val start = editText.selectionStart
        val editable = editText.editableText
        if (start < 0 || start >= editable.length) {
            editable.append(text)
        } else {
            editable.insert(start, text)
        }
    }

    /**
     * The click is tracked through the fragment's tracker, with the button's label as
     * element_content. Nothing is sent when no fragment is held.
     */
    private fun trackAnswerClick() {
        fragment?.let {
            SensorsTracker.trackClick(it.tracker, hashMapOf<String, Any>().also {
                it["element_content"] = "看答案"
            })
        }
    }

}
