/*
 * Footer row of the journal list that takes free text and, on submit, posts a JournalTitleRequest
 * on RxBus with the constructor's journalIdArg, the typed text and the id set by bindJournalId.
 * Construction tags the submit view for analytics and attaches the click listener. The owner calls
 * bindJournalId before submits should carry an id, and calls clearInput to reset the field.
 */
package com.dorveria.handshake.feature.journal.view.viewholder

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.journal.request.JournalTitleRequest
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class JournalFootViewHolder
    (view: View, journalIdArg: Int, saAppViewScreenHelper: SensorsEventParams) : BaseViewHolder(view) {
    private val contentEditText = findView(R.id.edit_text) as EditText?
    private val submitView = findView(R.id.view_submit) as TextView?
    private var journalId: Int? = null
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            // A missing edit text ends the click without any feedback; an empty string shows a
            // short toast and posts nothing.
            val text = contentEditText?.text?.toString() ?: return
            if (text.isEmpty()) {
                Toaster.showShort("请输入内容!")
            } else {
                RxBus.post(JournalTitleRequest(journalIdArg, text, journalId))
            }
        }
    }

    init {
        val state = HashMap<String, Any?>().apply {
            put("element_content", "提议")
        }
        SensorsTracker.trackEvent(submitView, saAppViewScreenHelper, state)
        submitView?.setOnClickListener(clickListener)
    }

    fun clearInput() {
        contentEditText?.text = null
        contentEditText?.clearFocus()
    }

    fun bindJournalId(journalId: Int) {
        this.journalId = journalId
    }
}
