/*
 * Binds a poll question shown on the left side of a chat. It loads the given avatar URL through
 * ImageLoader, using options built from half the small avatar width. It shows the formatted send
 * time only when asked and when formatting yields text. It fills the nested list with a
 * BarQuestionAdapter for the poll. Tapping the avatar opens that user's profile page in a browser
 * fragment, with direct_message tracking parameters added to the URL.
 */
package com.dorveria.handshake.feature.bar.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.poll.Poll
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.bar.view.adapter.BarQuestionAdapter
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class BarTalkQuestionLeftViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val timeText: TextView? = itemView.findViewById(R.id.time_text) as TextView?
    private val answerList: RecyclerView? = itemView.findViewById(R.id.answer_list) as RecyclerView?
    private val avatarView: ImageView? = itemView.findViewById(R.id.avatar_view) as ImageView?

    private val imageOptions: DisplayImageOptions = BitmapUtils.buildOptions(
            itemView.resources.getDimensionPixelSize(R.dimen.avatar_width_small) / 2)

    fun updateView(poll: Poll?, currentUserAvatar: String?, showTime: Boolean, sendTime: Long, userId: String?) {

        ImageLoader.getInstance().displayImage(currentUserAvatar, avatarView, imageOptions)

        if (showTime) {
            var chatTime: String? = DateFormatter.formatChatTime(sendTime)
            // A null or empty result from formatChatTime hides the row even when showTime is true.
            timeText?.visibility = if (chatTime.isNullOrEmpty()) View.GONE else View.VISIBLE
            timeText?.text = chatTime
        } else {
            timeText?.visibility = View.GONE
        }

        // A new adapter is built on every bind, so a recycled holder never shows the previous
        // poll's answers.
        answerList?.adapter = BarQuestionAdapter(poll)

        // The listener is replaced on every bind, so it captures the current userId. If userId is
        // null, the tap does nothing.
        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                userId?.let {
                    BrowserFragment.BrowserFragmentBuilder.newInstance(
                            UrlParams.appendTrackingParams(ActivityUrls.profileUrl(it), "direct_message", null))
                            .postShowEvent()
                }
            }
        })
    }
}
