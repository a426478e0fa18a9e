/*
 * Focusable popup shown above an anchor view, filled with a formatted count and a minutes value,
 * that reports the user's choice through a MaybeSubject. Tapping the use button records true and
 * dismisses. The dismiss override then emits true, or completes with no value when nothing was
 * chosen. Callers get the subject from showAndObserve, which also shows the popup.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import io.reactivex.subjects.MaybeSubject

class UseTimeCardPopupWindow(context: Context,
                             private val count: Int?,
                             private val minutes: Int?)
    : PopupWindow(LayoutInflater.from(context).inflate(R.layout.window_use_time_card_tips, null),
        ViewGroup.LayoutParams.MATCH_PARENT,
        context.resources.getDimensionPixelOffset(R.dimen.board_date_attendee_none_bar_height),
        true) {

    /**
     * Stays null unless the use button was tapped; null means the popup closed without a choice.
     */
    private var result: Boolean? = null
    private val resultSubject = MaybeSubject.create<Boolean>()

    init {
        // A transparent background lets only the inflated layout show while keeping a background
        // drawable set on the window.
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
        bindContent()
    }

    private fun notifyResult() {
        // MaybeSubject takes only its first terminal event, so repeated dismiss calls after the
        // first emit nothing more.
        when (this.result) {
            null -> resultSubject.onComplete()
            else -> resultSubject.onSuccess(this.result!!)
        }
    }

    override fun dismiss() {
        super.dismiss()
        notifyResult()
    }

    @SuppressLint("SetTextI18n")
    private fun bindContent() {
        contentView?.also { content ->
            content.findViewById<TextView>(R.id.text_view_count)?.also {
                val payload = content.resources.getString(R.string.use_time_card_tips)
                it.text = String.format(payload, count)
            }
            content.findViewById<TextView>(R.id.text_view_minutes)?.also {
                // A null minutes value shows as 0.
                it.text = "聊到意犹未尽时，可一次性为本局加时${minutes ?: 0}分钟"
            }

            content.findViewById<TextView>(R.id.button_use_card)?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    this@UseTimeCardPopupWindow.result = true
                    dismiss()
                }
            })
        }
    }

    fun showAndObserve(anchorView: View): MaybeSubject<Boolean> {
        // showAsDropDown places the popup below the anchor, so shifting it up by the anchor height
        // plus the popup height puts its bottom edge on the anchor's top edge; with an anchor of
        // 100 px and a popup of 120 px, the y offset is -220.
        showAsDropDown(anchorView, 0, -anchorView.height - height)
        return resultSubject
    }
}
