package com.dorveria.handshake.module.outlook.helper

import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.outlookapi.model.TestAnswer

/**
 * The outlook host's state: the test and result ids, whether the test is finished and, once
 * loaded, its result with the matched persons. Kept as JSON in the fragment arguments.
 */
class OutlookTestInfo(var testId: String?, var resultId: String?, var isFinished: Boolean) {
    var result: TestAnswer? = null
    var matchedPersons: List<MatchProgress>? = null
}
