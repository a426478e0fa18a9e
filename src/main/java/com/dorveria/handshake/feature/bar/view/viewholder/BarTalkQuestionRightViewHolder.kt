/*
 * Binds a poll question shown on the right side of a chat, the current user's side. Avatar
 * loading, time display and the answer list work the same way as in the left-side holder. Tapping
 * the avatar opens EditBasicInfoFragment instead of a profile page, so this holder takes no user
 * id.
 */
package com.dorveria.handshake.feature.bar.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.poll.Poll
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.bar.view.adapter.BarQuestionAdapter
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class BarTalkQuestionRightViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val timeText: TextView? = itemView.findViewById(R.id.time_text) as TextView?
    private val answerList: RecyclerView? = itemView.findViewById(R.id.answer_list) as RecyclerView?
    private val avatarView: ImageView? = itemView.findViewById(R.id.avatar_view) as ImageView?

    private val imageOptions: DisplayImageOptions = BitmapUtils.buildOptions(
            itemView.resources.getDimensionPixelSize(R.dimen.avatar_width_small) / 2)

    fun updateView(poll: Poll?, currentUserAvatar: String?, showTime: Boolean, sendTime: Long) {

        ImageLoader.getInstance().displayImage(currentUserAvatar, avatarView, imageOptions)

        if (showTime) {
            var chatTime: String? = DateFormatter.formatChatTime(sendTime)
            // When showTime is true, a null or empty formatted time still hides the time text.
            timeText?.visibility = if (chatTime.isNullOrEmpty()) View.GONE else View.VISIBLE
            timeText?.text = chatTime
        } else {
            timeText?.visibility = View.GONE
        }

        // A fresh adapter per bind replaces whatever this recycled holder showed before.
        answerList?.adapter = BarQuestionAdapter(poll)

        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                EditBasicInfoFragment.newInstance().postShowEvent()
            }
        })
    }
}
