/*
 * Fills a meet's score and comment block from its CommentResponse. isMentor() decides which side
 * is viewing. The mentor side hides the scores, may get a reply button, and gets titles built from
 * the student's nickname. Every other case shows both scores. bind handles the scores and the
 * comment text, then hands off to bindReply, which in turn calls bindCommentTitle, so reply state
 * and titles are set only when the comment text is non-empty.
 */
package com.dorveria.handshake.feature.meet.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.CommentResponse
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailCommentBarHelper
import com.dorveria.handshake.feature.meet.view.fragment.MentorCommentCreatorFragment

class MessageScoreViewHolder(view: View) : BaseViewHolder(view) {

    private val scoreGroup = findView(R.id.group_score) as Group?
    private val mentorScoreView = findView(R.id.textView_mentorEntireScore) as TextView?
    private val myScoreView = findView(R.id.textView_myScore) as TextView?
    private val commentGroup = findView(R.id.group_serverComment) as Group?
    private val commentTitleView =
        findView(R.id.textView_mentorEntireScoreTitle) as TextView?
    private val commentView = findView(R.id.textView_serverComment) as TextView?
    private val replyView = findView(R.id.textView_reply) as TextView?
    private val replyLabelView = findView(R.id.textView_mentorReservedText) as TextView?
    private val replyContentView = findView(R.id.textView_mentorReservedContent) as TextView?

    fun bind(meet: Meet) {
        // Without a comment nothing is touched, so a recycled holder keeps the views from its
        // previous bind.
        val comment = meet.getComment() ?: return
        // isAnonymous holds isMentor(). True hides the scores and shows the student-directed
        // titles; null is treated like false throughout.
        val isAnonymous = meet.isMentor()
        if (isAnonymous == true) {
            scoreGroup?.visibility = View.GONE
            mentorScoreView?.text = null
            myScoreView?.text = null
        } else {
            scoreGroup?.visibility = View.VISIBLE
            // Both scores are formatted the same way and suffixed with 分.
            mentorScoreView?.text = MeetDetailCommentBarHelper.formatScore(comment.getMentorScore()) + "分"
            myScoreView?.text = MeetDetailCommentBarHelper.formatScore(comment.getUserScore()) + "分"
        }
        val commentString = comment.getContent()
        // Null and empty content are treated alike. This branch also skips bindReply, leaving the
        // reply views and titles as they were.
        if (commentString.isNullOrEmpty()) {
            commentGroup?.visibility = View.GONE
            commentView?.text = null
        } else {
            commentGroup?.visibility = View.VISIBLE
            commentView?.text = commentString
            bindReply(meet, comment, isAnonymous)
        }
    }

    private fun bindReply(meet: Meet, comment: CommentResponse, isAnonymous: Boolean?) {
        // Only the first reply is shown; a null or empty list counts as no reply.
        val reply = comment.getReplies()?.firstOrNull()
        val replyString = reply?.getContent()
        if (replyString?.isNotEmpty() == true) {
            replyContentView?.visibility = View.VISIBLE
            replyContentView?.text = replyString
            replyLabelView?.visibility = View.VISIBLE
            replyView?.visibility = View.GONE
        } else {
            replyContentView?.visibility = View.GONE
            replyContentView?.text = null
            replyLabelView?.visibility = View.GONE
            // Only the mentor side without an existing reply gets a reply button.
            if (isAnonymous == true) {
                replyView?.visibility = View.VISIBLE
                replyView?.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(interval: Int, v: View?) {
                        // A null id makes the tap do nothing.
                        comment.getId()?.toInt()?.let {
                            MentorCommentCreatorFragment.newInstance(it).postShowEvent()
                        }
                    }
                })
            } else {
                replyView?.visibility = View.GONE
                // Clearing the listener keeps a recycled row from carrying a previous mentor-side
                // handler.
                replyView?.setOnClickListener(null)
            }
        }
        bindCommentTitle(meet, isAnonymous)
    }

    /**
     * The mentor side gets a title built from the student's nickname and a label for its own
     * reply. Every other case, including a null isMentor(), gets fixed labels.
     */
    private fun bindCommentTitle(meet: Meet, isAnonymous: Boolean?) {
        if (isAnonymous == true) {
            commentTitleView?.text = "${meet.getStudent()?.getNickname()}给您的评语"
            replyLabelView?.text = "您的回复"
        } else {
            commentTitleView?.text = "您的评语"
            replyLabelView?.text = "行家回复"
        }
    }

}
