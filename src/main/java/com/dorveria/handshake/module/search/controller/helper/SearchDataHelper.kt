package com.dorveria.handshake.module.search.controller.helper

import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.mentorboardv1.model.BoardItem2
import com.dorveria.handshake.module.search.model.event.SearchRefreshEvent

/**
 * What the combined search result page holds: the mentors and topics of the first result page with
 * their total counts, the summary line, the board entry and the keyword correction flag. Saved with
 * the page through Gson.
 */
class SearchDataHelper {
    private var correction: String? = null
    private var mentorCount: Int = 0
    private var topicCount: Int = 0
    private var mentors: List<Mentor>? = null
    private var topics: List<Mentor>? = null
    private var summary: String? = null
    private var board: BoardItem2? = null

    fun getCorrection(): String? = correction

    fun setCorrection(correction: String?) {
        this.correction = correction
    }

    fun getMentorCount(): Int = mentorCount

    fun setMentorCount(count: Int) {
        mentorCount = count
    }

    fun getTopicCount(): Int = topicCount

    fun setTopicCount(count: Int) {
        topicCount = count
    }

    fun getMentors(): List<Mentor>? = mentors

    fun setMentors(mentors: List<Mentor>?) {
        this.mentors = mentors
    }

    fun getTopics(): List<Mentor>? = topics

    fun setTopics(topics: List<Mentor>?) {
        this.topics = topics
    }

    fun getSummary(): String? = summary

    fun setSummary(summary: String?) {
        this.summary = summary
    }

    fun getBoard(): BoardItem2? = board

    fun setBoard(board: BoardItem2?) {
        this.board = board
    }

    companion object {
        /**
         * A refresh event only needs a redraw when rows are held that it could concern.
         */
        @JvmStatic
        fun shouldRefresh(list: List<Mentor>?, event: SearchRefreshEvent?): Boolean =
            event != null && !list.isNullOrEmpty()
    }
}
