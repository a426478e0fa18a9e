package com.dorveria.handshake.module.outlook.model.event

import com.dorveria.handshake.module.outlook.model.TestResult
import com.dorveria.handshake.module.outlook.model.TestResultIdHelper

/**
 * A tap on "test your degree" under the similar members; source is the page source of that result.
 */
class SimilarMemberClickEvent(val testResult: TestResult) {
    val source: String?
        get() = TestResultIdHelper.getSource(testResult.resultId)
}
