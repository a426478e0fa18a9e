package com.dorveria.handshake.module.outlook.model

import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.outlookapi.model.TestAnswer

/**
 * One test as TestParentFragment opens it: the questionnaire, the state its row showed (type 0
 * start, 1 continue, 2 retest, 3 result), whether it is the outlook (three views) test and, once
 * loaded, that test's result. Travels as JSON in the fragment arguments.
 */
class TestResult(
    var questionnaireId: String?,
    var name: String?,
    var type: Int,
    var outlook: Boolean?
) {
    var resultId: String? = null
    var outlookResult: TestAnswer? = null
    var members: List<MatchProgress>? = null

    /** Retesting starts the answers over, so a row in the retest state asks first. */
    fun needsRetestConfirm(): Boolean = type == 2

    companion object {
        /** The result page of a known result, e.g. the degree a similar member was tested on. */
        @JvmStatic
        fun create(resultId: String, name: String?): TestResult =
            TestResult(null, name, 3, false).also { it.resultId = resultId }
    }

    object TestResultFactory {
        /** The outlook test's result page; TestParentFragment fetches the result when it opens. */
        @JvmStatic
        fun create(): TestResult = TestResult(null, null, 3, true)
    }
}
