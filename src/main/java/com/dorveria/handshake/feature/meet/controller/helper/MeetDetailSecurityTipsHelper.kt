/*
 * Shows a security tips bar only for offline meets in "consulting" status and remembers its
 * dismissal per meet id through a DraftStore. updateTips records the id, checks for a stored
 * draft, and then either hides the bar or binds mentor or non-mentor text. Dismissing hides the
 * bar and saves a Draft keyed by the id, so later updates for that meet keep the bar hidden. The
 * store is only created in loadDraft, so a dismissal persists only after hasDraft has run for that
 * meet.
 */
package com.dorveria.handshake.feature.meet.controller.helper

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.app.draft.model.Draft
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.storage.DraftStore
import com.dorveria.handshake.meetapi.model.Meet

/**
 * Meet的安全提示条业务类
 */
class MeetDetailSecurityTipsHelper(view: View?){

    private var tipsView: View? = view?.findViewById(R.id.view_security_tips)
    private var dismissButton: View? = view?.findViewById(R.id.tv_security_tips_dismiss)
    private var tipsText: TextView? = view?.findViewById(R.id.tv_security_tips_text)
    /**
     * This is overwritten on every updateTips call and becomes null for a null meet.
     */
    private var draftId: String? = null
    private var draftStore: DraftStore<Draft>? = null
    private var draft: Draft? = null

    /**
     * One listener instance is shared by every bind.
     */
    private val dismissListener: GKOnClickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            tipsView?.visibility = View.GONE
            saveDraft()
        }
    }

    fun releaseViews() {
        tipsView = null
        dismissButton = null
        tipsText = null
    }

    /**
     * After this, a dismissal saves nothing until hasDraft creates a new store.
     */
    fun releaseDraft() {
        draftStore = null
        draft = null
    }

    private fun loadDraft() {
        // Copying to a local allows the smart cast to a non-null String.
        val draftId = draftId
        if (!draftId.isNullOrEmpty()) {
            // A new store instance is created on every load.
            draftStore = DraftStore<Draft>("meet_detail_security_tips_draft")
            draft = draftStore?.load(Draft(draftId))
        }
    }

    /**
     * 是否读取过草稿
     */
    private fun hasDraft(): Boolean {
        // With a null or empty id nothing is loaded, so draft keeps whatever value it held before.
        loadDraft()
        return draft != null
    }

    /**
     * 安全提醒需记录
     */
    private fun saveDraft() {
        val draftId = draftId
        if (!draftId.isNullOrEmpty()) {
            val newDraft = Draft(draftId)
            // The draft carries only the id; its presence is the whole record.
            draft = newDraft
            draftStore?.save(newDraft)
        }
    }

    /**
     * 配置不同文的文字
     */
    private fun bindTips(meet: Meet) {
        tipsText?.let {
            // When isMentor is true the "with_io" string is used; false or null uses "without_io".
            val text = if (meet.isMentor == true) it.resources.getString(
                    R.string.feature_meet_detail_security_tips_with_io
            ) else it.resources.getString(R.string.feature_meet_detail_security_tips_without_io)
            it.text = text
        }
        dismissButton?.setOnClickListener(dismissListener)
    }

    fun updateTips(meet: Meet?) {
        draftId = meet?.id
        if (meet != null && meet.type == "offline" && meet.status == "consulting") {
            if (hasDraft()) {
                tipsView?.visibility = View.GONE
            } else {
                bindTips(meet)
                tipsView?.visibility = View.VISIBLE
            }
        } else {
            tipsView?.visibility = View.GONE
        }
    }
}
