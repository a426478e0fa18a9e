package com.dorveria.handshake.module.outlook.view.helper

import com.dorveria.handshake.api.model.QuestionnaireGroup
import com.dorveria.handshake.api.model.QuestionnaireItem

/**
 * The questionnaire groups the list shows, kept across restarts as JSON.
 */
class QuestionnaireDataHelper {
    var groups: List<QuestionnaireGroup>? = null

    private fun findItem(questionnaireId: String?): QuestionnaireItem? {
        if (questionnaireId == null) return null
        groups?.forEach { group ->
            group.items?.firstOrNull { it?.id == questionnaireId }?.let { return it }
        }
        return null
    }

    /**
     * True when the questionnaire is in the list, so its row needs redrawing.
     */
    fun updateItem(questionnaireId: String?): Boolean = findItem(questionnaireId) != null

    /**
     * Stores the new counts; true when the questionnaire is listed and a count changed.
     */
    fun updateProgress(questionnaireId: String?, questionCount: Int?, answeredCount: Int?): Boolean {
        val item = findItem(questionnaireId) ?: return false
        if (item.questionCount == questionCount && item.answeredCount == answeredCount) return false
        item.questionCount = questionCount
        item.answeredCount = answeredCount
        return true
    }
}
