/*
 * Looks up two status layouts, two score labels and a clickable score area once from the given
 * root view. On each updateViews call it shows at most one of the two layouts, depending on the
 * meet's role and status. For a non-mentor meet in "no_score" state, tapping the no-score layout
 * opens ScoreAnonymityFragment. In "no_comment" state, both labels are filled through formatScore
 * and tapping the score area opens ScoreAutonymFragment. After clearViews every access is
 * null-safe, so later updates change nothing on screen.
 */
package com.dorveria.handshake.feature.meet.controller.helper

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.meet.view.fragment.ScoreAnonymityFragment
import com.dorveria.handshake.feature.meet.view.fragment.ScoreAutonymFragment
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.mentorapi.model.MentorSearchResult

/**
 * 见面评论辅助类
 */
class MeetDetailCommentBarHelper(view: View?) {
    private var noScoreLayout: View? = view?.findViewById(R.id.layout_no_score)
    private var noCommentLayout: View? = view?.findViewById(R.id.layout_no_comment)
    private var scoreTextView: TextView? = view?.findViewById(R.id.score_tv)
    private var secondScoreTextView: TextView? = view?.findViewById(R.id.second_view_speed_score_tv)
    private var commentClickView: View? = view?.findViewById(R.id.layout_speed_score)

    companion object {
        // Null gives "--" and zero gives "0". Any other value is integer-divided by 1000, which
        // truncates, so 4500 shows "4" and 999 shows "0".
        fun formatScore(score: Int?): String {
            return if (score == null) "--" else if (score == 0) "0" else {
                val integerScore = score / 1000
                integerScore.toString()
            }
        }
    }
    fun updateViews(meet: Meet?, mentor: MentorSearchResult?){
        if (meet != null) {
            // A null isMentor is treated like true, because only an explicit false reaches the
            // status switch.
            if (meet.isMentor != false) {
                noScoreLayout?.visibility = View.GONE
                noCommentLayout?.visibility = View.GONE
            } else {
                when (meet.status) {
                    "no_score" -> {
                        noScoreLayout?.visibility = View.VISIBLE
                        noCommentLayout?.visibility = View.GONE
                        // The listener is replaced on every update and captures the latest meet
                        // and mentor; when mentor is null, a tap does nothing.
                        noScoreLayout?.setOnClickListener(object : GKOnClickListener() {
                            override fun onViewClicked(viewId: Int, view: View?) {
                                mentor?.let {
                                    ScoreAnonymityFragment.newInstance(meet, mentor)
                                            .postShowEvent()
                                }
                            }
                        })
                    }
                    "no_comment" -> {
                        noScoreLayout?.visibility = View.GONE
                        noCommentLayout?.visibility = View.VISIBLE
                        // The score is followed by the "分" suffix, so a score of 3000 reads "3分"
                        // and a missing score reads "--分".
                        scoreTextView?.text =
                                "${formatScore(meet.scoreInfo?.score)}分"
                        secondScoreTextView?.text =
                                "${formatScore(meet.scoreInfo?.secondScore)}分"
                        commentClickView?.setOnClickListener(object : GKOnClickListener() {
                            override fun onViewClicked(viewId: Int, view: View?) {
                                // This helper's class name is passed along with the meet.
                                ScoreAutonymFragment.newInstance(
                                        this@MeetDetailCommentBarHelper.javaClass.name,
                                        meet
                                ).postShowEvent()
                            }
                        })
                    }
                    else -> {
                        // Any other status, including null, hides both layouts.
                        noScoreLayout?.visibility = View.GONE
                        noCommentLayout?.visibility = View.GONE
                    }
                }
            }
        } else {
            noScoreLayout?.visibility = View.GONE
            noCommentLayout?.visibility = View.GONE
        }
    }

    /**
     * Listeners already set stay attached to the views; only this helper's references are dropped.
     */
    fun clearViews(){
        noScoreLayout = null
        noCommentLayout = null
        scoreTextView = null
        secondScoreTextView = null
        commentClickView = null
    }
}
