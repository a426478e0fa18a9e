/*
 * Shows a focusable popup centred over an anchor view and reports, through a one-shot observable,
 * whether its kick item was tapped. The constructor inflates the layout, sizes the popup from
 * dimension resources and wires the click listener. showAt displays the popup and hands back the
 * subject. dismiss() then pushes the final result and completes the stream.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

class ChatListItemMenu : PopupWindow {

    constructor(context: Context): super(
        LayoutInflater.from(context).inflate(R.layout.layout_chat_list_item_menu, null),
        context.resources.getDimensionPixelSize(R.dimen.chat_list_item_menu_width),
        context.resources.getDimensionPixelSize(R.dimen.chat_list_item_menu_height),
        true
    ) {

        // A transparent background drawable is set so the focusable popup shows no default frame
        // around the inflated layout.
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))

        bindClickListener()

    }

    /**
     * A PublishSubject replays nothing, so callers must subscribe to the value from showAt before
     * the popup is dismissed.
     */
    private val resultSubject: SerializedSubject<Boolean, Boolean> = SerializedSubject(PublishSubject.create())

    override fun dismiss() {
        super.dismiss()
        // result stays null unless the kick item set it, so any other dismissal emits null
        // followed by completion.
        resultSubject.onNext(result)
        resultSubject.onCompleted()
    }


    /**
     * 踢出房间
     */

    private var result: Boolean? = null

    private fun bindClickListener() {

        contentView?.let {

            // If the layout lacks this id, the popup never emits true.
            it.findViewById<TextView>(R.id.kickFromTextView)?.let {
                it.setOnClickListener {
                    result = true
                    dismiss()
                }

            }

        }

    }

    fun showAt(view: View): Observable<Boolean> {

        // The x offset centres the popup horizontally, and the y offset centres it vertically over
        // the anchor. For example, an anchor 100px tall and a popup 60px tall give -80, so the
        // popup spans 20px to 80px of the anchor.
        showAsDropDown(view, (view.width - this.width) / 2, - (view.height + this.height) / 2 )

        return resultSubject
    }

}
