/*
 * Comment draft keyed by post, parent and user that implements JsonListStore's Matchable.
 */
package com.dorveria.handshake.square.model

import com.dorveria.handshake.common.json.JsonListStore.Matchable as Matchable

/**
 * 评论草稿
 */
class SquareCommentDraft(
        val newsId: Int,
        val parentId: Int,
        val userId: String?,
        var content: String? = null
) : Matchable {

    /**
     * Matching ignores content, so a draft with new text for the same newsId, parentId and userId
     * matches the stored one.
     */
    override fun matches(other: Matchable?): Boolean {
        return when (other) {
            null -> false
            this -> true
            is SquareCommentDraft -> this.newsId == other.newsId && this.parentId == other.parentId && this.userId == other.userId
            else -> false
        }
    }

    /**
     * Unlike matches, equality also compares content.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is SquareCommentDraft -> this.newsId == other.newsId && this.parentId == other.parentId && this.userId == other.userId && this.content == other.content
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Mixes the same four fields as equals. For newsId 1, parentId 2 and null userId and
        // content: 1*31+2=33, then 33*31=1023, then 1023*31=31713.
        var hashCode = newsId
        hashCode = 31 * hashCode + parentId
        hashCode = 31 * hashCode + (userId?.hashCode() ?: 0)
        hashCode = 31 * hashCode + (content?.hashCode() ?: 0)
        return hashCode
    }

    override fun toString(): String {
        return "SquareCommentDraft(newsId=$newsId, parentId=$parentId, userId=$userId, content=$content)"
    }

}
