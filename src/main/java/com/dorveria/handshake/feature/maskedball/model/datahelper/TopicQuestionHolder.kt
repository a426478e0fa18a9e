/*
 * Wraps a QuestionSet and mirrors its unused and used questions as TopicWrapper entries, with
 * unused ones first. wrappers is a public mutable list. saveUnusedQuestions writes its current
 * unused order back into the QuestionSet, and resetQuestions rebuilds it from the QuestionSet.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.Answer
import com.dorveria.handshake.model4.QuestionSet

class TopicQuestionHolder {
    @SerializedName("question_list")
    var questionList: QuestionSet? = null
        set(value) {
            field = value
            // Gson assigns fields by reflection and skips this setter, so after deserialization
            // wrappers is not rebuilt until resetQuestions runs.
            rebuildWrappers(value)
        }

    @Expose(deserialize = false, serialize = false)
    val wrappers = ArrayList<TopicWrapper>()

    private val unusedQuestions: List<Answer>
        get() = wrappers.filter { it.used.not() }.map { it.question }

    fun isQuestionListEnabled(): Boolean {
        return questionList?.isOpened ?: false
    }

    fun setQuestionListEnabled(enabled: Boolean) {
        questionList?.isOpened = enabled
    }

    fun hasChangedQuestions(): Boolean {
        val oldQuestionList = questionList?.unusedQuestions
        val newQuestionList = unusedQuestions
        // Compares position by position on id: stored [3, 5] against wrappers [5, 3] gives true.
        // An empty current list, a null stored list or a size mismatch gives false.
        if (newQuestionList.isEmpty() ||
            oldQuestionList == null ||
            newQuestionList.size != oldQuestionList.size
        ) {
            return false
        }
        newQuestionList.forEachIndexed { index, item ->
            if (item.id != oldQuestionList[index].id) {
                return true
            }
        }
        return false
    }

    fun resetQuestions() {
        rebuildWrappers(questionList)
    }

    fun saveUnusedQuestions() {
        questionList?.unusedQuestions = unusedQuestions
    }

    private fun rebuildWrappers(set: QuestionSet?) {
        wrappers.clear()
        // Null questions are dropped, so wrappers can be shorter than the two source lists
        // combined.
        set?.unusedQuestions?.filterNotNull()?.forEach {
            wrappers.add(TopicWrapper(it, false))
        }
        set?.usedQuestions?.filterNotNull()?.forEach {
            wrappers.add(TopicWrapper(it, true))
        }
    }

    data class TopicWrapper(
            val question: Answer,
            val used: Boolean
    )
}
