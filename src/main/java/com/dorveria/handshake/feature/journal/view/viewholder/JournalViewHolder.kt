/*
 * Card row for one journal topic. bindJournal keeps the UserCard, loads its icon through
 * ImageLoader, sets the name and delegates to bindStats. bindStats can also be called on its own
 * to refresh the sign-up count, the progress bar and the want-to-chat state. Tapping the chat
 * button posts a JournalStatusRequest with the adapter position, the card id and its current
 * starred flag, but only when the login check passes.
 */
package com.dorveria.handshake.feature.journal.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.journal.request.JournalStatusRequest
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.model4.UserCard
import com.nostra13.universalimageloader.core.ImageLoader

class JournalViewHolder(view: View, private val position: Int) : BaseViewHolder(view) {
    private val coverView = findView(R.id.view_cover) as ImageView?
    private val titleView = findView(R.id.title_view) as TextView?
    private val countView = findView(R.id.view_count) as TextView?
    private val progressBar = findView(R.id.progress_bar) as ProgressBar?
    private val likeIcon = findView(R.id.like_icon) as ImageView?
    private val chatText = findView(R.id.btn_chat_text) as TextView?
    private val chatButton = findView<View>(R.id.btn_chat)
    private val imageOptions = BitmapUtils.buildOptions(DisplayUtils.dpToPx(6f))
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            // When requireLogin returns false, nothing is posted. A tap before bindJournal finds
            // journal null and also posts nothing.
            if (UserSession.requireLogin()) {
                val id = journal?.id ?: return
                RxBus.post(JournalStatusRequest(position, id, journal?.isStared
                        ?: false))
            }
        }
    }
    /**
     * Declared after the listener but read only inside its click callback, so it is always
     * initialised by the time it is used.
     */
    private var journal: UserCard? = null

    init {
        chatButton?.setOnClickListener(clickListener)
    }

    fun bindJournal(journal: UserCard) {
        this.journal = journal
        coverView?.let { ImageLoader.getInstance().displayImage(journal.icon, it, imageOptions) }
        titleView?.text = journal.name
        bindStats(journal)
    }

    @SuppressLint("SetTextI18n")
    fun bindStats(journal: UserCard) {
        // A missing statistics block counts as 0, both in this label and in the progress bar
        // below.
        countView?.text = "本期${journal.statistics?.periodStared ?: 0}人报名"

        val value = journal.statistics?.periodStared ?: 0
        // Percentage of REQUIRED_COUNT, truncated toward zero: 57 sign-ups gives 57 / 200 * 100 =
        // 28.5, which is shown as 28. Counts above 200 give values over 100, and ProgressBar
        // clamps these to its max.
        progressBar?.progress = ((value.toFloat() / REQUIRED_COUNT) * 100).toInt()
        updateChatState(journal.isStared ?: false)
    }


    /**
     * One flag drives the icon's selected state, the text's selected state and the label choice,
     * so all three change together.
     */
    private fun updateChatState(chat: Boolean) {
        likeIcon?.isSelected = chat
        chatText?.text = if (chat) "已想聊" else "想聊"
        chatText?.isSelected = chat
    }

    companion object {
        // sign-ups per period at which a session gets organised
        private const val REQUIRED_COUNT = 200
    }
}
