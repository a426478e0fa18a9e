/*
 * Popup bubble that shows a cat message with an optional action button and reports how it closed
 * through an RxJava Maybe. The factories build the text from a plain or HTML-formatted string
 * resource. init binds the text and button and hooks dismissal, and showAt sizes the window,
 * places it above the anchor and returns the subject. The button and the optional timer set result
 * to true before dismissing. The dismiss listener turns result into the single emission:
 * success(true) if result is set, otherwise an empty completion.
 */
package com.dorveria.handshake.feature.bar.view.popupwindow

import android.content.Context
import android.text.Spanned
import android.text.SpannedString
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils.dpToPx
import com.dorveria.handshake.common.html.formatHtml
import com.dorveria.handshake.common.html.toColorArg
import com.dorveria.handshake.feature.homepage.view.util.MeasureSpecUtils
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

class CatMessagePopupWindow constructor(
    context: Context,
    text: Spanned,
    buttonText: String?,
    autoDismiss: Boolean = false
) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.popup_view_bar_cat_btn_top_left, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
    private val resultSubject by lazy { MaybeSubject.create<Boolean>() }
    /**
     * Stays null for any dismissal other than the button or the timer, such as the back key, so
     * the Maybe then completes empty.
     */
    private var result: Boolean? = null

    companion object Factory {
        /**
         * None of the factories pass autoDismiss, so their popups stay open until closed.
         */
        fun createDefault(context: Context): CatMessagePopupWindow {
            return CatMessagePopupWindow(context, SpannedString.valueOf(context.getString(R.string.bar_cat_message_default)), null)
        }

        fun createFormatted(context: Context): CatMessagePopupWindow {
            return CatMessagePopupWindow(context,
                formatHtml(context, R.string.bar_cat_message_formatted, arrayOf(
                    toColorArg(R.color.color_app),
                    toColorArg(R.color.color_app))),
                null)
        }

        fun createAdventure(context: Context): CatMessagePopupWindow {
            return CatMessagePopupWindow(context,
                formatHtml(context, R.string.bar_cat_message_adventure, arrayOf(
                    toColorArg(R.color.color_app))),
            "三观大冒险")
        }
    }

    init {
        setBackgroundDrawable(ContextCompat.getDrawable(contentView.context, R.color.bg_popup_view))
        animationStyle = R.style.PopupViewFadeIn
        // Every dismissal goes through emitResult; a MaybeSubject keeps only its first terminal
        // event, so later dismissals change nothing.
        setOnDismissListener { emitResult() }
        bindContent(text, buttonText)
        if (autoDismiss) {
            // The delay counts from construction, not from when the popup is shown.
            contentView.postDelayed({
                result = true
                dismiss()
            }, 5000)
        }
    }

    private fun emitResult() {
        result?.also {
            resultSubject.onSuccess(it)
        } ?: run {
            resultSubject.onComplete()
        }
    }

    private fun bindContent(text: Spanned, buttonText: String?) {
        val contentView = contentView
        // Text
        contentView.findViewById<TextView>(R.id.text)?.also { it.text = text }
        // Button
        contentView.findViewById<TextView>(R.id.button)?.also {
            // A null buttonText hides the button, so without autoDismiss the only outcome left is
            // an empty completion.
            if (buttonText != null) {
                it.also {
                    it.text = buttonText
                    it.visibility = View.VISIBLE
                    it.setOnClickListener(object : GKOnClickListener() {
                        override fun onViewClicked(viewId: Int, view: View) {
                            result = true
                            dismiss()
                        }
                    })

                }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    fun showAt(anchor: View): Maybe<Boolean> {
        // Measuring first gives the real content size, which both the window size and the offsets
        // below depend on.
        contentView?.measure(MeasureSpecUtils.toMeasureSpec(width), MeasureSpecUtils.toMeasureSpec(height))
        val contentWidth = contentView.measuredWidth
        val contentHeight = contentView.measuredHeight
        width = contentWidth
        height = contentHeight
        // Places the popup above the anchor: its right edge 60dp past the anchor's start and its
        // bottom 30dp above the anchor's bottom. Example: a 200x100px content at 2x density gives
        // x = -200+120 = -80 and y = -100-60 = -160.
        PopupWindowCompat.showAsDropDown(this, anchor, -contentWidth + dpToPx(60f), -contentHeight - dpToPx(30f), Gravity.START)
        return resultSubject
    }
}
