/*
 * Popup that shows today's topic with a chat button and a close button and reports the user's
 * choice through an RxJava Maybe. init binds the views and hooks dismissal, and showAt sizes and
 * anchors the window and returns the subject. The dismiss listener turns result into the single
 * emission. The chat button gives true, the close button gives false, and any other dismissal,
 * such as the back key, completes the Maybe empty, so subscribers see three distinct outcomes.
 */
package com.dorveria.handshake.feature.bar.view.popupwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model5.TodayTopic
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils.dpToPx
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.html.toColorArg
import com.dorveria.handshake.feature.homepage.view.util.MeasureSpecUtils
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

class CatTodayTopicPopupWindow constructor(
    context: Context,
    private val todayTopic: TodayTopic) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.popup_view_bar_cat_btn_top_left_today, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
    private val resultSubject by lazy { MaybeSubject.create<Boolean>() }
    /**
     * Kept as a field so fillTitle can write into it; it is null if the layout lacks the text id,
     * and then no title is set.
     */
    private var titleView: TextView? = null
    private var result: Boolean? = null

    companion object Factory {
        fun create(context: Context, todayTopic: TodayTopic): CatTodayTopicPopupWindow {
            return CatTodayTopicPopupWindow(context, todayTopic)
        }
    }


    init {
        setBackgroundDrawable(ContextCompat.getDrawable(contentView.context, R.color.bg_popup_view))
        animationStyle = R.style.PopupViewFadeIn
        // emitResult runs on every dismissal; the subject ignores any event after the first.
        setOnDismissListener { emitResult() }
        bindViews()
    }

    private fun bindViews() {
        val contentView = contentView
        // Text
        titleView = contentView.findViewById(R.id.text)
        // Must follow the lookup above, since fillTitle writes through titleView.
        fillTitle()
        //Button
        contentView.findViewById<TextView>(R.id.button)?.apply {
            text = "想聊"
            visibility = View.VISIBLE
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    result = true
                    dismiss()
                }
            })
        }
        // Close Button
        contentView.findViewById<ImageView>(R.id.close)?.also {
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    result = false
                    dismiss()
                }
            })
        }
    }

    private fun emitResult() {
        result?.also {
            resultSubject.onSuccess(it)
        } ?: run {
            resultSubject.onComplete()
        }
    }

    private fun fillTitle() {
        titleView?.also {
            it.setStringRes(R.string.bar_cat_today_topic,
                arrayOf(toColorArg(R.color.color_app), todayTopic.topic ?: "", todayTopic.count
                    ?: 0))
        }
    }

    fun showAt(anchor: View): Maybe<Boolean> {
        contentView?.measure(MeasureSpecUtils.toMeasureSpec(width), MeasureSpecUtils.toMeasureSpec(height))
        val contentWidth = contentView.measuredWidth
        val contentHeight = contentView.measuredHeight
        width = contentWidth
        height = contentHeight
        // Same placement as the cat message popup: above the anchor, with the right edge 60dp past
        // its start and the bottom 30dp above its bottom.
        PopupWindowCompat.showAsDropDown(this, anchor, -contentWidth + dpToPx(60f), -contentHeight - dpToPx(30f), Gravity.START)
        return resultSubject
    }
}
