/*
 * Shows a bottom-anchored panel of share channels and reports the chosen channel name through an
 * Observable. Each button only stores a channel string in selectedChannel and dismisses the
 * dialog. onDismiss then emits that value once and completes the stream. The close button stores
 * nothing, so closing without a choice emits null.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

class InviteDialog : StyledDialogFragment() {

    override fun getLayoutId(): Int
            = R.layout.layout_invite_dialog

    private var friendButton: TextView? = null
    private var singleMessageButton: TextView? = null
    private var momentButton: TextView? = null
    private var squareButton: TextView? = null
    private var closeButton: TextView? = null

    /**
     * Null until a channel button is tapped; the close button and other dismissals leave it as it
     * is.
     */
    private var selectedChannel: String? = null

    /**
     * One listener serves all five buttons and tells them apart by view id; an id that is not in
     * the when, such as the close button's, changes nothing.
     */
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, v: View?) {
            when(viewId) {
                R.id.text_view_wechat_single_message -> selectedChannel = "wechat_single_message"
                R.id.text_view_wechat_moment -> selectedChannel = "wechat_moment"
                R.id.text_view_hand_shake_square -> selectedChannel = "hand_shake_square"
                R.id.text_view_hand_shake_friend -> selectedChannel = "hand_shake_friend"
            }

            dismissAllowingStateLoss()
        }
    }

    override fun clearViews() {
        super.clearViews()
        friendButton = null
        singleMessageButton = null
        momentButton = null
        closeButton = null
        squareButton = null
    }

    /**
     * Created on first use; the SerializedSubject wrapper serializes calls made from different
     * threads. PublishSubject delivers only items emitted after a subscription, so getResult must
     * be subscribed before the dialog is dismissed.
     */
    private val subjectLazy: SerializedSubject<String, String> by lazy {
        SerializedSubject<String, String>(PublishSubject.create())
    }

    fun getResult(): Observable<String> {
        postEmptyEvent()
        return getResultSubject()
    }

    private fun getResultSubject(): SerializedSubject<String, String> {
        return subjectLazy
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        friendButton = findView(R.id.text_view_hand_shake_friend)
        singleMessageButton = findView(R.id.text_view_wechat_single_message)
        momentButton = findView(R.id.text_view_wechat_moment)
        closeButton = findView(R.id.text_view_close)
        squareButton = findView(R.id.text_view_hand_shake_square)

        friendButton?.setOnClickListener(clickListener)
        singleMessageButton?.setOnClickListener(clickListener)
        momentButton?.setOnClickListener(clickListener)
        closeButton?.setOnClickListener(clickListener)
        squareButton?.setOnClickListener(clickListener)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val subject = getResultSubject()
        // RxJava 1 allows null items, so a dismissal without a choice still reaches subscribers as
        // null before completion.
        subject.onNext(selectedChannel)
        subject.onCompleted()
    }

    override fun onStart() {
        super.onStart()
        // Each time the dialog starts, its window is anchored to the bottom of the screen and
        // given the in/out animation style.
        getDialog()?.let { dialog ->
            dialog.window?.let { window ->
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.Theme_Dialog_InOut)
            }
        }
    }


    companion object {

        /**
         * 创建一个实例
         */
        fun newInstance(): InviteDialog {
            val instance = InviteDialog()
            val arguments = Bundle()
            instance.putStyleAndWidth(arguments, 0, 1f)
            instance.setArguments(arguments)
            return instance
        }

    }

}
