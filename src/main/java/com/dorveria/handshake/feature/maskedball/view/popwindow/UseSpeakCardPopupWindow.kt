/*
 * Shows a bottom sheet that offers to use a speak card, with the title showing cardCount. It
 * reports the choice as a Maybe: tapping the use button sets result to true and dismisses. The
 * overridden dismiss emits success for a tap and completion for any other close.
 */
package com.dorveria.handshake.feature.maskedball.view.popwindow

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

class UseSpeakCardPopupWindow(
    context: Context,
    private val cardCount: Int
) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.masked_ball_use_speak_card, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    context.resources.getDimensionPixelOffset(R.dimen.popup_use_speak_card_height),
    true
) {
    private val resultSubject = MaybeSubject.create<Boolean>()
    /**
     * Null until the use button is tapped.
     */
    private var result: Boolean? = null

    init {
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))

        contentView?.run {
            findViewById<TextView>(R.id.titleView)?.also {
                val titleFormat = resources.getString(R.string.masked_ball_you_have_x_card_to_use)
                it.text = String.format(titleFormat, cardCount)
            }
            findViewById<TextView>(R.id.mUseView)?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    result = true
                    dismiss()
                }
            })
        }
    }

    /**
     * Routes every programmatic dismissal, including the one from the use button, through
     * emitResult after the window closes.
     */
    override fun dismiss() {
        super.dismiss()
        emitResult()
    }

    private fun emitResult() {
        val result = result
        // The only non-null value ever set is true, so subscribers get either success(true) or an
        // empty completion.
        if (result != null) {
            resultSubject.onSuccess(result)
        } else {
            resultSubject.onComplete()
        }
    }

    fun show(anchorView: View): MaybeSubject<Boolean> {
        // Places the sheet's bottom at the anchor's top. For example, a 100px anchor and a 240px
        // sheet give a y offset of -340.
        showAsDropDown(anchorView, 0, -(anchorView.height + height))
        return resultSubject
    }
}
